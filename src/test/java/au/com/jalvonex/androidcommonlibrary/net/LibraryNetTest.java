/*
 * Checks the library's network helpers against a real HTTP server on the loopback address, started
 * before each test and stopped after. At /file.bin the server sends a 100 KB byte pattern. At
 * /echo it records each request's method and body in posted, then answers 201 with method, query
 * and body joined by colons. The helpers work off the test thread and report through callbacks or
 * broadcasts. Each test therefore starts a request and waits in await, which also runs the main
 * looper where those callbacks arrive.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** J8-J12: network state, GET, POST, download task and download service against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryNetTest {
	private HttpServer server;
	private String base;
	/**
	 * 100 * 1024 = 102400 bytes.
	 */
	private final byte[] payload = new byte[100 * 1024];
	private final List<String> posted = new ArrayList<>();
	private Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < payload.length; i++) {
			// Each byte is i * 31 truncated, so the content varies along the file and a dropped or
			// reordered chunk changes it.
			payload[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", ex -> {
			ex.sendResponseHeaders(200, payload.length);
			ex.getResponseBody().write(payload);
			ex.close();
		});
		// The body is read before responding, and the response joins method, query and body, so a
		// GET with query a=1 yields "GET:a=1:".
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			posted.add(ex.getRequestMethod() + " " + body);
			byte[] out = (ex.getRequestMethod() + ":" + ex.getRequestURI().getQuery() + ":" + body).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(201, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 1000 times with 10 ms sleeps, about ten seconds in all, idling the main looper
	 * each round so callbacks posted there run. The final assertion fails with "timed out" if the
	 * condition never held.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/**
	 * Folds the request code and the HTTP status into one number, requestCode * 1000 +
	 * responseCode, so request 3 answered with 201 gives 3201.
	 */
	static class Result implements NetUtil.NetUtilCallbacks {
		int code = -1;
		String body;

		public void progressNetRequest(int requestCode, int total, int progress) {}

		public void doneNetRequest(int requestCode, int responseCode, String response) {
			code = requestCode * 1000 + responseCode;
			body = response;
		}
	}

	@Test
	public void networkStateAndIp() {
		assertTrue(AndroidUtil.isNetworkAvailable(app));
		// The int's lowest byte is the first octet: 0x0A01A8C0 splits into C0, A8, 01, 0A, that is
		// 192, 168, 1, 10.
		assertEquals("192.168.1.10", AndroidUtil.convertIntIPToStringIP(0x0A01A8C0));
	}

	@Test
	public void getAndPostReachTheServer() throws Exception {
		Result get = new Result();
		AndroidUtil.doGet(get, 3, base + "/echo?a=1");
		await(() -> get.body != null);
		assertEquals(3201, get.code);
		// The expected body has the empty request body followed by a newline.
		assertEquals("GET:a=1:\n", get.body);

		Result post = new Result();
		AndroidUtil.doPost(post, 4, base + "/echo", Arrays.asList(new BasicNameValuePair("name", "Ann B"), new BasicNameValuePair("n", "1")));
		await(() -> post.body != null);
		assertEquals(4201, post.code);
		// Index 1 because the GET was recorded first. Form fields are URL-encoded, so the space in
		// "Ann B" becomes a plus.
		assertEquals("POST name=Ann+B&n=1", posted.get(1));

		Result failed = new Result();
		// No context covers /missing, so the JDK server answers 404. The callback gets 5 * 1000 +
		// 404 = 5404 and an empty body.
		AndroidUtil.doGet(failed, 5, base + "/missing");
		await(() -> failed.body != null);
		assertEquals(5404, failed.code);
		assertEquals("", failed.body);
	}

	@Test
	public void downloadTaskWritesTheFile() throws Exception {
		File dest = new File(app.getCacheDir(), "task.bin");
		final int[] progress = new int[2];
		// A Boolean holder, so null means "not finished yet", and the lambda passed to await can
		// read it.
		final Boolean[] done = new Boolean[1];
		AndroidUtil.doDownload(new DownloadTask.Callbacks() {
			public void onDownloadProgress(int requestCode, int max, int p) {
				progress[0] = max;
				progress[1] = p;
			}

			public void onDownloadCompleted(int requestCode, boolean result) {
				done[0] = result;
			}
		}, 1, base + "/file.bin", dest.getPath());
		await(() -> done[0] != null);
		assertTrue(done[0]);
		// The last progress report must give the full length both as the maximum and as the
		// progress.
		assertArrayEquals(new int[] {payload.length, payload.length}, progress);
		assertArrayEquals(payload, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void downloadServiceFetchesAndBroadcasts() throws Exception {
		final List<String> events = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.BROADCAST_COMPLETE);
		filter.addAction(DownloadService.BROADCAST_DUMMY);
		filter.addCategory(app.getPackageName());
		app.registerReceiver(new DownloadBaseReceiver() {
			@Override
			public void handleComplete(Context c, int id, String idString, String remote, String local, DownloadService.Result result) {
				events.add("complete " + id + " " + idString + " " + result + " " + new File(local).length());
			}

			@Override
			public void handleDummy(Context c, int id, String idString, String data) {
				events.add("dummy " + id + " " + data);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);

		File dest = new File(app.getCacheDir(), "service.bin");
		// The start request is only recorded. The test then builds the service from that intent
		// and runs one start command by hand.
		AndroidUtil.doDownloadService(app, 7, base + "/file.bin", dest.getPath(), "Data file", "100 KB");
		Intent started = shadowOf(app).getNextStartedService();
		// The service must be declared in the manifest, or resolveService finds nothing.
		assertNotNull(app.getPackageManager().resolveService(started, 0));
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		await(() -> events.size() == 1);
		// idString is the "Data file" label passed in, the result is OK, and the written file is
		// as long as the payload.
		assertEquals("complete 7 Data file OK " + payload.length, events.get(0));

		// Robolectric hands receivers the service's one Intent object (a device copies each
		// broadcast), so only COMPLETE and DUMMY are listened to. With the file's MD5 the second
		// request finds it already there.
		events.clear();
		// No labels are passed, so idString comes back null.
		AndroidUtil.doMultiDownloadService(app, 8, Arrays.asList(base + "/file.bin"), Arrays.asList(dest.getPath()), null, null);
		Intent again = shadowOf(app).getNextStartedService();
		// The MD5 of the file already on disk is added to the intent, and with it the service
		// reports ALREADY_THERE.
		again.putExtra(DownloadService.CHECKSUM, AndroidUtil.getFileMD5String(dest.getPath()));
		Robolectric.buildService(DownloadService.class, again).create().startCommand(0, 2);
		await(() -> events.size() == 1);
		assertEquals("complete 8 null ALREADY_THERE " + payload.length, events.get(0));

		events.clear();
		// The dummy text is expected to reach handleDummy unchanged through the service.
		AndroidUtil.doDownloadServiceDummy(app, 9, base, "echo me");
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
		await(() -> events.size() == 1);
		assertEquals("dummy 9 echo me", events.get(0));
	}
}
