/*
 * Turns streams, files, content Uris and bitmaps into a String or an in-memory byte array. The
 * file and Uri helpers open a stream through the context's ContentResolver and hand it to
 * getByteArrayFromInputStream, which drains and closes it. Failures are logged through
 * AndroidUtil.logException and come back as null rather than being thrown.
 */
package au.com.jalvonex.androidcommonlibrary.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Scanner;

public class StreamUtil {
	public static final String TAG = "StreamUtil";

	private static final int BUFFER_SIZE = 64;


	/** Converts a file stream to a String */
	public static String streamToString(InputStream inputStream) {
		// Scanner splits on any line terminator and each line gets back a single "\n", so "a\r\nb"
		// becomes "a\nb\n", and an empty stream yields "". Closing the Scanner also closes
		// inputStream.
		Scanner scanner = new Scanner(inputStream);
		StringBuilder stringBuilder = new StringBuilder();
		while (scanner.hasNextLine()) {
			stringBuilder.append(scanner.nextLine() + "\n");
		}
		scanner.close();
		return stringBuilder.toString();
	}



	/** Converts a File to a byte array */
	public static byte[] getByteArrayFromFile(Context context, File file) {
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(Uri.fromFile(file));
		} catch (FileNotFoundException e) {
			AndroidUtil.logException(e);
			return null;
		}

		return getByteArrayFromInputStream(inputStream);
	}

	/** Converts a Uri to a byte array */
	public static byte[] getByteArrayFromUri(Context context, Uri uri) {
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			AndroidUtil.logException(e);
			return null;
		}

		return getByteArrayFromInputStream(inputStream);
	}

	/** Converts an InputStream to a byte array */
	public static byte[] getByteArrayFromInputStream(InputStream inputStream) {
		// Stays null unless the whole stream is read and closed without an exception.
		byte[] bytes = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Each read returns at most 65536 bytes, and only its bytesRead count is copied, so a
		// short last read adds no stale bytes.
		byte[] buffer = new byte[65536];
		int bytesRead;
		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, bytesRead);
			}
			inputStream.close();
			bytes = byteArrayOutputStream.toByteArray();
		} catch (Exception e) { AndroidUtil.logException(e); }
		return bytes;
	}

	/** Converts a Bitmap to a byte array */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
