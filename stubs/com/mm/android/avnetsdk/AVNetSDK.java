// Stand-in for the camera maker's DVR network SDK (not served). It plays one DVR described by
// System properties: dvr.host (default 127.0.0.1), dvr.port (37777), dvr.user (admin),
// dvr.password (admin), dvr.channels (4). AV_Login accepts only that DVR's address and
// credentials; AV_RealPlay shows an existing channel in the BasicGLSurfaceView as a placeholder
// picture; AV_ControlPTZ takes the command. Nothing goes on the network. Every call is printed.
package com.mm.android.avnetsdk;

import java.util.HashMap;
import java.util.Map;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

public class AVNetSDK {

	/** AV_GetLastError codes. */
	public static final int ERR_NONE = 0;
	public static final int ERR_NOT_STARTED = 1;
	public static final int ERR_CONNECT = 2; // no DVR at that address and port
	public static final int ERR_USER = 3; // unknown user
	public static final int ERR_PASSWORD = 4; // wrong password
	public static final int ERR_HANDLE = 5; // not a live login handle
	public static final int ERR_CHANNEL = 6; // no such channel
	public static final int ERR_PARAM = 7;

	private static final String[] PTZ_NAMES = { "up", "down", "left", "right", "zoom in", "zoom out", "6",
			"sharpness +", "sharpness -" };

	private static boolean started;
	private static int nextId = 1;
	private static int lastError;
	private static final Map<AV_HANDLE, Integer> logins = new HashMap<AV_HANDLE, Integer>(); // handle -> channel count
	private static final Map<AV_HANDLE, AV_IN_RealPlay> plays = new HashMap<AV_HANDLE, AV_IN_RealPlay>();

	private static void log(String s) {
		System.out.println("[AVNetSDK] " + s);
	}

	private static int fail(int code) {
		lastError = code;
		return code;
	}

	public static synchronized boolean AV_Startup(String appName) {
		started = true;
		lastError = ERR_NONE;
		log("AV_Startup(" + appName + ") -> true");
		return true;
	}

	public static synchronized void AV_Cleanup() {
		log("AV_Cleanup() closes " + logins.size() + " login(s), " + plays.size() + " stream(s)");
		for (AV_IN_RealPlay p : plays.values())
			p.playView.uninit();
		plays.clear();
		logins.clear();
		started = false;
	}

	public static synchronized int AV_GetLastError() {
		log("AV_GetLastError() -> " + lastError);
		return lastError;
	}

	public static synchronized AV_HANDLE AV_Login(AV_IN_Login in, AV_OUT_Login out) {
		String host = System.getProperty("dvr.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("dvr.port", "37777"));
		int channels = Integer.parseInt(System.getProperty("dvr.channels", "4"));
		AV_HANDLE h = null;
		if (!started)
			fail(ERR_NOT_STARTED);
		else if (in == null || out == null)
			fail(ERR_PARAM);
		else if (!host.equals(in.strDevIP) || port != in.nDevPort)
			fail(ERR_CONNECT);
		else if (!System.getProperty("dvr.user", "admin").equals(in.strUsername))
			fail(ERR_USER);
		else if (!System.getProperty("dvr.password", "admin").equals(in.strPassword))
			fail(ERR_PASSWORD);
		else {
			h = new AV_HANDLE(nextId++, 0);
			logins.put(h, channels);
			out.strDeviceType = "DVR stand-in";
			out.nChannelCount = channels;
			out.nAnalogChnNum = channels;
			out.nDigitalChnNum = 0;
			out.nProtocolVersion = 1;
			lastError = ERR_NONE;
		}
		log("AV_Login(" + (in == null ? null : in.strDevIP + ":" + in.nDevPort + ", user " + in.strUsername)
				+ ") -> " + (h != null ? h : "null, error " + lastError));
		if (h != null && in.connStatusListener != null)
			in.connStatusListener.onConnectStatus(h, true, in.strDevIP, in.nDevPort, null);
		return h;
	}

	public static synchronized AV_HANDLE AV_RealPlay(AV_HANDLE login, AV_IN_RealPlay in, AV_OUT_RealPlay out) {
		AV_HANDLE h = null;
		Integer channels = login == null ? null : logins.get(login);
		if (channels == null)
			fail(ERR_HANDLE);
		else if (in == null || in.playView == null)
			fail(ERR_PARAM);
		else if (in.nChannelID < 0 || in.nChannelID >= channels)
			fail(ERR_CHANNEL);
		else {
			h = new AV_HANDLE(nextId++, 1);
			plays.put(h, in);
			in.playView.showStream(in.nChannelID, in.nSubType);
			lastError = ERR_NONE;
		}
		log("AV_RealPlay(" + login + ", channel " + (in == null ? "?" : in.nChannelID + 1) + ", subtype "
				+ (in == null ? "?" : in.nSubType) + ") -> " + (h != null ? h : "null, error " + lastError)
				+ " (" + plays.size() + " stream(s) open)");
		if (h != null && in.netWorkListener != null)
			in.netWorkListener.onConnectStatus(login, true, h, null);
		return h;
	}

	/** Closes one live-view stream. */
	public static synchronized boolean AV_StopRealPlay(AV_HANDLE play) {
		AV_IN_RealPlay in = play == null ? null : plays.remove(play);
		if (in == null)
			fail(ERR_HANDLE);
		log("AV_StopRealPlay(" + play + ") -> " + (in != null ? "ok" : "refused, error " + lastError) + " ("
				+ plays.size() + " stream(s) open)");
		return in != null;
	}

	public static synchronized boolean AV_ControlPTZ(AV_HANDLE login, AV_IN_PTZ in, AV_OUT_PTZ out) {
		Integer channels = login == null ? null : logins.get(login);
		boolean ok = false;
		if (channels == null)
			fail(ERR_HANDLE);
		else if (in == null || in.nType < 0 || in.nType >= PTZ_NAMES.length)
			fail(ERR_PARAM);
		else if (in.nChannelID < 0 || in.nChannelID >= channels)
			fail(ERR_CHANNEL);
		else {
			ok = true;
			lastError = ERR_NONE;
			String cmd = "PTZ " + PTZ_NAMES[in.nType] + (in.bStop ? " stop" : " start") + ", speed " + in.nParam2;
			for (Map.Entry<AV_HANDLE, AV_IN_RealPlay> e : plays.entrySet())
				if (e.getValue().nChannelID == in.nChannelID)
					e.getValue().playView.showCommand(cmd);
		}
		log("AV_ControlPTZ(" + login + ", channel " + (in == null ? "?" : in.nChannelID + 1) + ", type "
				+ (in == null ? "?" : in.nType) + ", stop " + (in != null && in.bStop) + ", speed "
				+ (in == null ? "?" : in.nParam2) + ") -> " + (ok ? "ok" : "refused, error " + lastError));
		return ok;
	}
}
