/*
 * Makes mini video thumbnails from a file or a content Uri, and registers a video file in the
 * shared MediaStore video collection. Below API 29 the new row just points at the file's path.
 * From API 29 the bytes are copied into a new MediaStore item, and the source file stays where it
 * was.
 */
package au.com.jalvonex.androidcommonlibrary.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class VideoUtil {
	/** Gets the thumbnail of a video */
	public static Bitmap getVideoThumbnail(File file) {
		return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public static Bitmap getVideoThumbnail(Context context, Uri uri){
		// The Uri is first turned into a file path by AndroidUtil.getRealVideoPath, since
		// createVideoThumbnail takes a path.
		return ThumbnailUtils.createVideoThumbnail(AndroidUtil.getRealVideoPath(context, uri), MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public static Uri addVideoToGallery(Context context, File file, String title){
		ContentValues contentValues = new ContentValues(3);
		contentValues.put(MediaStore.Video.Media.TITLE, title);
		// The MIME type is always 3GPP video (video/3gpp), whatever the file holds.
		contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
		ContentResolver contentResolver = context.getContentResolver();
		if (Build.VERSION.SDK_INT < 29) {
			contentValues.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
			return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		// From Android 10 the provider refuses _data: the new row gets the file's name and bytes.
		contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
		try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
			Files.copy(file.toPath(), outputStream);
		} catch (Exception e) {
			// A failed copy is only logged, so the returned Uri can name a row with missing or
			// partial content.
			AndroidUtil.logException(e);
		}
		return uri;
	}
}
