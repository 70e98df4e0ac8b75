/*
 * Drives AndroidUtil and GCMUtil against Robolectric's shadowed system services, then reads each
 * shadow's recorded state to check the call's effect. All tests start from the shared application
 * context. Tests that need a window, a focused view or started activities build a fresh resumed
 * Activity through activity(). Media tests install a ShadowMediaPlayer info provider before any
 * player is created, so that every source has a 1000 ms duration. The GCM test checks
 * registration, unregistration and delivery in that order, because each step needs the state left
 * by the one before.
 */
package au.com.jalvonex.androidcommonlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import au.com.jalvonex.androidcommonlibrary.gcm.GCMUtil;
import au.com.jalvonex.androidcommonlibrary.ui.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.UUID;

/** J6, J7, J14-J19, J23-J26, J34: the device-facing jobs of AndroidUtil and GCMUtil. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDeviceTest {
	/**
	 * Robolectric's application for the current test, shared by every step of that test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() takes the activity through create, start and resume, so it can host views and record
	 * the activities it starts.
	 */
	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void notificationsShowProgressAndHide() {
		// The "from" extra lets the check at the end of this block confirm that the content intent
		// wraps this exact intent.
		Intent open = new Intent(app, Activity.class).putExtra("from", "x");
		// The assertions below show which options took effect: the default sound only, and an
		// ongoing flag.
		AndroidUtil.showNotification(app, "Incoming Call", "You have an incoming call", "Ticker",
				android.R.drawable.stat_sys_warning, 1, open, true, true, true, false);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Incoming Call", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("You have an incoming call", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", n.tickerText.toString());
		assertEquals(NotificationUtil.CHANNEL_ID, n.getChannelId());
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("x", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("from"));

		// Traced: 1536 of 4096 bytes. The progress extra holds the raw 1536, and the info text
		// shows 1536/1024 = 1.50KB over 4096/1024 = 4.00KB, to two decimals.
		AndroidUtil.showDownloadProgressNotification(app, "Download", "data", android.R.drawable.stat_sys_download, 2, null, 4096, 1536);
		Notification p = shadowOf(nm).getNotification(2);
		assertEquals(1536, p.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("1.50KB/4.00KB", p.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());

		// Only id 1 is hidden, so the progress notification (id 2) is the one left.
		AndroidUtil.hideNotification(app, 1);
		assertNull(shadowOf(nm).getNotification(1));
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void keyboardShowsAndHides() {
		Activity activity = activity();
		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		edit.requestFocus();
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		// The field is attached and focused before the keyboard is asked for it.
		AndroidUtil.showKeyboard(activity, edit, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		AndroidUtil.hideKeyboard(activity, edit, 0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void vibratesAndRecordsAndPlaysAudio() throws Exception {
		AndroidUtil.vibrate(app, 250);
		assertEquals(250, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		// Recording goes to cache + "/audio/recorder.3gp", the same file LibraryFilesTest gets
		// from getRecorderAudioFile(app, true).
		MediaRecorder recorder = AndroidUtil.startRecordingAudio(app, 5000, 0);
		ShadowMediaRecorder rec = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		assertEquals(5000, rec.getMaxDuration());
		assertTrue(rec.getOutputPath().endsWith("/audio/recorder.3gp"));
		// Stopping ends in RELEASED, not just stopped, so the recorder cannot be reused.
		AndroidUtil.stopRecordingAudio(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());

		File audio = new File(app.getCacheDir(), "a.3gp");
		// An empty file is enough, because the shadow player takes its media info from the
		// provider and never reads the bytes.
		new FileOutputStream(audio).close();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer player = AndroidUtil.startPlayingAudio(audio);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		AndroidUtil.pausePlayingAudio(player);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		AndroidUtil.resumePlayingAudio(player);
		assertTrue(player.isPlaying());
		AndroidUtil.stopPlayingAudio(player);
		// END means the player was released, not merely stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void playsSoundInRaw() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final MediaPlayer[] created = new MediaPlayer[1];
		// playSoundInRaw returns no player, so the create listener captures the one it builds.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		// A ringtone plays only while its stream is audible.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// A drawable id serves as the raw resource here; the check below only needs its id inside
		// the android.resource URI.
		AndroidUtil.playSoundInRaw(app, R.drawable.ic_navigation_drawer);
		// Playback starts only after the main looper runs its pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(created[0].isPlaying());
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.drawable.ic_navigation_drawer,
				shadowOf(created[0]).getSourceUri().toString());
	}

	@Test
	public void imagesScale() throws Exception {
		Picture picture = new Picture();
		picture.beginRecording(30, 20);
		picture.endRecording();
		assertEquals(30, AndroidUtil.pictureToBitmap(picture).getWidth());
		// A ColorDrawable has no intrinsic size, and the bitmap made from it is 1 pixel wide.
		assertEquals(1, AndroidUtil.drawableToBitmap(new ColorDrawable(0xFF00FF00)).getWidth());

		File png = new File(app.getCacheDir(), "i.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.fromFile(png);
		// Traced from the 200x100 source: a max width of 50 keeps the 2:1 ratio, giving 50x25.
		Bitmap b = AndroidUtil.getMaxWidthBitmap(app, uri, 50);
		assertEquals(50 + "x" + 25, b.getWidth() + "x" + b.getHeight());
		// The longer side is capped at 40, giving 40x20.
		b = AndroidUtil.getMaxBorderLengthBitmap(app, uri, 40);
		assertEquals(40 + "x" + 20, b.getWidth() + "x" + b.getHeight());
		// An exact width scales up as well as down: 400x200.
		b = AndroidUtil.getExactWidthBitmap(app, uri, 400);
		assertEquals(400 + "x" + 200, b.getWidth() + "x" + b.getHeight());
		// An exact border length gives a square 64x64, whatever the source's ratio.
		b = AndroidUtil.getExactBorderLengthBitmap(app, uri, 64);
		assertEquals(64 + "x" + 64, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void videoGoesToTheGallery() throws Exception {
		File video = new File(app.getCacheDir(), "v.3gp");
		Files.write(video.toPath(), new byte[] {1, 2, 3});
		// Three known bytes let the check below confirm that the gallery entry points at the same
		// content.
		Uri uri = AndroidUtil.addVideoToGallery(app, video, "Clip");
		try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Video.Media.TITLE}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Clip", c.getString(0));
		}
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(AndroidUtil.getRealVideoPath(app, uri)).toPath()));
		// No frame can be taken from these bytes.
		assertNull(AndroidUtil.getVideoThumbnail(video));
	}

	@Test
	public void deviceIdentity() {
		// The result is the name-based UUID of the key's bytes, so the same key always yields the
		// same id.
		assertEquals(UUID.nameUUIDFromBytes("key".getBytes()).toString(), AndroidUtil.getUUID("key"));
		assertTrue(AndroidUtil.isPackageInstalled(app, app.getPackageName()));
		assertFalse(AndroidUtil.isPackageInstalled(app, "com.example.none"));
		// getAndroidID reads the value stored through Settings.Secure.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("abc123", AndroidUtil.getAndroidID(app));
		assertTrue(AndroidUtil.getActivityMemory(app) > 0);
	}

	@Test
	public void opensAndShares() {
		Activity activity = activity();
		AndroidUtil.openURLInBrowser(activity, "http://example.com/");
		// The browser intent carries the URL as its data.
		assertEquals("http://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
		AndroidUtil.shareText(activity, "Subject", "Body");
		// shareText starts a chooser; the send intent sits inside it under EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));

		// 30 s, low quality (1 in the library's terms, 0 for the camera), 2 MB.
		AndroidUtil.openCameraForVideo(activity, 9, 30, 1, 2);
		org.robolectric.shadows.ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9, video.requestCode);
		assertEquals(0, video.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		assertEquals(30, video.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
		// The size limit is given in MB and passed in bytes: 2 * 1024 * 1024 = 2097152.
		assertEquals(2 * 1024 * 1024, video.intent.getIntExtra(MediaStore.EXTRA_SIZE_LIMIT, -1));

		AndroidUtil.showGPSSettings(app);
		Intent gps = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getAction());
		// The activity is started from the application context, not an Activity, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((gps.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void nfcPushAndDispatch() {
		// Hardware, system feature and enabled state are each set, as both checks below need them.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Activity activity = activity();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		shadowOf(adapter).setEnabled(true);
		assertTrue(AndroidUtil.isNFCEligible(activity) && AndroidUtil.isNFCEnabled(activity));
		// Android Beam is gone from SDK 34 on: the push is accepted and does nothing on this host.
		AndroidUtil.broadcastNFCWithUri(activity, "http://example.com/a");
		AndroidUtil.prepareNFCFDS(activity);
		AndroidUtil.enableNFCFDS(activity);
		// The shadow records which activity enabled or disabled foreground dispatch.
		assertEquals(activity, shadowOf(adapter).getEnabledActivity());
		AndroidUtil.disableNFCFDS(activity);
		assertEquals(activity, shadowOf(adapter).getDisabledActivity());
	}

	@Test
	public void gcmRegistersStoresAndReceives() throws Exception {
		// Slot 0 holds the registration id and slot 1 the unregister result as text; both stay
		// null until their callback runs, which is what each await checks.
		final String[] done = new String[2];
		GCMUtil.GCMUtilCallbacks callbacks = new GCMUtil.GCMUtilCallbacks() {
			public void doneRegister(String senderId, String registrationId) {
				done[0] = registrationId;
			}

			public void doneUnregister(boolean isUnregistered) {
				done[1] = String.valueOf(isUnregistered);
			}
		};
		// No id is stored before registering.
		assertEquals("", GCMUtil.getRegistrationId(app));
		GCMUtil.register(app, callbacks, "1234");
		au.com.jalvonex.androidcommonlibrary.net.LibraryNetTest.await(() -> done[0] != null);
		assertFalse(done[0].isEmpty());
		// Registering also stores the id, so getRegistrationId returns what the callback received.
		assertEquals(done[0], GCMUtil.getRegistrationId(app));
		GCMUtil.unregister(app, callbacks);
		au.com.jalvonex.androidcommonlibrary.net.LibraryNetTest.await(() -> done[1] != null);
		assertEquals("true", done[1]);

		// The broadcast has the shape of a pushed message: the RECEIVE action with the app's
		// package as both category and target package.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("message", "hello"), null);
		// Idling the main looper lets the receiver run before its log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("GCMReceiver").get(0).msg.contains("hello"));
	}
}
