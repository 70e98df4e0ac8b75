/*
 * Gives the app installation a stable random identifier. On first use, id writes a UUID to a file
 * in the app's private files directory, reads it back and caches the text in a static field. Later
 * calls are synchronized on the class and return the cached value without touching the disk.
 */
package au.gov.eldaren.nrsapp.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be written or read, a fresh random UUID is kept in memory
                // only, so the next process may get a different one.
                if (sID == null) {
                    sID = UUID.randomUUID().toString();
                }
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset; UUID text is ASCII, so this matches the
        // getBytes call in writeInstallationFile.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
