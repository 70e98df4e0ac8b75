package au.com.jalvonex.androidcommonlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.view.View;

import au.com.jalvonex.androidcommonlibrary.general.DigestUtil;
import au.com.jalvonex.androidcommonlibrary.io.FileUtil;
import au.com.jalvonex.androidcommonlibrary.io.NFCUtil;
import au.com.jalvonex.androidcommonlibrary.io.ObbUtil;
import au.com.jalvonex.androidcommonlibrary.io.StreamUtil;
import au.com.jalvonex.androidcommonlibrary.log.LogUtil;
import au.com.jalvonex.androidcommonlibrary.map.MapUtil;
import au.com.jalvonex.androidcommonlibrary.media.AudioUtil;
import au.com.jalvonex.androidcommonlibrary.media.ImageUtil;
import au.com.jalvonex.androidcommonlibrary.media.SoundUtil;
import au.com.jalvonex.androidcommonlibrary.media.VibrationUtil;
import au.com.jalvonex.androidcommonlibrary.media.VideoUtil;
import au.com.jalvonex.androidcommonlibrary.net.DownloadTask;
import au.com.jalvonex.androidcommonlibrary.net.NetUtil;
import au.com.jalvonex.androidcommonlibrary.system.EnvironmentUtil;
import au.com.jalvonex.androidcommonlibrary.system.OpenAndShareUtil;
import au.com.jalvonex.androidcommonlibrary.system.UnitUtil;
import au.com.jalvonex.androidcommonlibrary.ui.KeyboardUtil;
import au.com.jalvonex.androidcommonlibrary.ui.NotificationUtil;
import au.com.jalvonex.androidcommonlibrary.ui.SettingsUtil;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

@SuppressWarnings("unused")
public class AndroidUtil {

    public static final String TAG = "AndroidUtil";

    /**********************************************************************************************
     * Logging utilities
     */

    /**
     * Set the logging mode
     *
     * @param isDebugMode in debug mode
     */
    public static void setDebugMode(boolean isDebugMode) {
        // This class stores no copy of the flag. Any reading of the debug mode has to go through
        // LogUtil.
        LogUtil.setDebugMode(isDebugMode);
    }

    /**
     * Log an intent object
     *
     * @param tag    the intent process tag
     * @param intent the intent object
     */
    public static void logIntent(String tag, Intent intent) {
        LogUtil.logIntent(tag, intent);
    }

    /**
     * Log debug message, it is used for developing a new snappet or debugging an existing snappet
     *
     * @param tag     the log tag
     * @param message the message
     */
    public static void logDebug(String tag, String message) {
        LogUtil.logDebug(tag, message);
    }

    /**
     * Log exception to console
     *
     * @param e the exception
     */
    public static void logException(Exception e) {
        // The parameter is Exception, so an Error or another non-Exception Throwable cannot be
        // passed to this method.
        LogUtil.logException(e);
    }

    /**
     * Log process stream to console
     *
     * @param tag     the log tag
     * @param process the process
     */
    public static void logProcess(String tag, Process process) {
        LogUtil.logProcess(tag, process);
    }

    /**********************************************************************************************
     * Command line util
     */

    /**
     * Execute command line action with condition
     *
     * @param commands multiple command
     */
    public static String executeCommand(String... commands) {
        // With varargs, a call with no arguments passes an empty array, not null. Only an explicit
        // null argument reaches EnvironmentUtil as a null array.
        return EnvironmentUtil.executeCommand(commands);
    }

    /**********************************************************************************************
     * File utilities
     */

    /**
     * Copy file
     *
     * @param src the source file
     * @param dst the destination folder
     * @return the destination file, dst/(source name) (null: failed in copying file)
     */
    public static File copyFile(File src, File dst) {
        // The result is returned as it comes, with no extra check here, so a null from FileUtil
        // reaches the caller unchanged.
        return FileUtil.copyFile(src, dst);
    }

    /**
     * Move file
     *
     * @param src the source file
     * @param dst the destination folder
     * @return the destination file, dst/(source name) (null: failed in moving file)
     */
    public static File moveFile(File src, File dst) {
        // As with copyFile, the return value is passed through untouched, and callers test it
        // before use.
        return FileUtil.moveFile(src, dst);
    }

    /**
     * Rename file
     *
     * @param src      the source file
     * @param destName the name of destination file
     * @return the destination file after renaming (null: failed in renaming file)
     */
    public static File renameFile(File src, String destName) {
        // The destination name is forwarded as given; no path or name checks are done in this
        // class.
        return FileUtil.renameFile(src, destName);
    }

    /**
     * Create folder
     *
     * @param parent parent directory
     * @param child  current directory
     * @return success or not
     */
    public static boolean createFolder(File parent, String child) {
        return FileUtil.createFolder(parent, child);
    }

    /**
     * Delete file (A method)
     *
     * @param file the file or directory
     * @return success or not
     */
    public static boolean deleteFileVA(File file) {
        // deleteFileVA and deleteFileVB forward to separate FileUtil methods. A change to one does
        // not affect the other.
        return FileUtil.deleteFileVA(file);
    }

    /**
     * Delete multiple files
     *
     * @param files the file list
     */
    public static boolean deleteFiles(List<File> files) {
        // The boolean comes straight from FileUtil.deleteFiles; nothing is checked or combined
        // here.
        return FileUtil.deleteFiles(files);
    }

    /**
     * Delete file (B method)
     *
     * @param file the file or directory
     * @return success or not
     */
    public static boolean deleteFileVB(File file) {
        return FileUtil.deleteFileVB(file);
    }

