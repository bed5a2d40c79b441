package com.example.dhcommonlib.smartConfig;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Sends the Wi-Fi data to the camera over UDP, once a second until stop(), as the text
 * "SMARTCONFIG\nSN:sn\nSSID:ssid\nPWD:pwd\nCAP:capabilities" to port PORT of the address in the
 * System property "smartconfig.address" (default the broadcast address 255.255.255.255). The
 * camera answers to the sender with "SMARTCONFIG-ACK\nSN:sn\n..." lines; hasReceiveSign hands the
 * lines after the first to its handler as what MSG_RECEIVED, obj String[].
 */
public class LinkIPCProxy {

	private static final String TAG = "LinkIPCProxy";
	public static final int PORT = 5002;
	public static final int MSG_RECEIVED = 22345;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final int socketTimeoutMs;
	private volatile DatagramSocket socket;

	public LinkIPCProxy(int socketTimeoutMs) {
		this.socketTimeoutMs = socketTimeoutMs;
	}

	public synchronized void start(String ssid, String pwd, String capabilities, String sn) {
		stop();
		final byte[] data = ("SMARTCONFIG\nSN:" + sn + "\nSSID:" + ssid + "\nPWD:" + pwd + "\nCAP:"
				+ (capabilities == null ? "" : capabilities)).getBytes(UTF8);
		final String address = System.getProperty("smartconfig.address", "255.255.255.255");
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(socketTimeoutMs);
		} catch (IOException e) {
			Log.e(TAG, "no socket", e);
			return;
		}
		final DatagramSocket s = socket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InetAddress to = InetAddress.getByName(address);
					while (!s.isClosed()) {
						s.send(new DatagramPacket(data, data.length, to, PORT));
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					if (!s.isClosed()) {
						Log.e(TAG, "send failed", e);
					}
				}
			}
		}, TAG + "-send").start();
	}

	public void hasReceiveSign(final String sn, final Handler handler) {
		final DatagramSocket s = socket;
		if (s == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				try {
					while (!s.isClosed()) {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						s.receive(packet);
						String[] lines = new String(buf, 0, packet.getLength(), UTF8).split("\n");
						if (lines[0].trim().equals("SMARTCONFIG-ACK") && hasLine(lines, "SN:" + sn)) {
							handler.obtainMessage(MSG_RECEIVED, Arrays.copyOfRange(lines, 1, lines.length)).sendToTarget();
							return;
						}
					}
				} catch (IOException e) {
					// timed out or stopped: no answer
					Log.d(TAG, "no answer: " + e);
				}
			}
		}, TAG + "-receive").start();
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private static boolean hasLine(String[] lines, String wanted) {
		for (String line : lines) {
			if (line.trim().equalsIgnoreCase(wanted)) {
				return true;
			}
		}
		return false;
	}
}
