/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is not served on Maven Central):
 * posts the envelope's SOAP 1.1 request to the URL with its SOAPAction over HttpURLConnection and
 * reads the answer into the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	/** true keeps the last request and answer in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	private final String url;
	private final int timeout = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * An answer with HTTP status 2xx or 500 (a SOAP Fault) is parsed into the envelope; any other
	 * status, and a failed connection, is an IOException; an answer that is not a SOAP envelope is
	 * an XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.createRequestData();
		if (debug) {
			requestDump = new String(request, "UTF-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if ((status / 100 != 2 && status != 500) || in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) >= 0) {
				answer.write(buf, 0, n);
			}
			in.close();
			if (debug) {
				responseDump = new String(answer.toByteArray(), "UTF-8");
			}
			envelope.parse(new ByteArrayInputStream(answer.toByteArray()));
		} finally {
			connection.disconnect();
		}
	}
}