    /**********************************************************************************************
     * Notification utilities
     */

    /**
     * Show notification
     *
     * @param context              the context
     * @param contentTitle         the content title of the notification
     * @param contentText          the content text of the notification
     * @param tickerText           the ticker text in the status bar
     * @param iconResId            the icon for notification
     * @param notificationId       the notification id
     * @param contentIntent        the content intent will take user to somewhere when notification pressed
     * @param isOngoingEvent       ongoing event or not (when true: unable to cancel notification)
     * @param isAutoCancel         auto cancel after content intent
     * @param isPlayDefaultSound   play default sound notification
     * @param isUseDefaultVibrator use default vibration
     */
    public static void showNotification(Context context, String contentTitle, String contentText, String tickerText, int
            iconResId, int notificationId, Intent contentIntent, boolean isOngoingEvent, boolean isAutoCancel, boolean
            isPlayDefaultSound, boolean isUseDefaultVibrator) {
        // Three adjacent Strings, two ints and four booleans mean a swapped argument still
        // compiles. Keep the order the same as in NotificationUtil.showNotification.
        NotificationUtil.showNotification(context, contentTitle, contentText, tickerText, iconResId, notificationId,
                contentIntent, isOngoingEvent, isAutoCancel, isPlayDefaultSound, isUseDefaultVibrator);
    }

    /**
     * Show process notification
     *
     * @param context        the context
     * @param contentTitle   the content title of the notification
     * @param contentText    the content text of the notification
     * @param tickerText     the ticker text in the status bar
     * @param iconResId      the icon for notification
     * @param notificationId the notification id
     * @param contentIntent  the content intent will take user to somewhere when notification pressed
     * @param max            max progress
     * @param progress       current progress
     */
    public static void showProgressNotification(Context context, String contentTitle, String contentText, String
            tickerText, int iconResId, int notificationId, Intent contentIntent, int max, int progress) {
        // max and progress are both ints and sit next to each other, so swapping them compiles
        // without warning. The order must match NotificationUtil.
        NotificationUtil.showProgressNotification(context, contentTitle, contentText, tickerText, iconResId,
                notificationId, contentIntent, max, progress);
    }

    /**
     * Show process notification by file size
     *
     * @param context        the context
     * @param contentTitle   the content title of the notification
     * @param contentText    the content text of the notification
     * @param iconResId      the icon for notification
     * @param notificationId the notification id
     * @param contentIntent  the content intent will take user to somewhere when notification pressed
     * @param max            max progress
     * @param progress       current progress
     */
    public static void showDownloadProgressNotification(Context context, String contentTitle, String contentText,
            int iconResId, int notificationId, Intent contentIntent, int max, int progress) {
        // Unlike showProgressNotification, this variant takes no ticker text, so its later
        // parameters sit one place earlier.
        NotificationUtil.showDownloadProgressNotification(context, contentTitle, contentText, iconResId,
                notificationId, contentIntent, max, progress);
    }

    /**
     * Hide notification
     *
     * @param context        the context
     * @param notificationId the notification id
     */
    public static void hideNotification(Context context, int notificationId) {
        // Only the id identifies the notification here, so callers must keep the id they passed
        // when showing it.
        NotificationUtil.hideNotification(context, notificationId);
    }

    /**********************************************************************************************
     * Keyboard control
     */

    /**
     * Show keyboard
     *
     * @param context the context
     * @param edtText the edt text currently focused
     * @param flags   only pass 0 in or InputMethodManager.SHOW_FORCED or InputMethodManager.SHOW_IMPLICIT
     */
    public static void showKeyboard(Context context, View edtText, int flags) {
        // The flags are forwarded without validation. Only the values the Javadoc lists are
        // intended.
        KeyboardUtil.showKeyboard(context, edtText, flags);
    }

    /**
     * Hide keyboard
     *
     * @param context the context
     * @param token   the view holding the window token
     * @param flags   only pass InputMethodManager.HIDE_IMPLICIT_ONLY or
     *                InputMethodManager.HIDE_NOT_ALWAYS in
     */
    public static void hideKeyboard(Context context, View token, int flags) {
        // As with showKeyboard, the flags reach KeyboardUtil unchecked.
        KeyboardUtil.hideKeyboard(context, token, flags);
    }

    /**********************************************************************************************
     * Net utilities
     */

    /**
     * Check network available
     *
     * @param context the context
     * @return ready to connect or not
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }

    /**
     * Check Wifi available
     *
     * @param context the context
     * @return
     */
    public static boolean isWifiAvailable(Context context) {
        return NetUtil.isWifiAvailable(context);
    }

    /**
     * Convert int IP to String IP
     *
     * @param ip the int value of IP
     * @return the String IP
     */
    public static String convertIntIPToStringIP(int ip) {
        return NetUtil.convertIntIPToStringIP(ip);
    }

    /**
     * Do get method
     *
     * @param callbacks   the callbacks
     * @param requestType the requestType
     * @param url         the url
     */
    public static void doGet(NetUtil.NetUtilCallbacks callbacks, int requestType, String url) {
        // The method returns void, so results reach the caller only through callbacks. requestType
        // is forwarded unchanged with them.
        NetUtil.doGet(callbacks, requestType, url);
    }

    /**
     * Do post method
     *
     * @param callbacks   the callbacks
     * @param requestType the requestType
     * @param url         the url
     * @param parameters  the parameters
     */
    public static void doPost(NetUtil.NetUtilCallbacks callbacks, int requestType, String url, List<? extends NameValuePair>
            parameters) {
        // NameValuePair comes from the Apache HTTP classes, so this signature only compiles where
        // that library is on the classpath.
        NetUtil.doPost(callbacks, requestType, url, parameters);
    }

