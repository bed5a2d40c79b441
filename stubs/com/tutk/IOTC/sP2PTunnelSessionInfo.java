/*
 * Stand-in for the TUTK P2P library's com.tutk.IOTC.sP2PTunnelSessionInfo (the TUTK library is not
 * served): what P2PTunnelAPIs reports of a new session. Only the members the app calls.
 */
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {

	private final int sid;
	private final String remoteIP;
	private final int natType;

	sP2PTunnelSessionInfo(int sid, String remoteIP, int natType) {
		this.sid = sid;
		this.remoteIP = remoteIP;
		this.natType = natType;
	}

	public int getSID() {
		return sid;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public int getNatType() {
		return natType;
	}
}
