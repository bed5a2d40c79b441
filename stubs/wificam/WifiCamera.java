// Stand-in for a Wi-Fi camera waiting to be paired (a device): it listens where the pairing data of
// com.example.dhcommonlib.smartConfig.LinkIPCProxy arrives (UDP 127.0.0.1, port LinkIPCProxy.PORT,
// the port the code fixes) and reads "SMARTCONFIG\nSN:..\nSSID:..\nPWD:..\nCAP:..". Data for its own
// serial number with the name and password of a network it can see makes it join that network and
// answer the sender "SMARTCONFIG-ACK\nSN:<sn>\nSSID:<ssid>\nIP:<its address>"; anything else (another
// SN, an unknown network, a wrong password) gets no answer, as a camera that cannot join stays silent.
package wificam;

import com.example.dhcommonlib.smartConfig.LinkIPCProxy;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiCamera {
	private final String sn;
	private final Map<String, String> networks = new LinkedHashMap<>(); // ssid -> password
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private volatile String joined;
	private DatagramSocket socket;

	/** A camera with serial number sn that sees the networks given as ssid, password, ssid, password... */
	public static WifiCamera start(String sn, String... ssidPassword) throws Exception {
		WifiCamera cam = new WifiCamera(sn);
		for (int i = 0; i + 1 < ssidPassword.length; i += 2)
			cam.networks.put(ssidPassword[i], ssidPassword[i + 1]);
		cam.socket = new DatagramSocket(null);
		cam.socket.setReuseAddress(true);
		cam.socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), LinkIPCProxy.PORT));
		Thread t = new Thread(cam::listen, "WifiCamera");
		t.setDaemon(true);
		t.start();
		return cam;
	}

	private WifiCamera(String sn) {
		this.sn = sn;
	}

	/** The serial numbers of the pairing data received, in order. */
	public List<String> heard() {
		return new ArrayList<>(heard);
	}

	/** The network the camera joined, or null. */
	public String joined() {
		return joined;
	}

	public void stop() {
		socket.close();
	}

	private static void log(String s) {
		System.out.println("[WifiCamera] " + s);
	}

	private void listen() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				Map<String, String> f = new LinkedHashMap<>();
				String[] lines = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).split("\n");
				for (int i = 1; i < lines.length; i++) {
					int colon = lines[i].indexOf(':');
					if (colon > 0)
						f.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
				}
				if (!lines[0].equals("SMARTCONFIG") || !f.containsKey("SN"))
					continue;
				heard.add(f.get("SN"));
				String ssid = f.get("SSID");
				if (!sn.equalsIgnoreCase(f.get("SN")) || ssid == null || !String.valueOf(f.get("PWD")).equals(networks.get(ssid))) {
					log("pairing data for " + f.get("SN") + " on " + ssid + ": not joined");
					continue;
				}
				joined = ssid;
				byte[] ack = ("SMARTCONFIG-ACK\nSN:" + sn + "\nSSID:" + ssid + "\nIP:" + socket.getLocalAddress().getHostAddress())
						.getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(ack, ack.length, p.getSocketAddress()));
				log(sn + " joined " + ssid + ", answered " + p.getSocketAddress());
			} catch (Exception e) {
				if (!socket.isClosed())
					log("receive: " + e);
			}
		}
	}
}
