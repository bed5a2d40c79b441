// Stands in for the home gateway device. It serves the app's gateway protocol for real, on the
// transports the app uses: TCP (JSON objects in, "}]"-ended JSON arrays out), the UDP discovery
// answer, and optionally MQTT through a broker (the pad side of ZTMQTT_Thread_Mobile's handshake).
// Every command it receives is printed on one line.
//
// Start: java -cp <classes>[:<paho jar>] gateway.Gateway [port [home file]]
// System properties:
//   gateway.port (13106), gateway.host (127.0.0.1), gateway.home (stubs/gateway/home.txt),
//   gateway.udpPort (14392, -1 = off), gateway.login (reply to login 111, "0" = accepted),
//   gateway.noRooms=true (download without rooms), gateway.noSceneConfirm=true (scene commands ignored),
//   gateway.alarm=<devType> [gateway.alarmDevice=<device ID>, gateway.alarmDelay=<seconds, 10>],
//   gateway.mqtt=<broker URL, off by default> [gateway.mqttUser=<account, else the data file's>].
// Console lines: alarm <devType> [deviceID] | set <deviceID> <value or field=value> | version <v>
//   | offline <deviceID> (push 115: the device has dropped off the gateway) | quit
package gateway;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Gateway {
	static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

	/** One client of the gateway: a TCP connection or an MQTT device id. */
	abstract static class Session {
		final String name;
		volatile boolean loggedIn;
		Session(String name) { this.name = name; }
		abstract void send(String frames) throws Exception;
		void close() {}
	}

	final Home home;
	final String host;
	final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final boolean noRooms = Boolean.getBoolean("gateway.noRooms");
	private final boolean noSceneConfirm = Boolean.getBoolean("gateway.noSceneConfirm");
	private final String loginReply = System.getProperty("gateway.login", "0");
	private ServerSocket server;
	private DatagramSocket udp;
	private MqttClient mqtt;
	private volatile boolean running = true;
	private final ExecutorService mqttWork = Executors.newSingleThreadExecutor();
	private int sessionCount;

	Gateway(Home home, String host) {
		this.home = home;
		this.host = host;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) System.setProperty("gateway.port", args[0]);
		if (args.length > 1) System.setProperty("gateway.home", args[1]);
		Gateway gw = start();
		Thread console = new Thread(() -> {
			try (java.io.BufferedReader in = new java.io.BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					if (line.trim().equals("quit")) { gw.stop(); System.exit(0); }
					gw.console(line);
				}
			} catch (IOException ignored) {
			}
		}, "gateway-console");
		console.setDaemon(true);
		console.start();
	}

	/** Loads the home and starts every transport the System properties ask for. */
	public static Gateway start() throws Exception {
		Home home = Home.load(Paths.get(System.getProperty("gateway.home", "stubs/gateway/home.txt")));
		Gateway gw = new Gateway(home, System.getProperty("gateway.host", "127.0.0.1"));
		gw.listenTcp(Integer.getInteger("gateway.port", 13106));
		int udpPort = Integer.getInteger("gateway.udpPort", 14392);
		if (udpPort >= 0) gw.listenUdp(udpPort);
		if (System.getProperty("gateway.mqtt") != null) gw.startMqtt(System.getProperty("gateway.mqtt"));
		if (System.getProperty("gateway.alarm") != null) {
			int type = Integer.getInteger("gateway.alarm"), dev = Integer.getInteger("gateway.alarmDevice", 0);
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(1000L * Integer.getInteger("gateway.alarmDelay", 10));
					gw.console("alarm " + type + " " + dev);
				} catch (InterruptedException ignored) {
				}
			}, "gateway-alarm");
			t.setDaemon(true);
			t.start();
		}
		return gw;
	}

	public int port() { return server.getLocalPort(); }

	public void stop() {
		running = false;
		try { server.close(); } catch (Exception ignored) {}
		if (udp != null) udp.close();
		for (Session s : sessions) s.close();
		try { if (mqtt != null) { mqtt.disconnectForcibly(1000); mqtt.close(); } } catch (Exception ignored) {}
		mqttWork.shutdownNow();
	}

	static int num(String s) {
		try {
			return s == null ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void log(String line) { OUT.println(line); }

	// ---------------------------------------------------------------- protocol

	/** A frame as the app's decoder expects it: a JSON array of objects, so it ends in "}]". */
	static String frame(List<String> elements) { return "[" + String.join(",", elements) + "]"; }

	static String frame(String element) { return "[" + element + "]"; }

	private void reply(Session s, String frames) {
		try {
			s.send(frames);
		} catch (Exception e) {
			log(s.name + " send failed: " + e);
			drop(s);
		}
	}

	/** A state change goes to every logged-in client. An empty list sends nothing ("[]" is no frame). */
	void push(List<String> elements) {
		if (elements.isEmpty()) return;
		for (Session s : sessions) if (s.loggedIn) reply(s, frame(elements));
	}

	void push(String element) { push(List.of(element)); }

	private void drop(Session s) {
		if (sessions.remove(s)) {
			s.close();
			log(s.name + " closed");
		}
	}

	/** Handles one JSON object from a client (SmartCtrlNet's commands) and prints what it did. */
	synchronized void handle(Session s, String json) {
		Map<String, String> cmd = parse(json);
		int type = num(cmd.get("type")), id = num(cmd.get("id"));
		String value = cmd.get("value");
		String note;
		if (type == 111) {
			s.loggedIn = loginReply.equals("0");
			reply(s, frame(Home.obj("type", 111, "ID", 0, "value", loginReply))); // alone in its frame
			note = "login, reply " + loginReply;
		} else if (!s.loggedIn) {
			note = "ignored: not logged in";
		} else {
			note = command(s, type, id, value);
		}
		received.add(json + "   " + note);
		log(s.name + " <- " + json + "   " + note);
	}

	/** Every command received so far, in order, each with what was done with it (as printed). */
	public List<String> commands() { return received; }

	private String command(Session s, int type, int id, String value) {
		int key = num(value);
		switch (type) {
		case 107:
			reply(s, frame(Home.obj("type", 107, "ID", 0, "value", home.gateway.get("version"))));
			return "version " + home.gateway.get("version");
		case 109: {
			List<String> body = home.download(noRooms);
			// 28, the data, 29 in one write, so no push lands inside the download
			reply(s, frame(Home.obj("type", 28, "ID", 0, "value", "0")) + frame(body)
					+ frame(Home.obj("type", 29, "ID", 0, "value", "0")));
			return "download, " + body.size() + " items" + (noRooms ? " (no rooms)" : "");
		}
		case 101: {
			List<String> state = id == 12 ? home.sensorState() : id == 23 ? home.sceneState() : home.roomState(key);
			if (!state.isEmpty()) reply(s, frame(state));
			return (id == 12 ? "sensors" : id == 23 ? "scenes" : "room " + key) + ": " + state.size() + " states";
		}
		case 30: {
			if (noSceneConfirm) return "scene " + id + " not confirmed (gateway.noSceneConfirm)";
			List<String> out = home.scene(id, value);
			if (out == null) return "unknown scene " + id;
			push(out);
			return "scene " + id + " = " + value;
		}
		case 100: {
			String e = home.kt(id, key);
			if (e == null) return "unknown air conditioner " + id;
			push(e);
			return "air conditioner " + id + " key " + key;
		}
		case 114: case 116: case 117: case 118: {
			String e = home.climate(type, id, key);
			if (e == null) return "unknown climate device " + id;
			push(e);
			return "climate device " + id + " key " + key;
		}
		case 17: case 18: case 20: case 21: case 22: case 31: {
			String sent = home.irOrder(id, key);
			return sent == null ? "unknown IR order " + id + " for appliance " + key : "IR " + sent;
		}
		case 102: case 103: case 104: case 105: {
			String e = home.security(type, id, value);
			if (e == null) return "unknown zone " + id;
			push(e);
			return "security " + type + ", state " + home.security;
		}
		default: {
			String e = home.setDevice(id, value);
			if (e == null) return "unknown device " + id;
			push(e);
			return "device " + id + " = " + Home.find(home.devices, id).get("value");
		}
		}
	}

	/** One console line: alarm, set, version. */
	public synchronized void console(String line) {
		String[] w = line.trim().split("\\s+");
		if (w[0].equals("alarm") && w.length > 1) {
			push(home.alarm(num(w[1]), w.length > 2 ? num(w[2]) : 0));
			log("console: alarm " + w[1] + " pushed to " + loggedIn() + " client(s)");
		} else if (w[0].equals("set") && w.length > 2) {
			Home.Item d = Home.find(home.devices, num(w[1]));
			int eq = w[2].indexOf('=');
			if (d != null) {
				if (eq > 0) synchronized (home) { d.put(w[2].substring(0, eq), w[2].substring(eq + 1)); }
				else home.setDevice(d.num("ID"), w[2]);
				int cmdType = Home.climateCommandType(d.num("type"));
				push(cmdType > 0 ? Home.climateState(cmdType, d) : Home.state25(d));
			}
			log("console: " + (d == null ? "unknown device " + w[1] : "device " + w[1] + " " + w[2]));
		} else if (w[0].equals("offline") && w.length > 1) {
			String e = home.offline(num(w[1]));
			if (e != null) push(e);
			log("console: " + (e == null ? "unknown device " + w[1] : "device " + w[1] + " offline"));
		} else if (w[0].equals("version") && w.length > 1) {
			home.gateway.put("version", w[1]);
			log("console: version " + w[1]);
		} else if (!w[0].isEmpty()) {
			log("console: alarm <devType> [deviceID] | set <deviceID> <value|field=value> | version <v> | offline <deviceID> | quit");
		}
	}

	private int loggedIn() {
		int n = 0;
		for (Session s : sessions) if (s.loggedIn) n++;
		return n;
	}

	// ---------------------------------------------------------------- JSON in

	/** A flat JSON object as key -> value text (strings unescaped, numbers and literals as written). */
	static Map<String, String> parse(String json) {
		Map<String, String> m = new LinkedHashMap<>();
		int[] pos = {json.indexOf('{') + 1};
		while (true) {
			skip(json, pos, ",");
			if (pos[0] >= json.length() || json.charAt(pos[0]) == '}') return m;
			String key = token(json, pos);
			skip(json, pos, ":");
			m.put(key, token(json, pos));
		}
	}

	private static void skip(String s, int[] pos, String also) {
		while (pos[0] < s.length() && (Character.isWhitespace(s.charAt(pos[0])) || also.indexOf(s.charAt(pos[0])) >= 0)) pos[0]++;
	}

	private static String token(String s, int[] pos) {
		StringBuilder sb = new StringBuilder();
		if (s.charAt(pos[0]) != '"') {
			while (pos[0] < s.length() && ",}".indexOf(s.charAt(pos[0])) < 0) sb.append(s.charAt(pos[0]++));
			return sb.toString().trim();
		}
		for (pos[0]++; s.charAt(pos[0]) != '"'; pos[0]++) {
			char c = s.charAt(pos[0]);
			if (c == '\\') {
				c = s.charAt(++pos[0]);
				if (c == 'u') { c = (char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16); pos[0] += 4; }
				else if (c == 'n') c = '\n';
				else if (c == 't') c = '\t';
				else if (c == 'r') c = '\r';
				else if (c == 'b') c = '\b';
				else if (c == 'f') c = '\f';
			}
			sb.append(c);
		}
		pos[0]++;
		return sb.toString();
	}

	/** Cuts a character stream into top-level JSON objects (the app writes them separated by a space). */
	static final class ObjectSplitter {
		private final StringBuilder cur = new StringBuilder();
		private int depth;
		private boolean inString, escaped;

		/** Feeds one character; returns a complete object when this character closes one. */
		String feed(char c) {
			if (depth == 0 && c != '{') return null; // separators between objects
			cur.append(c);
			if (inString) {
				if (escaped) escaped = false;
				else if (c == '\\') escaped = true;
				else if (c == '"') inString = false;
			} else if (c == '"') inString = true;
			else if (c == '{') depth++;
			else if (c == '}' && --depth == 0) {
				String obj = cur.toString();
				cur.setLength(0);
				return obj;
			}
			return null;
		}
	}

	static List<String> objects(String text) {
		ObjectSplitter sp = new ObjectSplitter();
		List<String> out = new ArrayList<>();
		for (char c : text.toCharArray()) {
			String o = sp.feed(c);
			if (o != null) out.add(o);
		}
		return out;
	}

	// ---------------------------------------------------------------- TCP (CommunicationTcp, ClientHandler)

	void listenTcp(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
		log("gateway " + home.gateway.get("id") + " version " + home.gateway.get("version") + " on tcp "
				+ host + ":" + server.getLocalPort());
		Thread t = new Thread(() -> {
			while (running) {
				try {
					serve(server.accept());
				} catch (IOException e) {
					if (running) log("accept failed: " + e);
				}
			}
		}, "gateway-accept"); // not a daemon: keeps the program up until stop()
		t.start();
	}

	private void serve(Socket socket) throws IOException {
		Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		Session s = new Session("tcp#" + (++sessionCount) + " " + socket.getPort()) {
			void send(String frames) throws IOException {
				synchronized (out) {
					out.write(frames);
					out.flush();
				}
			}

			void close() {
				try { socket.close(); } catch (IOException ignored) {}
			}
		};
		sessions.add(s);
		log(s.name + " connected");
		Thread t = new Thread(() -> {
			ObjectSplitter sp = new ObjectSplitter();
			try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
				for (int c; (c = in.read()) >= 0; ) {
					String obj = sp.feed((char) c);
					if (obj != null) handle(s, obj);
				}
			} catch (IOException ignored) {
			}
			drop(s);
		}, "gateway-" + s.name);
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- UDP discovery (Thread_IP_Change)

	/** The app's AES text (as its EncryptUtil): AES with the key's UTF-8 bytes, ECB/PKCS5, Base64. */
	static String aes(int mode, String text, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	static final String DISCOVERY_KEY = "YOUR_AES_KEY_16B";

	/**
	 * Thread_IP_Change sends AES({"AID":anypadID,"PIP":phone IP,"AR":n}) to port 14392. The gateway whose id
	 * is AID answers the sender from its own address with AES({"AID":id,"AR":n}); UDPServer_IP_Change takes
	 * the answer's source address as the gateway's host.
	 */
	void listenUdp(int port) throws IOException {
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), port));
		log("udp discovery on " + host + ":" + port);
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			while (running) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					Map<String, String> req = parse(aes(Cipher.DECRYPT_MODE, text, DISCOVERY_KEY));
					String note = "other gateway";
					if (String.valueOf(req.get("AID")).equals(home.gateway.get("id"))) {
						byte[] answer = aes(Cipher.ENCRYPT_MODE, Home.obj("AID", home.gateway.get("id"), "AR", num(req.get("AR"))), DISCOVERY_KEY).getBytes(StandardCharsets.UTF_8);
						udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
						note = "answered from " + host;
					}
					log("udp " + p.getSocketAddress() + " <- " + req + "   " + note);
				} catch (Exception e) {
					if (running) log("udp: unreadable datagram (" + e + ")");
				}
			}
		}, "gateway-udp");
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- MQTT (ZTMQTT_Thread_Mobile)

	static final String CMD_PREFIX = "ZT518@";

	/**
	 * The pad side of the app's MQTT link: publishes /<user>/AOL every 3 s with its client id, answers
	 * /<user>/MCL ("ZT518@<device>") on /<user>/MCL_Reply/<device>, reads /<user>/MC2S/<device> and answers
	 * on /<user>/MS2C/<device>, with the same frames as over TCP.
	 */
	void startMqtt(String url) throws Exception {
		String user = System.getProperty("gateway.mqttUser", home.gateway.get("mqttuser"));
		String clientId = home.gateway.get("id");
		mqtt = new MqttClient(url, clientId, new MemoryPersistence());
		Map<String, Session> devices = new LinkedHashMap<>();
		mqtt.setCallback(new MqttCallbackExtended() {
			public void connectComplete(boolean reconnect, String serverURI) {
				mqttWork.execute(() -> {
					try {
						mqtt.subscribe(new String[] {"/" + user + "/MCL", "/" + user + "/MC2S/+"}, new int[] {2, 2});
						log("mqtt connected to " + serverURI + " as " + clientId + ", user " + user);
					} catch (Exception e) {
						log("mqtt subscribe failed: " + e);
					}
				});
			}

			public void connectionLost(Throwable cause) { log("mqtt connection lost: " + cause); }

			public void messageArrived(String topic, MqttMessage message) {
				String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
				mqttWork.execute(() -> {
					if (topic.equals("/" + user + "/MCL") && payload.startsWith(CMD_PREFIX)) {
						mqttSession(devices, user, payload.substring(CMD_PREFIX.length())); // keeps its login: the app re-joins without one
						publish("/" + user + "/MCL_Reply/" + payload.substring(CMD_PREFIX.length()), payload);
						log("mqtt " + payload.substring(CMD_PREFIX.length()) + " <- MCL, replied");
					} else if (topic.startsWith("/" + user + "/MC2S/")) {
						Session s = mqttSession(devices, user, topic.substring(("/" + user + "/MC2S/").length()));
						for (String obj : objects(payload)) handle(s, obj);
					}
				});
			}

			public void deliveryComplete(IMqttDeliveryToken token) {}
		});
		MqttConnectOptions opts = new MqttConnectOptions();
		opts.setCleanSession(true);
		opts.setAutomaticReconnect(true);
		opts.setKeepAliveInterval(20);
		Thread t = new Thread(() -> {
			while (running && !mqtt.isConnected()) {
				try {
					mqtt.connect(opts);
				} catch (Exception e) {
					log("mqtt: broker " + url + " not reachable (" + e.getMessage() + "), retrying");
					sleep(2000);
				}
			}
			while (running) { // the app restarts its link when no AOL comes for 6 s
				if (mqtt.isConnected()) publish("/" + user + "/AOL", clientId);
				sleep(3000);
			}
		}, "gateway-mqtt");
		t.setDaemon(true);
		t.start();
	}

	/** The client session of one app device; frames to it go to /<user>/MS2C/<device>. */
	private Session mqttSession(Map<String, Session> devices, String user, String dev) {
		Session s = devices.computeIfAbsent(dev, d -> new Session("mqtt " + d) {
			void send(String frames) throws Exception {
				mqtt.publish("/" + user + "/MS2C/" + d, frames.getBytes(StandardCharsets.UTF_8), 2, false);
			}
		});
		if (!sessions.contains(s)) sessions.add(s); // again after a failed publish dropped it
		return s;
	}

	private void publish(String topic, String payload) {
		try {
			mqtt.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 2, false);
		} catch (Exception e) {
			log("mqtt publish " + topic + " failed: " + e);
		}
	}

	private static void sleep(long ms) {
		try {
			TimeUnit.MILLISECONDS.sleep(ms);
		} catch (InterruptedException ignored) {
		}
	}
}
