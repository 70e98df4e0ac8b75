package au.com.jalvonex.androidcommonlibrary.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;

public class VideoUtil {
	/** Gets the thumbnail of a video */
	public static Bitmap getVideoThumbnail(File file) {
		// MINI_KIND requests the smaller thumbnail. Returns null if no frame can be extracted.
		return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public static Bitmap getVideoThumbnail(Context context, Uri uri){
		return ThumbnailUtils.createVideoThumbnail(AndroidUtil.getRealVideoPath(context, uri), MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public static Uri addVideoToGallery(Context context, File file, String title){
		// The capacity matches the three values put below.
		ContentValues contentValues = new ContentValues(3);
		contentValues.put(MediaStore.Video.Media.TITLE, title);
		// The MIME type is always video/3gp, whatever the file holds.
		contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/3gp");
		contentValues.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());

		ContentResolver contentResolver = context.getContentResolver();
		// Returns the Uri of the new row, or null if the insert fails.
		return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
	}
}