    /**
     * Do download via thread
     *
     * @param callbacks   the download callbacks
     * @param requestType the requestType
     * @param url         the url
     * @param path        the file path
     */
    public static void doDownload(DownloadTask.Callbacks callbacks, int requestType, String url, String path) {
        NetUtil.doDownload(callbacks, requestType, url, path);
    }

    /**
     * Stop Download Service
     *
     * @param context the context
     */
    public static void stopDownloadService(Context context) {
        NetUtil.stopDownloadService(context);
    }

    /**
     * Do File Download via Service (Only for Test)
     *
     * @param context     the context
     * @param requestType the requestType
     * @param url         the url
     * @param destPath    the destination path
     */
    public static void doDownloadServiceDummy(Context context, int requestType, final String url, final String destPath) {
        // final on these parameters only stops reassignment inside this method; the caller's
        // values are passed straight through.
        NetUtil.doDownloadServiceDummy(context, requestType, url, destPath);
    }

    /**
     * Do file download via service
     *
     * @param context            the context
     * @param requestType        the requestType
     * @param url                the url
     * @param destPath           the destination path
     * @param notificationTitle  the notificationTitle, handed to the receiver as the identifier string
     * @param notificationDetail the notificationDetail (the service carries no detail, so it is not sent)
     */
    public static void doDownloadService(final Context context, int requestType, final String url, final String
            destPath, String notificationTitle, String notificationDetail) {
        NetUtil.doDownloadService(context, requestType, notificationTitle, url, destPath, null);
    }

    /**
     * Do multiple file downloads via service
     *
     * @param context             the context
     * @param requestType         the requestType
     * @param urlList             the url list
     * @param destPathList        the destination path list
     * @param notificationTitles  the notificationTitle list, handed to the receiver as the identifier strings
     * @param notificationDetails the notificationDetail list (not sent, as in doDownloadService)
     */
    public static void doMultiDownloadService(final Context context, int requestType, final List<String> urlList,
            final List<String> destPathList, List<String> notificationTitles, List<String> notificationDetails) {
        // No size check is done here; NetUtil loops over urlList.
        NetUtil.doMultiDownloadService(context, requestType, notificationTitles, urlList, destPathList, null);
    }

    /**********************************************************************************************
     * Unit utilities
     */

    /**
     * Convert dp unit to pixel
     *
     * @param dp the dp value
     * @return the pixel value
     */
    public static int dpToPx(int dp) {
        // The int return type drops any fractional part of the converted value.
        return UnitUtil.dpToPx(dp);
    }

    /**
     * Convert pixel unit to dp
     *
     * @param px the pixel value
     * @return the dp value
     */
    public static int pxToDp(int px) {
        // Like dpToPx, the result is an int, so any fractional dp value is lost.
        return UnitUtil.pxToDp(px);
    }

    /**
     * Get display metrics
     *
     * @return the information string
     */
    public static String getDisplayMetricsInfo() {
        // This method takes no Context, so nothing from the caller's Context can affect the
        // result.
        return UnitUtil.getDisplayMetricsInfo();
    }

    /**
     * Get maximum font size that can fit in a TextView
     *
     * @param textToCauculate attempt to scale with this text
     * @param widthOfView     the TextView's width
     * @param heightOfView    the TextView's height
     * @param maxFontSize     the maximum font size will attempt
     * @param font            typeface of font
     * @return
     */
    public static int getMaxFontSizeThatCanFit(String textToCauculate, int widthOfView, int heightOfView, int
            maxFontSize, Typeface font) {
        // The two overloads differ in argument count, so a null font or a null context still
        // selects one overload without ambiguity.
        return UnitUtil.getMaxFontSizeThatCanFit(textToCauculate, widthOfView, heightOfView, maxFontSize, font);
    }

    /**
     * Get maximum font size that can fit in a TextView
     *
     * @param textToCauculate attempt to scale with this text
     * @param widthOfView     the TextView's width
     * @param heightOfView    the TextView's height
     * @param maxFontSize     the maximum font size will attempt
     * @param context         application context
     * @param fontAsset       path to font asset
     * @return
     */
    public static int getMaxFontSizeThatCanFit(String textToCauculate, int widthOfView, int heightOfView, int
            maxFontSize, Context context, String fontAsset) {
        return UnitUtil.getMaxFontSizeThatCanFit(textToCauculate, widthOfView, heightOfView, maxFontSize, context,
                fontAsset);
    }

    /**********************************************************************************************
     * Media utilities
     */

    /**
     * Play sound in raw
     *
     * @param context
     * @param rawResId
     */
    public static void playSoundInRaw(Context context, int rawResId) {
        SoundUtil.playSoundInRaw(context, rawResId);
    }

    /**
     * Vibrate for duration (ms)
     *
     * @param context
     * @param duration
     */
    public static void vibrate(Context context, int duration) {
        VibrationUtil.vibrate(context, duration);
    }

    /**
     * Convert picture to bitmap
     *
     * @param picture
     * @return
     */
    public static Bitmap pictureToBitmap(Picture picture) {
        return ImageUtil.pictureToBitmap(picture);
    }

    /**
     * Convert drawable to bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ImageUtil.drawableToBitmap(drawable);
    }

    /**
     * Scale down the image from Uri to fit in the specific width. (Auto-scaling ratio)
     *
     * @param context
     * @param imageUri
     * @param maxWidth
     * @return
     */
    public static Bitmap getMaxWidthBitmap(Context context, Uri imageUri, int maxWidth) {
        return ImageUtil.getMaxWidthBitmap(context, imageUri, maxWidth);
    }

