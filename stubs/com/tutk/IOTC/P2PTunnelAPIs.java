/*
 * Stand-in for the TUTK P2P library's com.tutk.IOTC.P2PTunnelAPIs (the TUTK library is not served).
 * Only the members the app calls (Tutkp2pThread, Tutkp2pTunnel, Main_Activity's callback).
 *
 * There is no P2P service: a device UID is looked up in a plain UID-to-address list, and a port
 * mapping really listens on 127.0.0.1:localPort and relays each TCP connection to that address.
 *
 * Settings (read at each Connect):
 *   System property "tutk.uids"      = "UID1=host[:port],UID2=host[:port],..." (default: empty)
 *   System property "tutk.uids.file" = a file of the same entries, one or more a line, '#' starts a
 *                                      comment (default: none)
 * "UID=host" relays to host:remotePort (the port given to PortMapping); "UID=host:port" relays to
 * host:port. A UID in neither list is not found: Connect answers -19.
 * State is process-wide, as in the native agent.
 */
package com.tutk.IOTC;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P2PTunnelAPIs {

	public interface IP2PTunnelCallback {
		void onTunnelStatusChanged(int nErrCode, int nSID);

		void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object);
	}

	/** The device of the UID cannot be found (P2PErrorCode: check the gateway's network). */
	private static final int ER_DEVICE_NOT_FOUND = -19;
	/** The local port cannot be bound (P2PErrorCode: port conflict). */
	private static final int ER_BIND_LOCAL_SERVICE = -30002;
	/** The session is gone (Main_Activity.onTunnelStatusChanged). */
	private static final int ER_DISCONNECTED = -30006;

	private static final Object LOCK = new Object();
	/** sid -> session; mapping index -> mapping. Both take the lowest free number. */
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final Map<Integer, Mapping> mappings = new HashMap<Integer, Mapping>();

	private final IP2PTunnelCallback callback;

	public P2PTunnelAPIs(IP2PTunnelCallback callback) {
		this.callback = callback;
	}

	public int P2PTunnelAgentInitialize(int nMaxConnection) {
		return 0;
	}

	public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] pnErrFromDeviceCB) {
		if (pnErrFromDeviceCB != null && pnErrFromDeviceCB.length > 0) {
			pnErrFromDeviceCB[0] = 0;
		}
		String address = lookup(uid);
		if (address == null) {
			return ER_DEVICE_NOT_FOUND;
		}
		Session session = new Session();
		int colon = address.lastIndexOf(':');
		session.host = colon < 0 ? address : address.substring(0, colon);
		try {
			session.port = colon < 0 ? -1 : Integer.parseInt(address.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			return ER_DEVICE_NOT_FOUND;
		}
		session.callback = callback;
		int sid;
		synchronized (LOCK) {
			sid = freeKey(sessions);
			session.sid = sid;
			sessions.put(sid, session);
		}
		if (callback != null) {
			callback.onTunnelSessionInfoChanged(new sP2PTunnelSessionInfo(sid, session.host, 0));
		}
		return sid;
	}

	public int P2PTunnel_SetBufSize(int nSID, int nBufSize) {
		synchronized (LOCK) {
			return sessions.containsKey(nSID) ? 0 : ER_DISCONNECTED;
		}
	}

	public int P2PTunnelAgent_PortMapping(int nSID, int nLocalPort, int nRemotePort) {
		Session session;
		synchronized (LOCK) {
			session = sessions.get(nSID);
		}
		if (session == null) {
			return ER_DISCONNECTED;
		}
		ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), nLocalPort));
		} catch (IOException e) {
			return ER_BIND_LOCAL_SERVICE;
		}
		Mapping mapping = new Mapping(session, server, session.port > 0 ? session.port : nRemotePort);
		synchronized (LOCK) {
			mapping.index = freeKey(mappings);
			mappings.put(mapping.index, mapping);
		}
		mapping.start();
		return mapping.index;
	}

	public void P2PTunnelAgent_StopPortMapping(int nMapIndex) {
		Mapping mapping;
		synchronized (LOCK) {
			mapping = mappings.remove(nMapIndex);
		}
		if (mapping != null) {
			mapping.close();
		}
	}

	public int P2PTunnelAgent_Disconnect(int nSID) {
		List<Mapping> closing = new ArrayList<Mapping>();
		synchronized (LOCK) {
			if (sessions.remove(nSID) == null) {
				return ER_DISCONNECTED;
			}
			for (Mapping m : new ArrayList<Mapping>(mappings.values())) {
				if (m.session.sid == nSID) {
					mappings.remove(m.index);
					closing.add(m);
				}
			}
		}
		for (Mapping m : closing) {
			m.close();
		}
		return 0;
	}

	public void P2PTunnelAgentDeInitialize() {
		List<Mapping> closing;
		synchronized (LOCK) {
			closing = new ArrayList<Mapping>(mappings.values());
			mappings.clear();
			sessions.clear();
		}
		for (Mapping m : closing) {
			m.close();
		}
	}

	private static int freeKey(Map<Integer, ?> map) {
		int key = 0;
		while (map.containsKey(key)) {
			key++;
		}
		return key;
	}

	/** The address ("host" or "host:port") of the UID in "tutk.uids" or "tutk.uids.file", or null. */
	private static String lookup(String uid) {
		if (uid == null) {
			return null;
		}
		StringBuilder entries = new StringBuilder(System.getProperty("tutk.uids", ""));
		String file = System.getProperty("tutk.uids.file");
		if (file != null && file.length() > 0) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int hash = line.indexOf('#');
					entries.append(',').append(hash < 0 ? line : line.substring(0, hash));
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (String entry : entries.toString().split(",")) {
			int eq = entry.indexOf('=');
			if (eq > 0 && entry.substring(0, eq).trim().equals(uid)) {
				String address = entry.substring(eq + 1).trim();
				return address.length() > 0 ? address : null;
			}
		}
		return null;
	}

	private static class Session {
		int sid;
		String host;
		int port;
		IP2PTunnelCallback callback;
	}

	/** One local listener; each accepted connection is relayed to the device's address. */
	private static class Mapping extends Thread {
		final Session session;
		final ServerSocket server;
		final int remotePort;
		int index;
		private final List<Socket> sockets = new ArrayList<Socket>();

		Mapping(Session session, ServerSocket server, int remotePort) {
			this.session = session;
			this.server = server;
			this.remotePort = remotePort;
			setName("P2PTunnel mapping " + server.getLocalPort());
			setDaemon(true);
		}

		@Override
		public void run() {
			while (!server.isClosed()) {
				final Socket local;
				try {
					local = server.accept();
				} catch (IOException e) {
					break;
				}
				Thread link = new Thread("P2PTunnel link " + server.getLocalPort()) {
					@Override
					public void run() {
						relay(local);
					}
				};
				link.setDaemon(true);
				link.start();
			}
		}

		private void relay(Socket local) {
			Socket remote = new Socket();
			if (!track(local) || !track(remote)) {
				closeQuietly(local);
				closeQuietly(remote);
				return;
			}
			try {
				remote.connect(new InetSocketAddress(session.host, remotePort), 5000);
			} catch (IOException e) {
				// The device is not reachable: the session is lost.
				closeQuietly(local);
				closeQuietly(remote);
				if (!server.isClosed() && session.callback != null) {
					session.callback.onTunnelStatusChanged(ER_DISCONNECTED, session.sid);
				}
				return;
			}
			pump(remote, local).start();
			pump(local, remote).run();
		}

		private synchronized boolean track(Socket socket) {
			if (server.isClosed()) {
				return false;
			}
			sockets.add(socket);
			return true;
		}

		/** Copies from one socket to the other; at the end of either side both are closed. */
		private Thread pump(final Socket from, final Socket to) {
			Thread t = new Thread("P2PTunnel pump") {
				@Override
				public void run() {
					byte[] buf = new byte[8192];
					try {
						InputStream in = from.getInputStream();
						OutputStream out = to.getOutputStream();
						int n;
						while ((n = in.read(buf)) >= 0) {
							out.write(buf, 0, n);
							out.flush();
						}
					} catch (IOException e) {
						// either side closed
					}
					closeQuietly(from);
					closeQuietly(to);
					synchronized (Mapping.this) {
						sockets.remove(from);
						sockets.remove(to);
					}
				}
			};
			t.setDaemon(true);
			return t;
		}

		void close() {
			List<Socket> open;
			synchronized (this) {
				try {
					server.close();
				} catch (IOException e) {
					// already closed
				}
				open = new ArrayList<Socket>(sockets);
				sockets.clear();
			}
			for (Socket s : open) {
				closeQuietly(s);
			}
			// the listener is gone only when accept has returned; then the port can be mapped again
			if (Thread.currentThread() != this) {
				try {
					join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
