package au.com.jalvonex.androidcommonlibrary.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 打开与共享工具类
 */
public class OpenAndShareUtil {
    //打开打开网页地址
    public static void openURLInBrowser(Context context, String url) {
        // The string is the ACTION_VIEW action. If no installed app handles the URL, startActivity
        // throws ActivityNotFoundException.
        Intent openIntent = new Intent("android.intent.action.VIEW");
        openIntent.setData(Uri.parse(url));

        // May be called outside of an activity
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }

    //共享文本
    public static void shareText(Context context, String type, String text) {
        Intent sendIntent;
        sendIntent = new Intent("android.intent.action.SEND");
        // The MIME type is fixed to text/plain. The type parameter becomes the subject extra, not
        // a MIME type.
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, type);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        // In fact, this is an application based selector, that may full fill your requirement
        Intent chooserIntent = Intent.createChooser(sendIntent, null);

        // This flag removes the chooser from the task when the task is reset from the launcher, so
        // returning to the app does not show an old chooser.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    //共享文件
    public static void shareFile(Context context, File file) {
        // A null file does nothing.
        if (file != null) {
            Intent sendIntent;
            sendIntent = new Intent(Intent.ACTION_SEND);

            String mimeType = AndroidUtil.getFileMimeType(file);
            sendIntent.setType(mimeType);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            Intent chooserIntent = Intent.createChooser(sendIntent, null);

            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    //共享多个文件
    public static void shareFiles(Context context, ArrayList<File> fileList) {
        if (fileList != null && fileList.size() > 0) {
            Intent sendIntent;
            sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            if (AndroidUtil.isAllSameMimeType(fileList)) {
                String mimeType = AndroidUtil.getFileMimeType(fileList.get(0));
                sendIntent.setType(mimeType);
            } else if (AndroidUtil.isAllSameMimeTypeCategory(fileList)) {
                String mimeTypeCategory = AndroidUtil.getMimeTypeCategory(fileList.get(0));
                sendIntent.setType(mimeTypeCategory + "/*");
            } else {
                sendIntent.setType("*/*");
            }

            ArrayList<Uri> uriArrayList = new ArrayList<Uri>();
            // Each file becomes a file URI, in list order, for the EXTRA_STREAM list.
            for (File file : fileList) {
                uriArrayList.add(Uri.fromFile(file));
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);

            Intent chooserIntent = Intent.createChooser(sendIntent, null);

            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    //打开文件
    public static void openFile(Context context, File file) {
        Intent openIntent;
        openIntent = new Intent(Intent.ACTION_VIEW);

        String mimeType = AndroidUtil.getFileMimeType(file);
        // setDataAndType is used because setData and setType each clear the other field.
        openIntent.setDataAndType(Uri.fromFile(file), mimeType);

        // In fact, this is an application based selector, that may full fill your requirement
        Intent chooserIntent = Intent.createChooser(openIntent, null);

        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    //打开联系人
    public static void openContact(Activity context, int type) {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        // The picked contact's URI comes back in onActivityResult under request code type.
        context.startActivityForResult(pickContactIntent, type);
    }

    //打开相机取图
    public static void openCameraForImage(Activity context, int type) {
        // Intent to take photo from Camera
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Put photo URI
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AndroidUtil.getCameraImageFile(context, true)));

        // With EXTRA_OUTPUT set, the camera app writes the full picture to the given file instead
        // of returning only a thumbnail.
        context.startActivityForResult(cameraIntent, type);
    }

    //打开相机取视频
    public static void openCameraForVideo(Activity context, int type, int quality, int duration, int filesize) {
        // Intent to take video from Camera
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Put Video URI
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AndroidUtil.getCameraVideoFile(context, true)));

        // Put Quality
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);

        // Put max Duration (second)
        if (duration != 0) {
            // A duration or size of 0 means the limit extra is left out, so the camera app's
            // default applies.
            cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);
        }

        // Put max Size (bytes)
        if (filesize != 0) {
            cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, filesize);
        }

        context.startActivityForResult(cameraIntent, type);
    }

    //打开图库取音频
    public static void openGalleryForAudio(Activity context, int type) {
        // Intent to take audio from Gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        // The returned content URI points to the chosen audio item in MediaStore.
        context.startActivityForResult(galleryIntent, type);
    }

    //打开图库取图片
    public static void openGalleryForImage(Activity context, int type) {
        // Intent to take image from Gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The returned content URI can be passed to EnvironmentUtil.getRealImagePath to get a file
        // path.
        context.startActivityForResult(galleryIntent, type);
    }

    //打开图库取视频
    public static void openGalleryForVideo(Activity context, int type) {
        // Intent to take video from Gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // The returned content URI can be passed to EnvironmentUtil.getRealVideoPath.
        context.startActivityForResult(galleryIntent, type);
    }

    //图片选择
    public static void openImageSelector(Activity context, int type) {
        // Intent for select photo
        Intent imageSelectorIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageSelectorIntent.setType("image/*");

        context.startActivityForResult(imageSelectorIntent, type);
    }

    //视频选择
    public static void openVideoSelector(Activity context, int type) {
        // Intent for select video
        Intent videoSelectorIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoSelectorIntent.setType("video/*");

        context.startActivityForResult(videoSelectorIntent, type);
    }
}