    /**
     * Scale down the image from the URI to fit in the square box with maxSize (Auto-scaling ratio)
     *
     * @param context
     * @param imageUri
     * @param maxBorderSize
     * @return
     */
    public static Bitmap getMaxBorderLengthBitmap(Context context, Uri imageUri, int maxBorderSize) {
        return ImageUtil.getMaxBorderLengthBitmap(context, imageUri, maxBorderSize);
    }

    /**
     * Scale the image from the specific URI to the specific width
     *
     * @param context
     * @param imageUri
     * @param width
     * @return
     */
    public static Bitmap getExactWidthBitmap(Context context, Uri imageUri, int width) {
        return ImageUtil.getExactWidthBitmap(context, imageUri, width);
    }

    /**
     * Scale the image to a bitmap with specific width and height (Bitmap can have variable ratio)
     *
     * @param context
     * @param imageUri
     * @param size
     * @return
     */
    public static Bitmap getExactBorderLengthBitmap(Context context, Uri imageUri, int size) {
        return ImageUtil.getExactBorderLengthBitmap(context, imageUri, size);
    }

    /**********************************************************************************************
     * Map utilities
     */

    /**
     * Calculate zoom level
     *
     * @param width    Map View Size
     * @param distance distance in meters
     * @return the zoom level
     */
    public static float calculateZoomLevel(int width, int distance) {
        return MapUtil.calculateZoomLevel(width, distance);
    }

    /**********************************************************************************************
     * Stream utilities
     */

    public static String streamToSring(InputStream inputStream) {
        // The stream is handed over unchanged; this method adds no handling of its own.
        return StreamUtil.streamToString(inputStream);
    }

    /**
     * Get byte array from file
     *
     * @param file the input file
     * @return the byte array
     */
    public static byte[] getByteArrayFromFile(Context context, File file) {
        return StreamUtil.getByteArrayFromFile(context, file);
    }

    /**
     * Get byte array from uri
     *
     * @param context  context
     * @param uri      uri
     * @return byte array
     */
    public static byte[] getByteArrayFromUri(Context context, Uri uri) {
        return StreamUtil.getByteArrayFromUri(context, uri);
    }

    /**
     * Get byte array from input stream
     *
     * @param inputStream the input stream
     * @return the byte array
     */
    public static byte[] getByteArrayFromInputStream(InputStream inputStream) {
        return StreamUtil.getByteArrayFromInputStream(inputStream);
    }

