/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served on Maven Central). Only what the
 * app and the stand-in's own classes use: a SOAP 1.1 envelope around bodyOut (request) and bodyIn
 * (parsed answer).
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	/** SOAP 1.1 envelope namespace. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request document (UTF-8) for bodyOut; used by the transport. */
	public abstract byte[] createRequestData() throws IOException;

	/** Reads an answer document into bodyIn; used by the transport. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
