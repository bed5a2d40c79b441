// Stands in for the cloud login web service (a .NET SOAP service, ALL_Webserver.asmx) that the MQTT
// link and the cloud account screen call. It answers the SOAP 1.1 "Login" call of namespace
// http://fileupload.com/: identity_card is the account, PassWord the password AES-encrypted as the app
// sends it (EncryptUtil: AES/ECB/PKCS5, Base64, key cloudlogin.key). LoginResult is "用户存在" for a
// known account with its password, "密码错误" for a wrong password and "用户不存在" otherwise.
//
// Start: java -cp <classes> cloudlogin.CloudLogin [port]
// System properties: cloudlogin.accounts (stubs/cloudlogin/accounts.txt: "account password" lines),
//   cloudlogin.key (LOGIN_AES_KEY_16), cloudlogin.page (when set, read at each call: every call is
//   answered with this text as an HTML page, as a proxy or a service under upkeep may answer).
package cloudlogin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CloudLogin {
	static final String NS = "http://fileupload.com/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

	private final Map<String, String> accounts = new LinkedHashMap<>();
	private final String key = System.getProperty("cloudlogin.key", "LOGIN_AES_KEY_16");
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 86);
	}

	/** Loads the account list and serves /ZTWY/Webserver/ALL_Webserver.asmx on 127.0.0.1:port (0 = free). */
	public static CloudLogin start(int port) throws IOException {
		CloudLogin c = new CloudLogin();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("cloudlogin.accounts", "stubs/cloudlogin/accounts.txt")))) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 2 && !w[0].startsWith("#")) c.accounts.put(w[0], w[1]);
		}
		c.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		c.server.createContext("/ZTWY/Webserver/ALL_Webserver.asmx", c::serve);
		c.server.start();
		OUT.println("cloud login on 127.0.0.1:" + c.port() + ", " + c.accounts.size() + " accounts");
		return c;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	private void serve(HttpExchange ex) throws IOException {
		String page = System.getProperty("cloudlogin.page");
		if (page != null) {
			byte[] html = page.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, html.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(html);
			}
			return;
		}
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		action = action == null ? "" : action.replace("\"", "");
		int status = 200;
		String body;
		try (InputStream in = ex.getRequestBody()) {
			if (!"POST".equals(ex.getRequestMethod()) || !action.equals(NS + "Login")) {
				status = 500;
				body = fault("soap:Client", "Unknown SOAPAction " + action);
			} else {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Document doc = f.newDocumentBuilder().parse(in);
				NodeList calls = doc.getElementsByTagNameNS(NS, "Login");
				if (calls.getLength() == 0) {
					status = 500;
					body = fault("soap:Client", "No Login element");
				} else {
					Element call = (Element) calls.item(0);
					String result = login(text(call, "identity_card"), text(call, "PassWord"));
					OUT.println("cloud login " + text(call, "identity_card") + ": " + result);
					body = "<LoginResponse xmlns=\"" + NS + "\"><LoginResult>" + result + "</LoginResult></LoginResponse>";
				}
			}
		} catch (Exception e) {
			status = 500;
			body = fault("soap:Client", String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;"));
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private String login(String account, String encrypted) {
		String known = account == null ? null : accounts.get(account);
		if (known == null) return "用户不存在";
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			String password = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
			return known.equals(password) ? "用户存在" : "密码错误";
		} catch (Exception e) { // no password, or not encrypted with the service's key
			return "密码错误";
		}
	}

	private static String text(Element parent, String name) {
		NodeList n = parent.getElementsByTagNameNS("*", name);
		return n.getLength() == 0 ? null : n.item(0).getTextContent();
	}

	private static String fault(String code, String text) {
		return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + text + "</faultstring></soap:Fault>";
	}
}
