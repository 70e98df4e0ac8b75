/*
 * Manages the app's main OBB expansion file. It builds the file's name and path from the version
 * number and package name, copies a bundled asset of the same name to the external OBB folder, and
 * mounts or unmounts the file through StorageManager. The public copy method runs on an AsyncTask
 * and reports success to an optional callback on the main thread. A typical order is
 * isFileObbExist, then a copy if the file is missing, then mountOBB, keeping the returned
 * StorageManager for unmountOBB with the same version.
 */
package au.com.jalvonex.androidcommonlibrary.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ObbUtil {

    // Callback interfaces

    public interface ObbUtilCallbacks {
        public abstract void onObbCopied(boolean copied);
    }

    // Constants

    private final static int BUFFER_SIZE = 128;

    // Tasks

    private static class CopyAssetObbToFileObbTask extends AsyncTask<Void, Void, Boolean> {

        // Internal member variables

        private Context mContext;
        private int mVersionNumber;
        private ObbUtilCallbacks mObbUtilCallbacks;

        // Constructors

        public CopyAssetObbToFileObbTask(final Context context, final int versionNumber, final ObbUtilCallbacks obbUtilCallbacks) {
            mContext = context;
            mVersionNumber = versionNumber;
            mObbUtilCallbacks = obbUtilCallbacks;
        }

        // Overrides

        @Override
        protected Boolean doInBackground(final Void... params) {
            // Runs the blocking copy off the main thread; onPostExecute then delivers the result
            // on the main thread.
            return copyAssetObbToFileObb(mContext, mVersionNumber);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (mObbUtilCallbacks != null) {
                mObbUtilCallbacks.onObbCopied(result);
            }
        }
    }

    // Get Obb name

    private static String getObbName(final Context context, final int versionNumber) {
        // Version 3 and package a.b give "main.3.a.b.obb"; the bundled asset must carry this exact
        // name.
        return "main." + versionNumber + "." + context.getPackageName() + ".obb";
    }

    private static String getFileObbDirectory(final Context context) {
        // The OBB folder sits under the external storage root at /Android/obb/<package>.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName();
    }

    private static String getFileObbFullPath(final Context context, final int versionNumber) {
        return getFileObbDirectory(context) + "/" + getObbName(context, versionNumber);
    }

    // Check
    public static boolean isFileObbExist(final Context context, final int versionNumber) {
        return new File(getFileObbFullPath(context, versionNumber)).exists();
    }

    // Copy

    public static void copyAssetObbToFileObb(final Context context, final int versionNumber, final ObbUtilCallbacks obbUtilCallbacks) {
        new CopyAssetObbToFileObbTask(context, versionNumber, obbUtilCallbacks).execute();
    }

    /**
     * Returns true only when every step succeeds. A missing asset, an unwritable target or a read
     * error is logged and returns false, and an existing file at the target is overwritten.
     */
    private static boolean copyAssetObbToFileObb(final Context context, final int versionNumber) {

        final AssetManager assetManager = context.getAssets();
        boolean copySuccess = false;
        try {
            final InputStream inputStream = assetManager.open(getObbName(context, versionNumber));
            String fileObbDirectory = getFileObbDirectory(context);
            File fileObbDirectoryFile = new File(fileObbDirectory);
            // The result of mkdirs is not checked; if the folder can't be created, opening the
            // FileOutputStream fails and lands in the catch.
            fileObbDirectoryFile.mkdirs();
            final OutputStream outputStream = new FileOutputStream(getFileObbFullPath(context, versionNumber));
            final int chunkSize = BUFFER_SIZE * 1024;
            final byte[] buffer = new byte[chunkSize];
            int size = 0;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((size = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, size);
            }
            outputStream.flush();
            outputStream.close();

            inputStream.close();
            copySuccess = true;
        } catch (final Exception e) {
            AndroidUtil.logException(e);
        }
        return copySuccess;
    }

    // Mount

    public static StorageManager mountOBB(final Context context, final int versionNumber, final String key, final OnObbStateChangeListener onObbStateChangeListener) {
        // The key is passed to mountObb unchanged, and the mount result arrives later through the
        // listener. The manager is returned so the caller can hand it to unmountOBB.
        final StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        storageManager.mountObb(getFileObbFullPath(context, versionNumber), key, onObbStateChangeListener);
        return storageManager;
    }

    // Unmount

    public static void unmountOBB(final Context context, final int versionNumber, final StorageManager storageManager, final OnObbStateChangeListener onObbStateChangeListener) {
        // Passing false requests a non-forced unmount; the outcome is reported through the
        // listener.
        storageManager.unmountObb(getFileObbFullPath(context, versionNumber), false, onObbStateChangeListener);
    }
}
