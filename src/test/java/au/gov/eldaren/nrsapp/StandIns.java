package au.gov.eldaren.nrsapp;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper for the stand-in hosts that stubs/hosts runs: reads what the web service and the
 * operator stand-ins recorded, waits for a record, drives the operator and sets the video relay
 * files. Records written before this test JVM started (or before {@link #mark()}) are left out.
 */
public final class StandIns {

	public static final String WEB_SERVICE = "webservice.jsonl";
	public static final String OPERATOR = "operator.jsonl";
	/** The operator the stand-in's settings name for every relay call. */
	public static final String OPERATOR_JID = "operator@chat.relay.example/relay";

	private static final long TIMEOUT_MS = 15000;
	/** Records older than this (ms) are left out; the lines of each file an await already returned. */
	private static long since = ManagementFactory.getRuntimeMXBean().getStartTime();
	private static final Map<String, Set<Integer>> taken = new HashMap<>();

	private StandIns() {
	}

	/** The run directory of the stand-ins that run (named in /tmp/nrs-stand-ins by stubs/hosts). */
	public static Path runDir() {
		try {
			Path pointer = Paths.get("/tmp/nrs-stand-ins");
			if (Files.exists(pointer)) {
				Path dir = Paths.get(new String(Files.readAllBytes(pointer), StandardCharsets.UTF_8).trim());
				if (Files.isDirectory(dir))
					return dir;
			}
		} catch (IOException e) {
			// fall back to this checkout's run dir
		}
		return Paths.get("stubs", "run").toAbsolutePath();
	}

	public static List<JSONObject> webServiceRecords() {
		return records(WEB_SERVICE);
	}

	public static List<JSONObject> operatorRecords() {
		return records(OPERATOR);
	}

	/** Waits for a web service record (not returned before) whose JSON text holds the given text. */
	public static JSONObject awaitWebService(String text) {
		return await(WEB_SERVICE, text);
	}

	/** Waits for an operator record (not returned before) whose JSON text holds the given text. */
	public static JSONObject awaitOperator(String text) {
		return await(OPERATOR, text);
	}

	/** Leaves every record so far out of later reads and waits (e.g. at the start of a test). */
	public static synchronized void mark() {
		since = System.currentTimeMillis();
	}

	/** The operator sends a chat message; a null or empty JID means the last caller. */
	public static String operatorSend(String to, String body) {
		return operator("send", to, body);
	}

	/** The operator asks for the caller's location with "(:map)". */
	public static String operatorMap(String to) {
		return operator("map", to, null);
	}

	/** The operator ends the call with a message holding a hangup element. */
	public static String operatorHangup(String to) {
		return operator("hangup", to, null);
	}

	/** The operator sends a "composing" chat state. */
	public static String operatorTyping(String to) {
		return operator("typing", to, null);
	}

	/** Replaces the video relay hours and availability files that the web service serves. */
	public static void setVrsFiles(String configJson, String availabilityJson) throws IOException {
		Path dir = runDir().resolve("vrsconfig");
		Files.createDirectories(dir);
		Files.write(dir.resolve("config.json"), configJson.getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("vrs-availability.json"), availabilityJson.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts back the default video relay files from stubs/webservice. */
	public static void resetVrsFiles() throws IOException {
		Path dir = runDir().resolve("vrsconfig");
		Files.createDirectories(dir);
		for (String name : new String[] {"config.json", "vrs-availability.json"})
			Files.copy(Paths.get("stubs", "webservice", name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String operator(String command, String to, String body) {
		try {
			String query = "to=" + URLEncoder.encode(to == null ? "" : to, "UTF-8")
					+ (body == null ? "" : "&body=" + URLEncoder.encode(body, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7071/" + command + "?" + query)
					.openConnection();
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (code != 200)
				throw new AssertionError("operator stand-in refused " + command + ": " + answer);
			return answer;
		} catch (IOException e) {
			throw new AssertionError("operator stand-in not reachable (bash stubs/hosts start)", e);
		}
	}

	private static synchronized JSONObject await(String file, String text) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		Set<Integer> done = taken.computeIfAbsent(file, f -> new HashSet<Integer>());
		while (true) {
			List<String> lines = lines(file);
			for (int i = 0; i < lines.size(); i++) {
				JSONObject record = parse(lines.get(i));
				if (record != null && !done.contains(i) && lines.get(i).contains(text)) {
					done.add(i);
					return record;
				}
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no record holding \"" + text + "\" in " + file + ": " + records(file));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The records of a file since the cut-off. */
	private static List<JSONObject> records(String file) {
		List<JSONObject> list = new ArrayList<>();
		for (String line : lines(file)) {
			JSONObject record = parse(line);
			if (record != null)
				list.add(record);
		}
		return list;
	}

	/** A record, or null when it is older than the cut-off. */
	private static JSONObject parse(String line) {
		try {
			JSONObject record = new JSONObject(line);
			return record.optLong("time") >= since ? record : null;
		} catch (JSONException e) {
			throw new AssertionError("bad record " + line, e);
		}
	}

	/** The complete lines of a record file. */
	private static List<String> lines(String file) {
		List<String> list = new ArrayList<>();
		Path path = runDir().resolve(file);
		if (!Files.exists(path))
			return list;
		try {
			String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n", -1))
				list.add(line);
			list.remove(list.size() - 1);
		} catch (IOException e) {
			throw new AssertionError("cannot read " + path, e);
		}
		return list;
	}
}
