/*
 * Deletes a list of files on a background thread and passes a count to the callback on the main
 * thread. The count is the list size when AndroidUtil.deleteFiles returns true and 0 otherwise, so
 * a partial deletion reports 0.
 */
package au.com.jalvonex.androidcommonlibrary.io;

import android.os.AsyncTask;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.util.List;

public class DeleteFilesTask extends AsyncTask<List<File>, Object, Integer> {

    private static final String TAG = "DeleteFilesTask";
    // Callback interfaces

    public interface Callbacks {
        public abstract void onFilesDeleted(int filesDeleted);
    }

    private Callbacks mCallbacks;

    // Constructors

    public DeleteFilesTask(final Callbacks callbacks) {
        super();
        mCallbacks = callbacks;
    }

    // Override methods

    @Override
    protected Integer doInBackground(final List<File>... files) {
        // Only the first list given to execute is used.
        return AndroidUtil.deleteFiles(files[0]) ? files[0].size() : 0;
    }

    @Override
    protected void onPostExecute(final Integer filesDeleted) { mCallbacks.onFilesDeleted(filesDeleted); }
}
