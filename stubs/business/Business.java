// Stand-in for the camera maker's cloud SDK (not served): a sign-in service and a server that
// commands cameras, holding a small cloud read from a JSON file (System property "cloud.data",
// default stubs/cloud/cloud.json; format in stubs/cloud/README.md). Its state (bindings, Wi-Fi,
// PTZ, talk) changes in memory only. Alarm plans and child users go on to the cloud API through
// com.telberen.client.TelberenClient, signed as the logged-in account, at the host that
// System property "cloud.host" names (default: the host given to login).
//
// Every call answers on a worker thread through the caller's Handler with
// obtainMessage(what, arg1, 0, obj): what 0 = done (result in obj), what -1 = refused (arg1 an
// ERR_* code below, or the API's or HTTP's code; obj a text), and for addChildUser what 1 = the
// user exists (the API answered code 3001).
package business;

import android.os.Handler;

import com.telberen.client.TelberenClient;
import com.telberen.client.api.civil.device.GetAlarmPlanConfig;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig;
import com.telberen.client.api.civil.user.AddChildUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Business {

	static final int ERR_NO_ACCOUNT = 1001;
	static final int ERR_PASSWORD = 1002;
	static final int ERR_NOT_LOGGED_IN = 1003;
	static final int ERR_NO_DEVICE = 1004;
	static final int ERR_BOUND_ELSEWHERE = 1005;
	static final int ERR_OFFLINE = 1006;
	static final int ERR_NO_CHANNEL = 1007;
	static final int ERR_NO_RECORD = 1008;
	static final int ERR_NO_NETWORK = 1009;
	static final int ERR_BUSY = 1010;
	static final int ERR_PARAM = 1011;
	static final int API_USER_EXISTS = 3001;
	private static final int API_TIMEOUT_MS = 10000;

	private static Business instance;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Business");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, String> accounts = new LinkedHashMap<String, String>(); // user -> password
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>(); // sn -> device
	private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>(); // uuid -> channel
	private final List<RecordInfo> records = new ArrayList<RecordInfo>();
	private String user, password, host;

	private static class Device {
		String sn, owner, wifi;
		boolean online;
		int encrypt;
		final List<String[]> networks = new ArrayList<String[]>(); // ssid, bssid, password
		final List<Channel> channels = new ArrayList<Channel>();
	}

	private static class Channel {
		Device device;
		ChannelInfo info;
		int pan, tilt; // degrees
		boolean talking;
	}

	/** Refusal of a call: becomes what -1 with arg1 = code. */
	private static class Refused extends Exception {
		final int code;

		Refused(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private interface Call {
		Object run() throws Refused;
	}

	public static synchronized Business getInstance() {
		if (instance == null) {
			instance = new Business();
			instance.load(System.getProperty("cloud.data", "stubs/cloud/cloud.json"));
		}
		return instance;
	}

	private static void log(String s) {
		System.out.println("[Business] " + s);
	}

	private void load(String path) {
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			JSONArray a = root.optJSONArray("accounts");
			for (int i = 0; a != null && i < a.length(); i++)
				accounts.put(a.getJSONObject(i).getString("user"), a.getJSONObject(i).getString("password"));
			JSONArray d = root.optJSONArray("devices");
			for (int i = 0; d != null && i < d.length(); i++) {
				JSONObject o = d.getJSONObject(i);
				Device dev = new Device();
				dev.sn = o.getString("sn").toUpperCase();
				dev.owner = o.optString("owner", "");
				dev.online = o.optBoolean("online", true);
				dev.encrypt = o.optInt("encrypt", 0);
				dev.wifi = o.optString("wifi", "");
				JSONArray n = o.optJSONArray("networks");
				for (int j = 0; n != null && j < n.length(); j++) {
					JSONObject w = n.getJSONObject(j);
					dev.networks.add(new String[] { w.getString("ssid"), w.getString("bssid"), w.optString("password", "") });
				}
				JSONArray c = o.optJSONArray("channels");
				for (int j = 0; c != null && j < c.length(); j++) {
					JSONObject co = c.getJSONObject(j);
					Channel ch = new Channel();
					ch.device = dev;
					int index = co.optInt("index", j);
					ch.info = new ChannelInfo(co.optString("uuid", dev.sn + "-" + index), co.optString("name", dev.sn + "-" + index),
							index, dev.sn, dev.encrypt);
					dev.channels.add(ch);
					channels.put(ch.info.getUuid(), ch);
				}
				devices.put(dev.sn, dev);
			}
			long now = System.currentTimeMillis();
			JSONArray r = root.optJSONArray("records");
			for (int i = 0; r != null && i < r.length(); i++) {
				JSONObject o = r.getJSONObject(i);
				RecordInfo.RecordType type = RecordInfo.RecordType.valueOf(o.optString("type", "PublicCloud"));
				records.add(new RecordInfo(o.getString("id"), o.optLong("recordId", 0), o.getString("channel"),
						time(o.get("begin"), now), time(o.get("end"), now), type));
			}
			Collections.sort(records, new Comparator<RecordInfo>() {
				@Override
				public int compare(RecordInfo x, RecordInfo y) {
					return Long.compare(x.getStartTime(), y.getStartTime());
				}
			});
			log("cloud " + path + ": " + accounts.size() + " account(s), " + devices.size() + " device(s), "
					+ channels.size() + " channel(s), " + records.size() + " record(s)");
		} catch (Exception e) {
			log("cannot read cloud " + new File(path).getAbsolutePath() + ": " + e);
		}
	}

	private static final Pattern RELATIVE = Pattern.compile("now(?:-(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?)?");

	/** Epoch ms from a number (ms), "yyyy-MM-dd HH:mm:ss" (local) or "now-1h30m" (at load). */
	private static long time(Object v, long now) throws Exception {
		if (v instanceof Number)
			return ((Number) v).longValue();
		Matcher m = RELATIVE.matcher(v.toString().trim());
		if (m.matches()) {
			long s = 0;
			for (int g = 1; g <= 3; g++)
				s = s * 60 + (m.group(g) == null ? 0 : Long.parseLong(m.group(g)));
			return now - s * 1000;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v.toString()).getTime();
	}

	/** Runs call on the worker and answers handler. */
	private void answer(final String what, final Handler handler, final Call call) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int w = 0, arg1 = 0;
				Object obj;
				try {
					obj = call.run();
					log(what + " -> ok" + (obj instanceof List ? ", " + ((List<?>) obj).size() + " item(s)" : obj != null ? ", " + obj : ""));
				} catch (Refused e) {
					w = e.code == API_USER_EXISTS ? 1 : -1;
					arg1 = e.code;
					obj = e.getMessage();
					log(what + " -> refused " + e.code + " " + e.getMessage());
				} catch (RuntimeException e) {
					w = -1;
					arg1 = ERR_PARAM;
					obj = String.valueOf(e);
					log(what + " -> failed " + e);
				}
				if (handler != null)
					handler.obtainMessage(w, arg1, 0, obj).sendToTarget();
			}
		});
	}

	private String me() throws Refused {
		if (user == null)
			throw new Refused(ERR_NOT_LOGGED_IN, "not logged in");
		return user;
	}

	private Device myDevice(String sn, boolean mustBeOnline) throws Refused {
		Device d = sn == null ? null : devices.get(sn.toUpperCase());
		if (d == null || !me().equals(d.owner))
			throw new Refused(ERR_NO_DEVICE, "no device " + sn + " on this account");
		if (mustBeOnline && !d.online)
			throw new Refused(ERR_OFFLINE, "device " + sn + " is offline");
		return d;
	}

	private Channel myChannel(String uuid, boolean mustBeOnline) throws Refused {
		Channel c = uuid == null ? null : channels.get(uuid);
		if (c == null || !me().equals(c.device.owner))
			throw new Refused(ERR_NO_CHANNEL, "no channel " + uuid + " on this account");
		if (mustBeOnline && !c.device.online)
			throw new Refused(ERR_OFFLINE, "device " + c.device.sn + " is offline");
		return c;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The session host without a port, for rtsp addresses (port 554). */
	private String rtspHost() {
		int colon = host.lastIndexOf(':');
		return colon > 0 && host.indexOf(':') == colon ? host.substring(0, colon) : host;
	}

	private String streamQuery(Channel c) {
		return "sn=" + enc(c.device.sn) + "&name=" + enc(c.info.getName()) + "&enc=" + c.device.encrypt;
	}

	// ---- account

	public void login(final String host, final String user, final String pwd, Handler handler) {
		answer("login(" + host + ", " + user + ")", handler, () -> {
			synchronized (Business.this) {
				String expected = user == null ? null : accounts.get(user);
				if (expected == null)
					throw new Refused(ERR_NO_ACCOUNT, "no account " + user);
				if (!expected.equals(pwd))
					throw new Refused(ERR_PASSWORD, "wrong password");
				Business.this.user = user;
				Business.this.password = pwd;
				Business.this.host = System.getProperty("cloud.host", host);
				return user;
			}
		});
	}

	/** The cloud host of the session, or null before login. */
	public synchronized String getHost() {
		return user == null ? null : host;
	}

	// ---- devices and channels

	public void getChannelList(Handler handler) {
		answer("getChannelList", handler, () -> {
			synchronized (Business.this) {
				List<ChannelInfo> list = new ArrayList<ChannelInfo>();
				for (Device d : devices.values())
					if (me().equals(d.owner))
						for (Channel c : d.channels)
							list.add(c.info);
				return list;
			}
		});
	}

	public synchronized ChannelInfo getChannel(String chnlUuid) {
		try {
			return myChannel(chnlUuid, false).info;
		} catch (Refused e) {
			log("getChannel(" + chnlUuid + ") -> null: " + e.getMessage());
			return null;
		}
	}

	/** obj: Boolean, whether every listed device is online (with "unbind": and bound to no other account). */
	public void checkOnline(final List<String> sns, final String filter, Handler handler) {
		answer("checkOnline(" + sns + ", " + filter + ")", handler, () -> {
			synchronized (Business.this) {
				String me = me();
				boolean all = !sns.isEmpty();
				for (String sn : sns) {
					Device d = sn == null ? null : devices.get(sn.toUpperCase());
					all &= d != null && d.online && (!"unbind".equals(filter) || d.owner.isEmpty() || d.owner.equals(me));
				}
				return Boolean.valueOf(all);
			}
		});
	}

	/** Binds device sn to the account; obj Boolean.TRUE. */
	public void addDevice(final String code, final String sn, Handler handler) {
		answer("addDevice(" + sn + ")", handler, () -> {
			synchronized (Business.this) {
				String me = me();
				Device d = sn == null ? null : devices.get(sn.toUpperCase());
				if (d == null)
					throw new Refused(ERR_NO_DEVICE, "no device " + sn);
				if (!d.owner.isEmpty() && !d.owner.equals(me))
					throw new Refused(ERR_BOUND_ELSEWHERE, "device " + sn + " is bound to another account");
				if (!d.online)
					throw new Refused(ERR_OFFLINE, "device " + sn + " is offline");
				d.owner = me;
				return Boolean.TRUE;
			}
		});
	}

	/** Unbinds device sn from the account; obj Boolean.TRUE. */
	public void delDevice(final boolean flag, final String sn, Handler handler) {
		answer("delDevice(" + flag + ", " + sn + ")", handler, () -> {
			synchronized (Business.this) {
				Device d = myDevice(sn, false);
				d.owner = "";
				for (Channel c : d.channels)
					c.talking = false;
				return Boolean.TRUE;
			}
		});
	}

	/** obj: the BSSID of the network ssid as the device sees it. */
	public void getWifiStatus(final String ssid, final String sn, Handler handler) {
		answer("getWifiStatus(" + ssid + ", " + sn + ")", handler, () -> {
			synchronized (Business.this) {
				for (String[] n : myDevice(sn, true).networks)
					if (n[0].equals(ssid))
						return n[1];
				throw new Refused(ERR_NO_NETWORK, "device " + sn + " sees no network " + ssid);
			}
		});
	}

	/** Moves the device to network bssid/ssid; obj Boolean, whether the password was right. */
	public void connectWifi(final String bssid, final String ssid, final String pwd, final String sn, Handler handler) {
		answer("connectWifi(" + bssid + ", " + ssid + ", " + sn + ")", handler, () -> {
			synchronized (Business.this) {
				Device d = myDevice(sn, true);
				for (String[] n : d.networks)
					if (n[0].equals(ssid) && n[1].equalsIgnoreCase(bssid)) {
						boolean ok = n[2].equals(pwd);
						if (ok)
							d.wifi = ssid;
						return Boolean.valueOf(ok);
					}
				throw new Refused(ERR_NO_NETWORK, "device " + sn + " sees no network " + ssid + "/" + bssid);
			}
		});
	}

	// ---- live view

	/** obj: the RTSP address of the live stream (streamType 0 main, 1 sub). */
	public void AsynGetRealPlayAddress(final String chnlUuid, final int streamType, int encrypt, Handler handler) {
		answer("AsynGetRealPlayAddress(" + chnlUuid + ", " + streamType + ")", handler, () -> {
			synchronized (Business.this) {
				Channel c = myChannel(chnlUuid, true);
				return "rtsp://" + rtspHost() + ":554/live/" + c.device.sn + "/" + c.info.getIndex() + "?stream=" + streamType
						+ "&" + streamQuery(c);
			}
		});
	}

	/** Turns the channel's camera for durationMs at 10 degrees a second; obj: the new position. */
	public void controlPTZ(final String chnlUuid, final String direction, final int durationMs, Handler handler) {
		answer("controlPTZ(" + chnlUuid + ", " + direction + ", " + durationMs + " ms)", handler, () -> {
			synchronized (Business.this) {
				Channel c = myChannel(chnlUuid, true);
				int step = durationMs / 100;
				if ("up".equals(direction))
					c.tilt = Math.min(90, c.tilt + step);
				else if ("down".equals(direction))
					c.tilt = Math.max(-90, c.tilt - step);
				else if ("left".equals(direction))
					c.pan = Math.max(-180, c.pan - step);
				else if ("right".equals(direction))
					c.pan = Math.min(180, c.pan + step);
				else
					throw new Refused(ERR_PARAM, "no PTZ direction " + direction);
				return "pan " + c.pan + ", tilt " + c.tilt;
			}
		});
	}

	public void startTalk(final String chnlUuid, Handler handler) {
		answer("startTalk(" + chnlUuid + ")", handler, () -> {
			synchronized (Business.this) {
				Channel c = myChannel(chnlUuid, true);
				if (c.talking)
					throw new Refused(ERR_BUSY, "talk already open on " + chnlUuid);
				c.talking = true;
				return null;
			}
		});
	}

	public synchronized void stopTalk(String chnlUuid) {
		Channel c = channels.get(chnlUuid);
		log("stopTalk(" + chnlUuid + ")" + (c != null && c.talking ? "" : ": no talk open"));
		if (c != null)
			c.talking = false;
	}

	// ---- records

	private List<RecordInfo> recordsOf(String chnlUuid, long startMs, long endMs, int offset, int count,
			RecordInfo.RecordType type) {
		List<RecordInfo> found = new ArrayList<RecordInfo>();
		for (RecordInfo r : records)
			if (r.getType() == type && r.getChnlUuid().equals(chnlUuid) && r.getEndTime() > startMs && r.getStartTime() < endMs)
				found.add(r);
		return new ArrayList<RecordInfo>(found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size())));
	}

	/** obj: List of the channel's cloud records overlapping the window, oldest first. */
	public void queryCloudRecordList(final String chnlUuid, final long startMs, final long endMs, final int offset,
			final int count, Handler handler) {
		answer("queryCloudRecordList(" + chnlUuid + ", " + startMs + ".." + endMs + ", " + offset + ", " + count + ")", handler, () -> {
			synchronized (Business.this) {
				myChannel(chnlUuid, false);
				return recordsOf(chnlUuid, startMs, endMs, offset, count, RecordInfo.RecordType.PublicCloud);
			}
		});
	}

	/** obj: List of the records on the device (it must be online) overlapping the window. */
	public void queryRecordList(final String chnlUuid, final long startMs, final long endMs, final int offset,
			final int count, Handler handler) {
		answer("queryRecordList(" + chnlUuid + ", " + startMs + ".." + endMs + ", " + offset + ", " + count + ")", handler, () -> {
			synchronized (Business.this) {
				myChannel(chnlUuid, true);
				return recordsOf(chnlUuid, startMs, endMs, offset, count, RecordInfo.RecordType.DeviceLocal);
			}
		});
	}

	public synchronized RecordInfo getRecord(String id) {
		for (RecordInfo r : records)
			if (r.getId().equals(id)) {
				Channel c = channels.get(r.getChnlUuid());
				return c != null && user != null && user.equals(c.device.owner) ? r : null;
			}
		return null;
	}

	/** obj: the HLS address of a cloud record. */
	public void queryGenerateRecordUrlById(final long recordId, Handler handler) {
		answer("queryGenerateRecordUrlById(" + recordId + ")", handler, () -> {
			synchronized (Business.this) {
				for (RecordInfo r : records)
					if (r.getType() == RecordInfo.RecordType.PublicCloud && r.getRecordID() == recordId) {
						Channel c = myChannel(r.getChnlUuid(), false);
						return "http://" + host + "/cloudrecord/" + recordId + ".m3u8?" + streamQuery(c) + "&begin="
								+ r.getStartTime() + "&end=" + r.getEndTime();
					}
				throw new Refused(ERR_NO_RECORD, "no cloud record " + recordId);
			}
		});
	}

	/** obj: the RTSP address that plays record recordId of the channel. */
	public void AsynGetRecordPlayAddress(final String chnlUuid, final String recordId, int encrypt, Handler handler) {
		answer("AsynGetRecordPlayAddress(" + chnlUuid + ", " + recordId + ")", handler, () -> {
			synchronized (Business.this) {
				Channel c = myChannel(chnlUuid, true);
				for (RecordInfo r : records)
					if (r.getId().equals(recordId) && r.getChnlUuid().equals(chnlUuid))
						return playbackUrl(c, r.getStartTime(), r.getEndTime());
				throw new Refused(ERR_NO_RECORD, "no record " + recordId + " on " + chnlUuid);
			}
		});
	}

	/** obj: the RTSP address that plays the channel's device record from startMs up to endMs. */
	public void AsynGetRecordPlayAddress(final String chnlUuid, final long startMs, final long endMs, int encrypt,
			Handler handler) {
		answer("AsynGetRecordPlayAddress(" + chnlUuid + ", " + startMs + ".." + endMs + ")", handler, () -> {
			synchronized (Business.this) {
				Channel c = myChannel(chnlUuid, true);
				for (RecordInfo r : records)
					if (r.getChnlUuid().equals(chnlUuid) && r.getType() == RecordInfo.RecordType.DeviceLocal
							&& r.getStartTime() <= startMs && startMs < r.getEndTime())
						return playbackUrl(c, startMs, Math.min(endMs, r.getEndTime()));
				throw new Refused(ERR_NO_RECORD, "no record at " + startMs + " on " + chnlUuid);
			}
		});
	}

	private String playbackUrl(Channel c, long beginMs, long endMs) {
		return "rtsp://" + rtspHost() + ":554/playback/" + c.device.sn + "/" + c.info.getIndex() + "?" + streamQuery(c)
				+ "&begin=" + beginMs + "&end=" + endMs;
	}

	// ---- through the cloud API (TelberenClient)

	private TelberenClient client() throws Refused {
		synchronized (this) {
			me();
			TelberenClient c = new TelberenClient();
			c.setHost(host);
			c.setAuth(user, password);
			return c;
		}
	}

	private static <T> T send(TelberenClient client, Object request) throws Refused {
		T result = null;
		try {
			result = client.request(request, API_TIMEOUT_MS);
		} catch (Exception e) {
			log("cloud API: " + e);
		}
		if (result != null)
			return result;
		String desc = client.getErrorDesc();
		throw new Refused(client.getErrorCode(), desc != null ? desc : "no answer from the cloud API");
	}

	/** obj: List of GetAlarmPlanConfig.ResponseData.ChannelsElement. */
	public void getAlarmPlanConfig(final String deviceId, final String channelId, Handler handler) {
		answer("getAlarmPlanConfig(" + deviceId + ", " + channelId + ")", handler, () -> {
			synchronized (Business.this) {
				myDevice(deviceId, false);
			}
			GetAlarmPlanConfig.RequestData req = new GetAlarmPlanConfig.RequestData();
			req.deviceId = deviceId;
			req.channelId = channelId;
			GetAlarmPlanConfig.ResponseData resp = send(client(), req);
			if (resp.channels == null || resp.channels.isEmpty())
				throw new Refused(ERR_NO_CHANNEL, "no alarm plan for channel " + channelId);
			return resp.channels;
		});
	}

	/** The plan goes on to the device, so an offline device refuses it (the cloud still answers reads). */
	public void setAlarmPlanConfig(final String deviceId, final List<SetAlarmPlanConfig.RequestData.ChannelsElement> list,
			Handler handler) {
		answer("setAlarmPlanConfig(" + deviceId + ")", handler, () -> {
			synchronized (Business.this) {
				myDevice(deviceId, true);
			}
			SetAlarmPlanConfig.RequestData req = new SetAlarmPlanConfig.RequestData();
			req.deviceId = deviceId;
			req.channels = list;
			send(client(), req);
			return null;
		});
	}

	public void addChildUser(final AddChildUser.RequestData.ChildUsersElement child, Handler handler) {
		answer("addChildUser(" + (child == null ? null : child.username) + ")", handler, () -> {
			AddChildUser.RequestData req = new AddChildUser.RequestData();
			req.childUsers.add(child);
			send(client(), req);
			return null;
		});
	}
}
