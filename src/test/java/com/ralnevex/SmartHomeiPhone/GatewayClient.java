package com.ralnevex.SmartHomeiPhone;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A second phone on the gateway stand-in: logs in, sends commands and keeps what the gateway pushes to it. */
final class GatewayClient implements Closeable {
	private final Socket socket;
	private final StringBuffer seen = new StringBuffer();

	GatewayClient(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		Thread t = new Thread(() -> {
			try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
				for (int c; (c = in.read()) >= 0; ) seen.append((char) c);
			} catch (IOException ignored) {
			}
		}, "second-phone");
		t.setDaemon(true);
		t.start();
		send("{\"type\":111,\"id\":0,\"value\":\"second-phone\"}");
	}

	void send(String json) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((json + " ").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Whether the gateway has pushed a frame holding this text. */
	boolean saw(String text) { return seen.indexOf(text) >= 0; }

	@Override
	public void close() throws IOException { socket.close(); }
}
