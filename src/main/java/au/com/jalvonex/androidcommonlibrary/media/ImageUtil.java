package au.com.jalvonex.androidcommonlibrary.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.InputStream;

/**
 * Converts pictures and drawables to bitmaps and scales images read from a Uri. The Uri methods
 * return null when the image cannot be read.
 */
public class ImageUtil {
	public static Bitmap pictureToBitmap(Picture picture) {
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(picture);
		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// Scales down only, keeping the ratio.
	public static Bitmap getMaxWidthBitmap(Context context, Uri imageUri, int maxWidth) {
		Bitmap bitmap = decode(context, imageUri);
		if (bitmap == null || bitmap.getWidth() <= maxWidth) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
	}

	// Scales down only, so that both sides fit in the square, keeping the ratio.
	public static Bitmap getMaxBorderLengthBitmap(Context context, Uri imageUri, int maxBorderSize) {
		Bitmap bitmap = decode(context, imageUri);
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= maxBorderSize) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxBorderSize / longest),
				Math.max(1, bitmap.getHeight() * maxBorderSize / longest), true);
	}

	// Scales up or down to the width, keeping the ratio.
	public static Bitmap getExactWidthBitmap(Context context, Uri imageUri, int width) {
		Bitmap bitmap = decode(context, imageUri);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
	}

	// Scales to size x size; the ratio is not kept.
	public static Bitmap getExactBorderLengthBitmap(Context context, Uri imageUri, int size) {
		Bitmap bitmap = decode(context, imageUri);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	private static Bitmap decode(Context context, Uri imageUri) {
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(imageUri);
			return BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			AndroidUtil.logException(e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					AndroidUtil.logException(e);
				}
			}
		}
	}
}
