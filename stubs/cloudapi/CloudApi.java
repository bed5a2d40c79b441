// Stand-in for the camera cloud's web API that com.telberen.client.TelberenClient calls (not
// served): alarm plans per device channel and child users, on 127.0.0.1 (start(0): a free port;
// Business reaches it through System property cloud.host=127.0.0.1:<port>).
//
// A call is "POST /<api path>" (e.g. /civil/device/GetAlarmPlanConfig) with a JSON body, a Date
// header (RFC 1123) and "Authorization: HS <user>:<sig>", sig = md5hex(METHOD \n URI \n Date \n
// body \n md5hex(password)) for an account of the cloud data (System property cloud.data, default
// stubs/cloud/cloud.json). A wrong user or sig gets 401; a Date more than 300 s from this server's
// clock gets 412 with this server's Date, so the client can sign again. The clock runs System
// property cloudapi.clockSkew seconds off the machine's (default 0). Every other answer is 200
// with {"code":..,"desc":..,"data":{..}}: 1000 OK, 1001 bad parameter, 2001 no such device or
// channel, 3001 user exists. Devices and channels come from the cloud data; whether a device is
// bound to the caller is kept by the Business stand-in, which checks it before calling.
package cloudapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudApi {
	static final int OK = 1000, BAD_PARAMETER = 1001, NO_DEVICE = 2001, USER_EXISTS = 3001;
	static final long MAX_CLOCK_DIFF_MS = 300_000;
	static final String DAYS = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";

	private final Map<String, String> accounts = new LinkedHashMap<>(); // user -> password
	private final Map<String, List<String>> channels = new LinkedHashMap<>(); // SN -> channel indexes
	private final Map<String, JSONArray> plans = new LinkedHashMap<>(); // "SN/channel" -> rules
	private final Map<String, JSONObject> childUsers = new LinkedHashMap<>(); // username -> user
	private final long skewMs = Long.getLong("cloudapi.clockSkew", 0) * 1000;
	private ServerSocket server;

	/** Reads the cloud data and serves on 127.0.0.1:port (0 = a free port). */
	public static CloudApi start(int port) throws Exception {
		CloudApi api = new CloudApi();
		String path = System.getProperty("cloud.data", "stubs/cloud/cloud.json");
		JSONObject root = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		JSONArray a = root.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++)
			api.accounts.put(a.getJSONObject(i).getString("user"), a.getJSONObject(i).getString("password"));
		JSONArray d = root.getJSONArray("devices");
		for (int i = 0; i < d.length(); i++) {
			List<String> idx = new ArrayList<>();
			JSONArray c = d.getJSONObject(i).optJSONArray("channels");
			for (int j = 0; c != null && j < c.length(); j++)
				idx.add(String.valueOf(c.getJSONObject(j).optInt("index", j)));
			api.channels.put(d.getJSONObject(i).getString("sn").toUpperCase(), idx);
		}
		api.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(api::serve, "CloudApi");
		t.setDaemon(true);
		t.start();
		log("on 127.0.0.1:" + api.port() + ", " + api.accounts.size() + " account(s), " + api.channels.size() + " device(s)");
		return api;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** The stored rules of a channel, as JSON text. */
	public synchronized String rules(String sn, String channelId) {
		JSONArray r = plans.get(sn.toUpperCase() + "/" + channelId);
		return r == null ? "[]" : r.toString();
	}

	private static void log(String s) {
		System.out.println("[CloudApi] " + s);
	}

	private static SimpleDateFormat rfc1123() {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	static String md5hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				exchange(s.getInputStream(), s.getOutputStream());
			} catch (Exception e) {
				if (!server.isClosed())
					log("connection: " + e);
			}
		}
	}

	/** One HTTP/1.1 request and its answer; the connection closes after it. */
	private void exchange(InputStream in, OutputStream out) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int c, n = 0; n < 4 && (c = in.read()) >= 0; head.write(c))
			n = (c == '\r' || c == '\n') ? n + 1 : 0;
		String[] lines = head.toString("ISO-8859-1").split("\r\n");
		String[] first = lines[0].split(" ");
		Map<String, String> headers = new LinkedHashMap<>();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0)
				headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(headers.get("expect")))
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
		for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; off += n);
		String text = new String(body, StandardCharsets.UTF_8);

		int status = 200;
		String reply = "";
		String why = check(first[0], first[1], headers, text);
		if (why != null) {
			status = why.startsWith("date") ? 412 : 401;
			log(first[0] + " " + first[1] + " -> " + status + " " + why);
		} else {
			JSONObject env;
			try {
				env = call(first[1], headers.get("authorization").substring(3).split(":")[0],
						text.isEmpty() ? new JSONObject() : new JSONObject(text));
			} catch (Exception e) {
				env = envelope(BAD_PARAMETER, "bad request: " + e.getMessage(), null);
			}
			if (env == null) {
				status = 404;
				log(first[0] + " " + first[1] + " -> 404");
			} else {
				reply = env.toString();
				log(first[0] + " " + first[1] + " " + text + " -> " + reply);
			}
		}
		byte[] r = reply.getBytes(StandardCharsets.UTF_8);
		String reason = status == 200 ? "OK" : status == 401 ? "Unauthorized" : status == 412 ? "Precondition Failed" : "Not Found";
		out.write(("HTTP/1.1 " + status + " " + reason + "\r\nDate: " + rfc1123().format(new Date(System.currentTimeMillis() + skewMs))
				+ "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + r.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(r);
		out.flush();
	}

	/** Null when the signature and date hold, else why not ("date ..." for the date). */
	private String check(String method, String uri, Map<String, String> headers, String body) {
		String auth = headers.get("authorization"), date = headers.get("date");
		if (auth == null || !auth.startsWith("HS ") || auth.indexOf(':') < 0)
			return "no HS authorization";
		String user = auth.substring(3, auth.lastIndexOf(':'));
		String password = accounts.get(user);
		if (password == null)
			return "no account " + user;
		if (date == null)
			return "date missing";
		String sig = md5hex(method + "\n" + uri + "\n" + date + "\n" + body + "\n" + md5hex(password));
		if (!sig.equals(auth.substring(auth.lastIndexOf(':') + 1)))
			return "bad signature";
		try {
			long diff = rfc1123().parse(date).getTime() - (System.currentTimeMillis() + skewMs);
			return Math.abs(diff) > MAX_CLOCK_DIFF_MS ? "date " + date + " is " + diff / 1000 + " s off" : null;
		} catch (java.text.ParseException e) {
			return "date unreadable: " + date;
		}
	}

	private static JSONObject envelope(int code, String desc, JSONObject data) {
		try {
			return new JSONObject().put("code", code).put("desc", desc).put("data", data == null ? new JSONObject() : data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer of API uri for user, or null for an unknown API. */
	private synchronized JSONObject call(String uri, String user, JSONObject in) throws Exception {
		switch (uri) {
		case "/civil/device/GetAlarmPlanConfig": {
			String sn = in.getString("deviceId").toUpperCase(), ch = in.getString("channelId");
			if (!channels.containsKey(sn) || !channels.get(sn).contains(ch))
				return envelope(NO_DEVICE, "no channel " + ch + " on device " + sn, null);
			JSONArray rules = plans.get(sn + "/" + ch);
			JSONObject channel = new JSONObject().put("channelId", ch).put("rules", rules == null ? new JSONArray() : rules);
			return envelope(OK, "OK", new JSONObject().put("channels", new JSONArray().put(channel)));
		}
		case "/civil/device/SetAlarmPlanConfig": {
			String sn = in.getString("deviceId").toUpperCase();
			JSONArray list = in.getJSONArray("channels");
			for (int i = 0; i < list.length(); i++) { // all are checked before any is kept
				JSONObject c = list.getJSONObject(i);
				if (!channels.containsKey(sn) || !channels.get(sn).contains(c.getString("channelId")))
					return envelope(NO_DEVICE, "no channel " + c.getString("channelId") + " on device " + sn, null);
				JSONArray rules = c.optJSONArray("rules");
				for (int j = 0; rules != null && j < rules.length(); j++) {
					String bad = badRule(rules.getJSONObject(j));
					if (bad != null)
						return envelope(BAD_PARAMETER, "rule " + j + ": " + bad, null);
				}
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				plans.put(sn + "/" + c.getString("channelId"), c.optJSONArray("rules") == null ? new JSONArray() : c.getJSONArray("rules"));
			}
			return envelope(OK, "OK", null);
		}
		case "/civil/user/AddChildUser": {
			JSONArray list = in.getJSONArray("childUsers");
			for (int i = 0; i < list.length(); i++) {
				JSONObject u = list.getJSONObject(i);
				String name = u.optString("username", "");
				if (name.isEmpty() || u.optString("password", "").isEmpty())
					return envelope(BAD_PARAMETER, "username and password are required", null);
				if (accounts.containsKey(name) || childUsers.containsKey(name))
					return envelope(USER_EXISTS, "user " + name + " exists", null);
			}
			for (int i = 0; i < list.length(); i++)
				childUsers.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i).put("parent", user));
			return envelope(OK, "OK", null);
		}
		default:
			return null;
		}
	}

	/** Why a rule is malformed, or null: times "HH:mm:ss", period once/everyday/workday or day names. */
	private static String badRule(JSONObject r) {
		for (String k : new String[] { "beginTime", "endTime" })
			if (!r.optString(k, "").matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d"))
				return k + " \"" + r.optString(k, "") + "\"";
		if (!(r.opt("enable") instanceof Boolean))
			return "enable missing";
		String period = r.optString("period", "");
		if (period.equals("once") || period.equals("everyday") || period.equals("workday"))
			return null;
		List<String> seen = new ArrayList<>();
		for (String day : period.split(",", -1)) {
			if (!Arrays.asList(DAYS.split(",")).contains(day) || seen.contains(day))
				return "period \"" + period + "\"";
			seen.add(day);
		}
		return null;
	}
}
