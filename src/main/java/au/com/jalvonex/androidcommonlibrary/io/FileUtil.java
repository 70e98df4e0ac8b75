package au.com.jalvonex.androidcommonlibrary.io;

import android.webkit.MimeTypeMap;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * Captured once when the class loads, so size strings keep that moment's default locale for
     * decimal and grouping marks.
     */
    private static final Locale LOCALE = Locale.getDefault();
    /**
     * 1073741824 fits in an int, so the int multiplication does not overflow before it widens to
     * long.
     */
    private static final long ONE_GB = 1024* 1024* 1024;
    private static final long ONE_MB = 1024* 1024;
    private static final long ONE_KB = 1024;
    /**
     * Two decimals with grouping separators; B prints a whole number with grouping, such as
     * "1,000B".
     */
    private static final String GB = "%1$,.2fGB";
    private static final String MB = "%1$,.2fMB";
    private static final String KB = "%1$,.2fKB";
    private static final String B = "%1$,dB";
    public static final String GENERAL_MIME_TYPE = "*/*";


    /**
     * Returns the text after the last separator, so "/sdcard/a/b.txt" gives "b.txt". It returns ""
     * when there is no separator or the path ends with one.
     */
    public static String getFileNameByAbsolutePath(final String absolutePath) {
        String name = "";
        final int nIndex = absolutePath.lastIndexOf(File.separator);
        if ((nIndex >=0) && (nIndex < (absolutePath.length() - 1))) {
            name = absolutePath.substring(nIndex + 1);
        }
        return name;
    }

    /**
     * Picks the largest unit the size reaches and divides as floats. For example, 1536 is at least
     * ONE_KB but below ONE_MB, giving 1536/1024 = 1.5 and "1.50KB" in an English locale. Sizes
     * under 1024, negatives included, print as whole bytes.
     */
    public static String getSizeString(final long size) {
        final String result;

        if (size >= ONE_GB) {
            result = String.format(LOCALE, GB, ((float)size/(float)ONE_GB));
        }
        else if (size >= ONE_MB) {
            result = String.format(LOCALE, MB, ((float)size/(float)ONE_MB));
        }
        else if (size >= ONE_KB) {
            result = String.format(LOCALE, KB, ((float)size/(float)ONE_KB));
        }
        else {
            result = String.format(LOCALE, B, size);
        }

        return result;
    }

    public static String getFileExtension(final File file) {
        String result = "";
        final String fileName = file.getName();
        final int nIndex = fileName.lastIndexOf(".");
        // nIndex > 0 skips a leading dot, so ".nomedia" yields "". A trailing dot also yields "",
        // and "a.tar.gz" yields "gz".
        if ((nIndex > 0) && (nIndex < fileName.length() - 1)) {
            result = fileName.substring(nIndex + 1);
        }
        return result;
    }

    /**
     * Fallback table, read only when MimeTypeMap has no type for the extension. Its keys are
     * lowercase.
     */
    private static HashMap<String, String> mMimeTypes = new HashMap<String, String>();

    static {
        // The empty key lets a file with no extension resolve to the general type when MimeTypeMap
        // has nothing for "".
        mMimeTypes.put("", "*/*");  // General MimeType

        // Images
        mMimeTypes.put("png", "image/png");
        mMimeTypes.put("gif", "image/gif");
        mMimeTypes.put("jpg", "image/jpg");
        mMimeTypes.put("jpeg", "image/jpeg");
        mMimeTypes.put("bmp", "image/bmp");

        // Audio
        mMimeTypes.put("mp3", "audio/mp3");
        mMimeTypes.put("wav", "audio/wav");
        mMimeTypes.put("ogg", "audio/x-ogg");
        mMimeTypes.put("mid", "audio/mid");
        mMimeTypes.put("midi", "audio/midi");
        mMimeTypes.put("amr", "audio/AMR");
        mMimeTypes.put("aac", "audio/aac");
        mMimeTypes.put("rm", "audio/x-pn-realaudio");

        // Video
        mMimeTypes.put("mpeg", "video/mpeg");
        mMimeTypes.put("3gp", "video/3gpp");
        mMimeTypes.put("avi", "video/x-msvideo");
        mMimeTypes.put("rmvb", "video/x-pn-realvideo");
        mMimeTypes.put("mp4", "video/mp4");
        mMimeTypes.put("ts", "video/mp2t");
        mMimeTypes.put("mkv", "video/x-matroska");

        // Application
        mMimeTypes.put("swf", "*/swf");
        mMimeTypes.put("jar", "application/java-archive");
        mMimeTypes.put("zip", "application/zip");
        mMimeTypes.put("rar", "application/x-rar-compressed");
        mMimeTypes.put("gz", "application/gzip");

        // Text
        mMimeTypes.put("htm", "text/html");
        mMimeTypes.put("html", "text/html");
        mMimeTypes.put("php", "text/php ");
        mMimeTypes.put("txt", "text/plain");
        mMimeTypes.put("csv", "text/csv");
        mMimeTypes.put("xml", "text/xml");

        // Books
        mMimeTypes.put("epub", "application/epub+zip");

        // Android App
        mMimeTypes.put("apk", "application/vnd.android.package-archive");
    }

    public static String getFileMimeType(final File file) {
        return getExtensionMimeType(getFileExtension(file));
    }

    public static String getExtensionMimeType(final String extension) {
        // MimeTypeMap gets the lowercased extension, but the fallback table gets the extension
        // unchanged, so only lowercase extensions match its keys.
        String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (result == null) {
            result = mMimeTypes.get(extension);
            if (result == null) {
                result = GENERAL_MIME_TYPE;
            }
        }
        return result;
    }

    public static String getFileMimeTypeCategory(final File file) {
        final String mimeType = getFileMimeType(file);
        return mimeType.substring(0, mimeType.indexOf("/"));
    }

    public static boolean isImageFile(final File file) {
        // A prefix test on the full type, so any type beginning with "image" counts.
        return getFileMimeType(file).startsWith("image");
    }

    public static boolean isAudioFile(final File file) {
        return getFileMimeType(file).startsWith("audio");
    }

    public static boolean isVideoFile(final File file) {
        return getFileMimeType(file).startsWith("video");
    }

    /**
     * Compares each file's type with the first file's and stops at the first mismatch. An empty
     * list returns true.
     */
    public static boolean isAllSameMimeType(final ArrayList<File> files) {
        boolean result = true;
        String mimeType = null;
        for (final File file : files) {
            final String newMimeType = getFileMimeType(file);
            if (mimeType == null) {
                mimeType = newMimeType;
            }
            else {
                if (!newMimeType.equals(mimeType)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same walk as isAllSameMimeType but on categories, so "image/png" and "image/jpeg" match here
     * but not there.
     */
    public static boolean isAllSameMimeTypeCategory(final ArrayList<File> files) {
        boolean result = true;
        String mimeTypeCategory = null;
        for (final File file : files) {
            final String newMimeTypeCategory = getFileMimeTypeCategory(file);
            if (mimeTypeCategory == null) {
                mimeTypeCategory = newMimeTypeCategory;
            }
            else {
                if (!newMimeTypeCategory.equals(mimeTypeCategory)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Copies srcFile into dstFolder with cp. On exit code 0 it returns the File at
     * dstFolder/srcName without checking that it exists; a non-zero exit or an exception returns
     * null.
     */
    public static File copyFile(final File srcFile, final File dstFolder) {
        File result = null;
        Process process = null;
        try {
            AndroidUtil.logDebug(TAG, "cp -RLP " + srcFile.getAbsolutePath() + " " + dstFolder.getAbsolutePath());
            final ProcessBuilder processBuilder = new ProcessBuilder();
            // redirectErrorStream merges stderr into stdout, so logProcess reads all output from
            // one stream.
            process = processBuilder.command("cp", "-RLP", srcFile.getAbsolutePath(), dstFolder.getAbsolutePath()).redirectErrorStream(true).start();
            // waitFor blocks the calling thread until cp exits.
            boolean success = (process.waitFor() == 0);
            AndroidUtil.logProcess(TAG, process);
            if (success) {
                result = new File(dstFolder.getAbsolutePath() + File.separator + srcFile.getName());
            }
        }
        catch (final Exception e) {
            AndroidUtil.logException(e);
            result = null;
        }
        finally {
            // Runs on every path once the process has started, both after success and after an
            // exception.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Moves srcFile into dstFolder with mv and returns the File at dstFolder/srcName on exit code
     * 0, null otherwise.
     */
    public static File moveFile(final File srcFile, final File dstFolder) {
        File result = null;
        Process process = null;
        try {
            AndroidUtil.logDebug(TAG, "mv " + srcFile.getAbsolutePath() + " " + dstFolder.getAbsolutePath());
            final ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command("mv", srcFile.getAbsolutePath(), dstFolder.getAbsolutePath()).redirectErrorStream(true).start();
            boolean success = (process.waitFor() == 0);
            AndroidUtil.logProcess(TAG, process);
            if (success) {
                result = new File(dstFolder.getAbsolutePath() + File.separator + srcFile.getName());
            }
        }
        catch (final Exception e) {
            AndroidUtil.logException(e);
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Renames within the same parent folder by running mv to parent/newFileName, and returns the
     * new File on exit code 0, null otherwise.
     */
    public static File renameFile(final File file, final String newFileName) {
        File result = null;
        Process process = null;
        try {
            AndroidUtil.logDebug(TAG, "mv " + file.getAbsolutePath() + " " +
                    file.getParent() + File.separator + newFileName);
            final ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command("mv", file.getAbsolutePath(),
                    file.getParent() + File.separator + newFileName).redirectErrorStream(true).start();
            boolean success = (process.waitFor() == 0);
            AndroidUtil.logProcess(TAG, process);
            if (success) {
                result = new File(file.getParent() + File.separator + newFileName);
            }
        }
        catch (final Exception e) {
            AndroidUtil.logException(e);
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * mkdir -p creates any missing parents and exits with 0 when the folder already exists, so
     * true covers both a new and an existing folder.
     */
    public static boolean createFolder(final File folder, final String childFolderName){
        boolean sucess = false;
        Process process = null;
        try {
            AndroidUtil.logDebug(TAG, "mkdir -p " + folder.getAbsolutePath() + File.separator + childFolderName);
            final ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command("mkdir", "-p", folder.getAbsolutePath() + File.separator + childFolderName).redirectErrorStream(true).start();
            sucess = (process.waitFor() == 0);
            AndroidUtil.logProcess(TAG, process);
        }
        catch (final Exception e) {
            AndroidUtil.logException(e);
            sucess = false;
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return sucess;
    }

    // Using OS process to delete file, substitute of File.delete
    public static boolean deleteFileVA(final File file){
        boolean success = false;

        Process process = null;
        try {
            // rm -rf removes folders recursively and exits with 0 even for a missing path, so true
            // does not prove anything was there.
            AndroidUtil.logDebug(TAG, "rm -rf " + file.getAbsolutePath());
            final ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command("rm", "-rf", file.getAbsolutePath()).redirectErrorStream(true).start();
            success = (process.waitFor() == 0);
            AndroidUtil.logProcess(TAG, process);
        }
        catch (final Exception e) {
            AndroidUtil.logException(e);
            success = false;
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return success;
    }

    /**
     * Once one deletion fails, result && short-circuits, so the later files are not attempted. An
     * empty list returns true.
     */
    public static boolean deleteFiles(final List<File> files) {
        boolean result = true;
        for (final File file : files) {
           if (!(result && deleteFileVB(file))) {
            result = false;
           }
        }
        return result;
    }

    /**
     * Returns false for null, for missing paths, for entries that are neither file nor folder, and
     * for folders whose listing fails. A folder is emptied depth-first before it deletes itself.
     */
    public static boolean deleteFileVB(final File file) {
        if (file != null) {
            if (file.exists()) {
                if (file.isFile()) {
                    return file.delete();
                }
                else if (file.isDirectory()) {
                    final File[] files = file.listFiles();
                    if (files != null) {
                        if (files.length > 0) {
                            boolean result = true;
                            for (final File descendFile : files) {
                                // After the first failing child, the remaining children are
                                // skipped and the folder is kept, so the method returns false.
                                if (!(result && deleteFileVB(descendFile))) {
                                    result = false;
                                }
                            }
                            if (result) {
                                return file.delete();
                            }
                        }
                        else {
                            return file.delete();
                        }
                    }
                }
            }
        }
        return false;
    }
}
