/*
 * Exercises AndroidUtil's shell, file, stream, path, digest and OBB helpers on real files under
 * the Robolectric application's directories. The write helper creates each file with its parent
 * directories. Asynchronous helpers, such as DeleteFilesTask and the OBB copy, report through a
 * callback that fills a one-slot array, and LibraryNetTest.await is given a condition on that
 * slot. Path checks compare against the directories AndroidUtil itself reports, and use patterns
 * for generated names.
 */
package au.com.jalvonex.androidcommonlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import au.com.jalvonex.androidcommonlibrary.io.DeleteFilesTask;
import au.com.jalvonex.androidcommonlibrary.net.LibraryNetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J2-J5, J21, J22, J27, J28: commands, files, streams, paths, digests and the OBB file. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFilesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Parent directories are made first, so nested names such as "sub/2" work.
	 */
	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void commandAndFileOperations() throws Exception {
		// The output keeps the command's trailing newline, and an unknown command yields null
		// rather than an exception.
		assertEquals("hello\n", AndroidUtil.executeCommand("echo", "hello"));
		assertNull(AndroidUtil.executeCommand("no-such-command-here"));

		File root = app.getCacheDir();
		File src = write(root, "a.txt", "data");
		assertTrue(AndroidUtil.createFolder(root, "x/y"));
		// Copying into a directory keeps the name, giving x/y/a.txt.
		File copy = AndroidUtil.copyFile(src, new File(root, "x/y"));
		assertEquals("data", new String(Files.readAllBytes(copy.toPath())));
		File renamed = AndroidUtil.renameFile(copy, "b.txt");
		assertTrue(renamed.exists() && !copy.exists());
		// Moving into x keeps the name: x/b.txt.
		File moved = AndroidUtil.moveFile(renamed, new File(root, "x"));
		assertEquals(new File(root, "x/b.txt"), moved);
		assertTrue(moved.exists());
		// x still holds the empty y and b.txt, so this deletion must remove a non-empty tree.
		assertTrue(AndroidUtil.deleteFileVA(new File(root, "x")));
		assertFalse(new File(root, "x").exists());
		assertTrue(AndroidUtil.deleteFileVB(src));
		// The second delete finds nothing and returns false.
		assertFalse(AndroidUtil.deleteFileVB(src));
	}

	@Test
	public void deleteFilesTaskReportsTheCount() throws Exception {
		File dir = new File(app.getCacheDir(), "del");
		ArrayList<File> files = new ArrayList<>(Arrays.asList(write(dir, "1", "a"), write(dir, "sub/2", "b")));
		final int[] deleted = {-1};
		new DeleteFilesTask(n -> deleted[0] = n).execute(files);
		// Two files, one in a subdirectory, give a count of 2.
		LibraryNetTest.await(() -> deleted[0] >= 0);
		assertEquals(2, deleted[0]);
		assertFalse(files.get(1).exists());
		new DeleteFilesTask(n -> deleted[0] = n).execute(files);
		// The files are already gone, and the slot still reads 2 until the second callback reports
		// 0.
		LibraryNetTest.await(() -> deleted[0] == 0);
	}

	@Test
	public void fileInfo() {
		assertEquals("b.txt", AndroidUtil.getFileNameByAbsolutePath("/a/b.txt"));
		// 1536/1024 = 1.50KB; sizes under 1024 stay in bytes, so 512 gives "512B".
		assertEquals("1.50KB", AndroidUtil.getSizeString(1536));
		assertEquals("512B", AndroidUtil.getSizeString(512));
		File jpg = new File("/p/photo.jpg");
		assertEquals("jpg", AndroidUtil.getFileExtension(jpg));
		assertEquals("image", AndroidUtil.getMimeTypeCategory(jpg));
		assertTrue(AndroidUtil.isImageFile(jpg));
		assertTrue(AndroidUtil.isVideoFile(new File("clip.mp4")));
		assertTrue(AndroidUtil.isAudioFile(new File("song.mp3")));
		assertEquals("*/*", AndroidUtil.getMimeType("zzz"));
		ArrayList<File> images = new ArrayList<>(Arrays.asList(jpg, new File("b.png")));
		// jpg and png differ in MIME type but share the "image" category.
		assertFalse(AndroidUtil.isAllSameMimeType(images));
		assertTrue(AndroidUtil.isAllSameMimeTypeCategory(images));
	}

	@Test
	public void streamsAndBytes() throws Exception {
		// A newline follows every line, including a last line that had none: "a\nb" gives
		// "a\nb\n".
		assertEquals("a\nb\n", AndroidUtil.streamToSring(new ByteArrayInputStream("a\nb".getBytes())));
		File f = write(app.getCacheDir(), "s.bin", "xyz");
		assertArrayEquals("xyz".getBytes(), AndroidUtil.getByteArrayFromFile(app, f));
		assertArrayEquals("xyz".getBytes(), AndroidUtil.getByteArrayFromUri(app, Uri.fromFile(f)));
		byte[] png = AndroidUtil.getByteArrayFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// A PNG starts with 0x89 then 'P', so these two bytes show the bitmap was encoded as PNG.
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);
	}

	@Test
	public void applicationAndPublicPaths() throws Exception {
		String files = app.getExternalFilesDir(null).getPath();
		// The name is a four-digit group and five two-digit groups joined by underscores; the call
		// also creates the "notes" folder.
		assertTrue(AndroidUtil.getApplicationFileName(app, "notes", "txt", null)
				.matches(files + "/notes/\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.txt"));
		assertTrue(new File(files, "notes").isDirectory());
		String cache = AndroidUtil.getApplicationCacheDir(app);
		assertEquals(cache + "/report.pdf", AndroidUtil.getApplicationCacheName(app, "report", "pdf"));
		// A null name is replaced by a generated name of digits and underscores.
		assertTrue(AndroidUtil.getApplicationCacheName(app, null, "pdf").matches(cache + "/[\\d_]+\\.pdf"));
		String pictures = AndroidUtil.getPublicFileDir(Environment.DIRECTORY_PICTURES);
		assertTrue(AndroidUtil.getPublicFileName("jpg", "Holiday", Environment.DIRECTORY_PICTURES)
				.matches(pictures + "/Holiday/[\\d_]+\\.jpg"));

		File audio = AndroidUtil.getRecorderAudioFile(app, true);
		// true selects the application cache and false the public Movies directory, as the next
		// check shows.
		assertEquals(cache + "/audio/recorder.3gp", audio.getPath());
		assertEquals(AndroidUtil.getPublicFileDir(Environment.DIRECTORY_MOVIES) + "/camera.3gp",
				AndroidUtil.getCameraVideoFile(app, false).getPath());
		File image = AndroidUtil.getCameraImageFile(app, true);
		write(image.getParentFile(), image.getName(), "old");
		// Asking again for the camera image removes the file already at that path.
		assertFalse(AndroidUtil.getCameraImageFile(app, true).exists());

		write(new File(cache), "junk", "x");
		AndroidUtil.clearApplicationCacheDir(app);
		assertFalse(new File(cache, "junk").exists());
	}

	@Test
	public void digests() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidUtil.getMD5String("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AndroidUtil.getSHA1String("abc"));
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, AndroidUtil.convertHexStringToByteArray("0aff"));
		assertEquals("0aff", AndroidUtil.convertByteArrayToHexString(new byte[] {0x0a, (byte) 0xff}));
		File f = write(app.getCacheDir(), "d.txt", "abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidUtil.getFileMD5String(f.getPath()));
		// 0x352441c2 is the CRC32 of "abc".
		assertEquals(0x352441c2L, AndroidUtil.getFileCRC32(f.getPath()));
	}

	@Test
	public void obbCopyAndCheck() throws Exception {
		// The app ships no OBB asset, so the copy reports failure; mounting needs the device's
		// storage service, which this host lacks, so the test ends at the file check.
		final Boolean[] copied = new Boolean[1];
		AndroidUtil.copyAssetObbToFileObb(app, 3, ok -> copied[0] = ok);
		LibraryNetTest.await(() -> copied[0] != null);
		assertFalse(copied[0]);
		assertFalse(AndroidUtil.isFileObbExist(app, 3));
		write(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()),
				"main.3." + app.getPackageName() + ".obb", "obb");
		assertTrue(AndroidUtil.isFileObbExist(app, 3));
	}
}