    /**
     * Get byte array from bitmap
     *
     * @param bitmap the input bitmap
     * @return the byte array
     */
    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        return StreamUtil.getByteArrayFromBitmap(bitmap);
    }

    /**********************************************************************************************
     * File utilities
     */

    /**
     * Get file name from absolute path
     *
     * @param path absolute path
     * @return file name
     */
    public static String getFileNameByAbsolutePath(String path) {
        return FileUtil.getFileNameByAbsolutePath(path);
    }

    /**
     * Get size string for the size in bytes
     *
     * @param size in bytes
     * @return size string
     */
    public static String getSizeString(long size) {
        // The size is a long, so byte counts above the int range are accepted.
        return FileUtil.getSizeString(size);
    }

    /**
     * Get file extension
     *
     * @param file the file
     * @return the extension without dot
     */
    public static String getFileExtension(File file) {
        return FileUtil.getFileExtension(file);
    }

    /**
     * Get mime type
     *
     * @param file the file
     * @return the mime type
     */
    public static String getFileMimeType(File file) {
        return FileUtil.getFileMimeType(file);
    }

    /**
     * Get mime type from extension
     *
     * @param extension file extension (ex: .doc -> "doc")
     * @return the mime type
     */
    public static String getMimeType(String extension) {
        // The public name differs from the helper it calls, getExtensionMimeType. Renaming either
        // side must keep this mapping.
        return FileUtil.getExtensionMimeType(extension);
    }

    /**
     * Create document folder type
     *
     * @param file the file
     * @return the document base
     */
    public static String getMimeTypeCategory(File file) {
        // This forwards to getFileMimeTypeCategory; the public name is shorter than the helper's.
        return FileUtil.getFileMimeTypeCategory(file);
    }

    /**
     * Check if file data is image type
     *
     * @param file the target file
     * @return true: is image file; false: is not image file
     */
    public static boolean isImageFile(File file) {
        return FileUtil.isImageFile(file);
    }

    /**
     * Check if file data is audio type
     *
     * @param file the target file
     * @return true: is audio file; false: is not audio file
     */
    public static boolean isAudioFile(File file) {
        return FileUtil.isAudioFile(file);
    }

    /**
     * Check if file data is video type
     *
     * @param file the target file
     * @return true: is video file; false: is not video file
     */
    public static boolean isVideoFile(File file) {
        return FileUtil.isVideoFile(file);
    }

    /**
     * Check if all files in the array[the file array] are a valid mime type category.
     *
     * @param files files array
     * @return
     */
    public static boolean isAllSameMimeType(ArrayList<File> files) {
        // The parameter type is ArrayList, not List, so callers holding another List
        // implementation must copy it into an ArrayList first.
        return FileUtil.isAllSameMimeType(files);
    }

    /**
     * Check if all files in the array[the file array] are a valid mime type category.
     *
     * @param files files array
     * @return
     */
    public static boolean isAllSameMimeTypeCategory(ArrayList<File> files) {
        // ArrayList is required here as well; a plain List does not match this signature.
        return FileUtil.isAllSameMimeTypeCategory(files);
    }

    /**********************************************************************************************
     * Environment utilities
     */

    /**
     * Get application file dir.
     * <br/>
     * 1.External Storage: /storage/emulated/0/Android/data/(package)/files/(dir_name)<br/>
     * (GT I9500) <br/>
     * 2.No External Storage: /data/data/(package)/files/(dir_name)<br/>
     * (ASUS and fake emulated)<br/>
     *
     * @param context       the context
     * @param folderName    the folder to be saved
     * @return the directory path(String), user can create file by File(String)
     */
    public static String getApplicationFileDir(Context context, String folderName) {
        return EnvironmentUtil.getApplicationFileDir(context, folderName);
    }

    /**
     * Get application cache directory
     *
     * @param context the context
     * @return cache dir path
     */
    public static String getApplicationCacheDir(Context context) {
        return EnvironmentUtil.getApplicationCacheDir(context);
    }

    /**
     * Get response file name<br/>
     * 1.External Storage: /storage/emulated/0/Android/data/(package)/files/(dir_name)/yyyy_MM_dd_HH_mm_ss.extension<br/>
     * (GT I9500) <br/>
     * 2.No External Storage: /data/data/(package)/files/(dir_name)/yyyy_MM_dd_HH_mm_ss.extension<br/>
     * (ASUS and fake emulated)<br/>
     *
     * @param context       the context
     * @param folderName    folder to create
     * @param fileExt       file extension
     * @param fileGroupName file group name, a folder above folderName (null: none)
     * @return file name
     */
    public static String getApplicationFileName(Context context, String folderName, String fileExt, String
            fileGroupName) {
        return EnvironmentUtil.getApplicationFileName(context, fileGroupName, folderName, getDateFileName(fileExt));
    }

    /**
     * Get response file name<br/>
     * For example 1 return "(external cache)/(file_name).(file_extension)"<br/>
     * For example 2 return "(external cache)/(date_string).(file_extension)" when fileName is null<br/>
     *
     * @param context       the context
     * @param fileName      file name
     * @param fileExt       file extension
     * @return file name
     */
    public static String getApplicationCacheName(Context context, String fileName, String fileExt) {
        return EnvironmentUtil.getApplicationCacheName(context, null,
                fileName != null ? fileName + "." + fileExt : getDateFileName(fileExt));
    }

    /**
     * Get public folder
     *
     * @param folderName folder name
     * @return the public folder path
     */
    public static String getPublicFileDir(String folderName) {
        return EnvironmentUtil.getPublicFileDir(folderName);
    }

    /**
     * Get public file name
     *
     * @param fileExt       file extension
     * @param folderName    public folder name (exception: pass null or empty string will have no result)
     * @param fileGroupName file group name, the public directory type such as Environment.DIRECTORY_PICTURES
     * @return file name: (public directory)/(folder_name)/yyyy_MM_dd_HH_mm_ss.extension
     */
    public static String getPublicFileName(String fileExt, String folderName, String fileGroupName) {
        return EnvironmentUtil.getPublicFileName(fileGroupName, folderName, getDateFileName(fileExt));
    }

    private static String getDateFileName(String fileExt) {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + "." + fileExt;
    }

    /**
     * Clear application cache directory
     *
     * @param context the context
     */
    public static void clearApplicationCacheDir(Context context) {
        EnvironmentUtil.clearApplicationCacheDir(context);
    }

    /**
     * Get android ID
     *
     * @param context the context
     */
    public static String getAndroidID(Context context) {
        return EnvironmentUtil.getAndroidID(context);
    }

    /**
     * Get mac address
     *
     * @param context the context
     */
    public static String getMacAddress(Context context) {
        return EnvironmentUtil.getMacAddress(context);
    }

    /**
     * Get IMEI
     *
     * @param context the context
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        return EnvironmentUtil.getIMEI(context);
    }

    /**
     * Get IMSI
     *
     * @param context the context
     * @return IMSI
     */
    public static String getIMSI(Context context) {
        return EnvironmentUtil.getIMSI(context);
    }

    /**
     * Get phone number
     *
     * @param context the context
     * @return phone number
     */
    public static String getPhoneNumber(Context context) {
        return EnvironmentUtil.getPhoneNumber(context);
    }

    /**
     * Get sim serial
     *
     * @param context the context
     * @return the sim serial
     */
    public static String getSimSerial(Context context) {
        return EnvironmentUtil.getSimSerial(context);
    }

    /**
     * Get uuid
     *
     * @return uuid
     */
    public static String getUUID(String apiKey) {
        // apiKey is forwarded unchanged and is the only input this method passes on.
        return EnvironmentUtil.getUUID(apiKey);
    }

    /**
     * Get activity memory
     *
     * @param context the context
     * @return activity memory size
     */
    public static int getActivityMemory(Context context) {
        return EnvironmentUtil.getActivityMemory(context);
    }

    /**
     * Check package is installed
     *
     * @param context     the context
     * @param packageName package name
     * @return true: package is installed; false: package is not installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return EnvironmentUtil.isPackageInstalled(context, packageName);
    }

    /**********************************************************************************************
     * Camera & Gallery utilities
     */

    /**
     * Open in browser
     *
     * @param context the context
     * @param url     the url will open
     */
    public static void openURLInBrowser(Context context, String url) {
        OpenAndShareUtil.openURLInBrowser(context, url);
    }

    /**
     * Share text
     *
     * @param subject     the subject
     * @param text        the text to share
     * @param context     the context
     */
    public static void shareText(Context context, String subject, String text) {
        OpenAndShareUtil.shareText(context, subject, text);
    }

    /**
     * Share file
     *
     * @param context the context
     * @param file    the file to be shared
     */
    public static void shareFile(Context context, File file) {
        OpenAndShareUtil.shareFile(context, file);
    }

    /**
     * Share multiple file
     *
     * @param context the context
     * @param files   the list of files to be shared
     */
    public static void shareFiles(Context context, ArrayList<File> files) {
        // As with the file checks, only an ArrayList is accepted for the files to share.
        OpenAndShareUtil.shareFiles(context, files);
    }

    /**
     * Open file
     *
     * @param context the context
     * @param file    the file to be opened
     */
    public static void openFile(Context context, File file) {
        OpenAndShareUtil.openFile(context, file);
    }

    /**
     * Open contact
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openContact(Activity activity, int requestCode) {
        OpenAndShareUtil.openContact(activity, requestCode);
    }

    /**
     * Open camera for image
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openCameraForImage(Activity activity, int requestCode) {
        OpenAndShareUtil.openCameraForImage(activity, requestCode);
    }

    /**
     * Open camera for video
     *
     * @param activity               the activity
     * @param requestCode            the request code
     * @param durationLimit          the video duration limit (sec)
     * @param videoQualityLow1High0  the video quality low 1; high 0
     * @param videoSizeLimit         the video size limit (MB)
     */
    public static void openCameraForVideo(Activity activity, int requestCode, int durationLimit, int
            videoQualityLow1High0, int videoSizeLimit) {
        // EXTRA_VIDEO_QUALITY takes 0 for low and 1 for high, and the size limit is in bytes.
        OpenAndShareUtil.openCameraForVideo(activity, requestCode, 1 - videoQualityLow1High0, durationLimit,
                videoSizeLimit * 1024 * 1024);
    }

    /**
     * Open gallery for audio
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openGalleryForAudio(Activity activity, int requestCode) {
        OpenAndShareUtil.openGalleryForAudio(activity, requestCode);
    }

    /**
     * Open gallery for image
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openGalleryForImage(Activity activity, int requestCode) {
        OpenAndShareUtil.openGalleryForImage(activity, requestCode);
    }

    /**
     * Open gallery for video
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openGalleryForVideo(Activity activity, int requestCode) {
        OpenAndShareUtil.openGalleryForVideo(activity, requestCode);
    }

    /**
     * Open image selector for photos
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openImageSelector(Activity activity, int requestCode) {
        OpenAndShareUtil.openImageSelector(activity, requestCode);
    }

    /**
     * Open video selector for videos
     *
     * @param activity    the activity
     * @param requestCode the request code
     */
    public static void openVideoSelector(Activity activity, int requestCode) {
        OpenAndShareUtil.openVideoSelector(activity, requestCode);
    }

    /**********************************************************************************************
     * Multimedia Related
     */

    /**
     * Get recorder audio file
     *
     * @param context    the context
     * @param useAndroid true: use default android storage; false: use public storage
     * @return the audio file
     */
    public static File getRecorderAudioFile(Context context, boolean useAndroid) {
        // The app's own file is cleared first so that a new recording starts afresh.
        return useAndroid ? EnvironmentUtil.getRecorderAudioFile(context, true)
                : new File(EnvironmentUtil.getPublicFileName(Environment.DIRECTORY_MUSIC, null, "recorder.3gp"));
    }

    /**
     * Get camera image file
     *
     * @param context    the context
     * @param useAndroid true: use default android storage; false: use public storage
     * @return the image file
     */
    public static File getCameraImageFile(Context context, boolean useAndroid) {
        return useAndroid ? EnvironmentUtil.getCameraImageFile(context, true)
                : new File(EnvironmentUtil.getPublicFileName(Environment.DIRECTORY_PICTURES, null, "camera.jpg"));
    }

    /**
     * Get camera video file
     *
     * @param context       the context
     * @param useAndroidDir true: use default android storage; false: use public storage
     * @return
     */
    public static File getCameraVideoFile(Context context, boolean useAndroidDir) {
        return useAndroidDir ? EnvironmentUtil.getCameraVideoFile(context, true)
                : new File(EnvironmentUtil.getPublicFileName(Environment.DIRECTORY_MOVIES, null, "camera.3gp"));
    }

    /**
     * Get real image path from Uri object
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealImagePath(Context context, Uri uri) {
        return EnvironmentUtil.getRealImagePath(context, uri);
    }

    /**
     * Get real video path from Uri object
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealVideoPath(Context context, Uri uri) {
        return EnvironmentUtil.getRealVideoPath(context, uri);
    }

    /**********************************************************************************************
     * Audio utilities
     */

    /**
     * Start Recording Audio
     *
     * @param context   the context
     * @param maxDuration the maximum duration in ms (0: no limit); the audio is always 3GP/AMR-NB
     * @param maxFileSize the maximum file size in bytes (0: no limit)
     * @return the media recorder
     */
    public static MediaRecorder startRecordingAudio(Context context, int maxDuration, int maxFileSize) {
        return AudioUtil.startRecordingAudio(context, maxDuration, maxFileSize);
    }

    /**
     * Stop Recording Audio
     *
     * @param mediaRecorder the media recorder
     */
    public static void stopRecordingAudio(MediaRecorder mediaRecorder) {
        // This class keeps no reference to the recorder. The caller must hold the object returned
        // by startRecordingAudio and pass that same object here.
        AudioUtil.stopRecordingAudio(mediaRecorder);
    }

    /**
     * Start Playing Audio
     *
     * @param audioFile the audio file to play
     * @return the media player
     */
    public static MediaPlayer startPlayingAudio(File audioFile) {
        return AudioUtil.startPlayingAudio(audioFile);
    }

    /**
     * Start Playing sound in asset with loop support
     *
     * @param context   the context
     * @param assetName asset name
     * @param loopCount loop count
     * @return
     */
    public static MediaPlayer startPlayingAudioInAsset(Context context, String assetName, final int loopCount) {
        MediaPlayer mediaPlayer = AudioUtil.startPlayingAudioInAsset(context, assetName, 0);
        if (mediaPlayer != null && loopCount > 0) {
            // Plays the sound loopCount more times after the first play.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                private int mLoopsLeft = loopCount;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mLoopsLeft-- > 0) {
                        mp.seekTo(0);
                        mp.start();
                    }
                }
            });
        }
        return mediaPlayer;
    }

    /**
     * Pause Playing Audio
     *
     * @param mediaPlayer the media player
     */
    public static void pausePlayingAudio(MediaPlayer mediaPlayer) {
        // The player to pause is the one returned by startPlayingAudio or
        // startPlayingAudioInAsset, because this class does not track players.
        AudioUtil.pausePlayingAudio(mediaPlayer);
    }

    /**
     * Resume Playing Audio
     *
     * @param mediaPlayer the media player
     */
    public static void resumePlayingAudio(MediaPlayer mediaPlayer) {
        AudioUtil.resumePlayingAudio(mediaPlayer);
    }

    /**
     * Stop Playing Audio
     *
     * @param mediaPlayer the media player
     */
    public static void stopPlayingAudio(MediaPlayer mediaPlayer) {
        // As with pause and resume, the caller owns the player object; this call only forwards it.
        AudioUtil.stopPlayingAudio(mediaPlayer);
    }

    /**********************************************************************************************
     * Video utilities
     */

    /**
     * Get video thumbnail from file path
     *
     * @param videoPath video file path
     * @return video thumbnail
     */
    public static Bitmap getVideoThumbnail(File videoPath) {
        // The File and the Context-plus-Uri overloads differ in argument count, so a null argument
        // never makes the call ambiguous.
        return VideoUtil.getVideoThumbnail(videoPath);
    }

    /**
     * Get video thumbnail from uri
     *
     * @param context  the application context
     * @param videoUri video uri
     * @return video thumbnail
     */
    public static Bitmap getVideoThumbnail(Context context, Uri videoUri) {
        return VideoUtil.getVideoThumbnail(context, videoUri);
    }

    /**
     * Add video to gallery
     *
     * @param context   the application context
     * @param videoFile the video file
     * @return uri of added video
     */
    public static Uri addVideoToGallery(Context context, File videoFile, String title) {
        return VideoUtil.addVideoToGallery(context, videoFile, title);
    }

    /**********************************************************************************************
     * NFC utilities
     */

    /**
     * Check nfc is eligible
     *
     * @param context the context
     * @return true: nfc is eligible; false: nfc is not eligible
     */
    public static boolean isNFCEligible(Context context) {
        return NFCUtil.isNFCEligible(context);
    }

    /**
     * Check nfc is enabled
     *
     * @param context the context
     * @return true: nfc is enabled; false: nfc is not enabled
     */
    public static boolean isNFCEnabled(Context context) {
        return NFCUtil.isNFCEnabled(context);
    }

    /**
     * NFC (email, tel, sms) - Broadcast url with NFC (send NFC while NFC is enabled)
     *
     * @param activity the activity
     * @param url      the url
     */
    public static void broadcastNFCWithUri(Activity activity, String url) {
        NFCUtil.broadcastNFCWithUri(activity, url);
    }

    /**
     * Prepare data for forground dispatch
     *
     * @param activity
     */
    public static void prepareNFCFDS(Activity activity, IntentFilter... nfcFilters) {
        // The filters are varargs, so calling with no filters passes an empty array. Because this
        // class has no fields, anything prepared here is kept outside this class.
        NFCUtil.prepareNFCFDS(activity, nfcFilters);
    }

    /**
     * Enable nfc forground dispath system (nfcAdapter should not be null and pendingIntent must be prepared)
     *
     * @param activity
     */
    public static void enableNFCFDS(Activity activity) {
        // This class keeps no NFC state between calls, so the order of prepare, enable and disable
        // is entirely the caller's duty.
        NFCUtil.enableNFCFDS(activity);
    }

    /**
     * Disable nfc forground dispath system (nfcAdapter should not be null and pendingIntent must be prepared)
     *
     * @param activity
     */
    public static void disableNFCFDS(Activity activity) {
        NFCUtil.disableNFCFDS(activity);
    }

    /**********************************************************************************************
     * Settings utilities
     */

    /**
     * Show GPS settings
     *
     * @param context the context
     */
    public static void showGPSSettings(Context context) {
        SettingsUtil.showGPSSettings(context);
    }

    /**********************************************************************************************
     * Security utilities
     */

    /**
     * Get CRC32 checksum as a long
     *
     * @param filePath File absolute path
     * @return CRC32 checksum
     */
    public static long getFileCRC32(String filePath) {
        // A CRC32 value is 32 bits. Returning it as a long leaves room for the full unsigned
        // range, 0 to 4294967295, without going negative.
        return DigestUtil.getFileCRC32(filePath);
    }

    /**
     * Get File's MD5 checksum
     *
     * @param filePath File absolute path
     * @return MD5 checksum
     */
    final public static byte[] getFileMD5Bytes(final String filePath) {
        // final on a static method only stops a subclass from declaring a static method with the
        // same signature; static methods are never overridden. This class is not final, so
        // subclassing it is still allowed.
        return DigestUtil.getFileMD5Bytes(filePath);
    }

    /**
     * Get File's MD5 checksum
     *
     * @param filePath File absolute path
     * @return MD5 checksum in String format
     */
    final public static String getFileMD5String(final String filePath) {
        // At two characters per byte, the 16-byte MD5 digest gives a 32-character string.
        return DigestUtil.getFileMD5String(filePath);
    }

    /**
     * Get data MD5 checksum,
     *
     * @param data Input data
     * @return MD5 checksum
     */
    final public static byte[] getMD5Bytes(final byte[] data) {
        // A bare null argument does not compile here, because both the byte[] and the String
        // overload of getMD5Bytes accept it; cast the null to pick one. The same holds for
        // getMD5String, getSHA1Bytes and getSHA1String.
        return DigestUtil.getMD5Bytes(data);
    }

    /**
     * Get data SHA1 checksum
     *
     * @param data Input data
     * @return SHA1 checksum
     */
    final public static byte[] getSHA1Bytes(final byte[] data) {
        // A SHA-1 digest is 20 bytes, so its hex form is 40 characters long.
        return DigestUtil.getSHA1Bytes(data);
    }

    /**
     * Get String UTF-8 MD5 checksum
     *
     * @param text Input String to be encoded
     * @return MD5 checksum
     */
    final public static byte[] getMD5Bytes(final String text) {
        return DigestUtil.getMD5Bytes(text);
    }

    /**
     * Get data MD5 checksum, encoded in Hex
     *
     * @param data Input data
     * @return MD5 checksum in Hex encoding
     */
    final public static String getMD5String(final byte[] data) {
        // The same null rule applies: getMD5String(null) matches both the byte[] and the String
        // overload.
        return DigestUtil.getMD5String(data);
    }

    /**
     * Get String UTF-8 MD5 checksum, encoded in Hex
     *
     * @param text Input String to be encoded
     * @return MD5 checksum in Hex encoding
     */
    final public static String getMD5String(final String text) {
        return DigestUtil.getMD5String(text);
    }

    /**
     * Get String UTF-8 SHA1 checksum
     *
     * @param text Input String to be encoded
     * @return SHA1 checksum
     */
    final public static byte[] getSHA1Bytes(final String text) {
        return DigestUtil.getSHA1Bytes(text);
    }

    /**
     * Get data SHA1 checksum, encoded in Hex
     *
     * @param data Input data
     * @return SHA1 checksum in Hex encoding
     */
    final public static String getSHA1String(final byte[] data) {
        // A bare null is rejected at compile time here too, as both getSHA1String overloads accept
        // it.
        return DigestUtil.getSHA1String(data);
    }

    /**
     * Get String UTF-8 SHA1 checksum, encoded in Hex
     *
     * @param text Input String to be encoded
     * @return SHA1 checksum in Hex encoding
     */
    final public static String getSHA1String(final String text) {
        return DigestUtil.getSHA1String(text);
    }

    /**
     * Converts a byte array into a hexadecimal String, one byte takes 2 characters
     *
     * @param data Input data
     * @return Hex String representation of the data
     */
    final public static String convertByteArrayToHexString(final byte[] data) {
        // Each byte becomes two characters, so the length doubles; a 16-byte MD5 gives 32
        // characters and a 20-byte SHA-1 gives 40.
        return DigestUtil.convertByteArrayToHexString(data);
    }

    /**
     * Converts a hexadecimal string into a byte array, one byte takes 2 characters
     *
     * @param data Input hex string
     * @return Data represented by input hex string
     */
    final public static byte[] convertHexStringToByteArray(final String data) {
        // This is the reverse mapping, so the byte count is half the string length: 32 characters
        // give 16 bytes.
        return DigestUtil.convertHexStringToByteArray(data);
    }

    /**********************************************************************************************
     * Obb Utilities
     */

    /**
     * Check if Obb file is Exists
     *
     * @param context the context
     * @return true: file Obb is Exists; false: file Obb is not Exists
     */
    public static boolean isFileObbExist(Context context, int obbVersionCode) {
        // Each OBB method takes obbVersionCode on its own. Checking, copying, mounting and
        // unmounting only refer to the same file if callers pass the same value.
        return ObbUtil.isFileObbExist(context, obbVersionCode);
    }

    /**
     * Copies OBB-typed APKs from assets to OBB folder locations.
     *
     * @param context the context
     */
    public static void copyAssetObbToFileObb(Context context, int obbVersionCode, final ObbUtil.ObbUtilCallbacks callbacks) {
        // final on callbacks only blocks reassignment inside this method. The same object is
        // forwarded.
        ObbUtil.copyAssetObbToFileObb(context, obbVersionCode, callbacks);
    }

    /**
     * Mount OBB
     *
     * @param context the context
     */
    public static StorageManager mountOBB(Context context, int obbVersionCode, String obbKeyId, OnObbStateChangeListener callbacks) {
        // Keep the StorageManager returned here. unmountOBB takes it as an argument, and this
        // class keeps no copy.
        return ObbUtil.mountOBB(context, obbVersionCode, obbKeyId, callbacks);
    }

    /**
     * Unmount OBB
     *
     * @param context the context
     */
    public static void unmountOBB(Context context, int obbVersionCode, StorageManager storageManager, OnObbStateChangeListener callbacks) {
        // The version code is passed separately to every OBB call and nothing here ties the calls
        // together. Use the same value that was used to mount.
        ObbUtil.unmountOBB(context, obbVersionCode, storageManager, callbacks);
    }
}
