/*
 * Tests TelberenClient and the GetAlarmPlanConfig request and response classes. The signing and
 * parsing tests run without a server. The other tests start CloudApi on port 0, so it picks a free
 * port, and point a client at it. They check results and the error code left after each request.
 * tearDown clears the clock-skew property and stops the server only if one was started.
 */
package com.telberen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telberen.client.api.civil.device.GetAlarmPlanConfig;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import cloudapi.CloudApi;

/** Signing of the cloud API requests, parsing of the answers and the error code left for the caller. */
@RunWith(RobolectricTestRunner.class)
public class TelberenClientTest {
	/**
	 * Stays null in tests that start no server, which is why tearDown checks it.
	 */
	private CloudApi api;

	@After
	public void tearDown() throws Exception {
		System.clearProperty("cloudapi.clockSkew");
		if (api != null)
			api.stop();
	}

	private static String md5(String s) throws Exception {
		// Hex MD5 of the UTF-8 bytes. Signum 1 makes the digest positive, and %032x pads back any
		// leading zero bytes that BigInteger drops.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	private static GetAlarmPlanConfig.RequestData plansOf(String sn, String channel) {
		GetAlarmPlanConfig.RequestData d = new GetAlarmPlanConfig.RequestData();
		d.deviceId = sn;
		d.channelId = channel;
		return d;
	}

	/**
	 * Every client uses the same account; only the password differs between calls.
	 */
	private TelberenClient client(String password) {
		TelberenClient c = new TelberenClient();
		c.setHost("127.0.0.1:" + api.port());
		c.setAuth("13800000000", password);
		return c;
	}

	@Test
	public void aRequestIsSignedOverMethodUriDateBodyAndThePasswordDigest() throws Exception {
		GetAlarmPlanConfig req = new GetAlarmPlanConfig();
		req.data = plansOf("4C05A7DPAZ00002", "1");
		// build() must succeed before getUri and getBody hold the path and the JSON of the data
		// fields.
		assertTrue(req.build());
		assertEquals("/civil/device/GetAlarmPlanConfig", req.getUri());
		JSONObject body = new JSONObject(req.getBody());
		assertEquals("4C05A7DPAZ00002", body.getString("deviceId"));
		assertEquals("1", body.getString("channelId"));

		// The host in this URL plays no part in the signature, which uses only the path passed in
		// getUri.
		HttpPost post = new HttpPost("http://127.0.0.1/civil/device/GetAlarmPlanConfig");
		String date = "Tue, 15 Nov 1994 08:12:31 GMT";
		// sign receives the MD5 of the password, not the password itself, plus an explicit Date
		// value so the header can be recomputed here.
		assertTrue(req.sign(post, "13800000000", md5("cloud123456"), date));
		assertEquals(date, post.getFirstHeader("Date").getValue());
		// The signed string is method, URI, date and body, each followed by a newline, then the
		// password digest. Its MD5 follows "HS", the account and a colon.
		assertEquals("HS 13800000000:" + md5("POST\n/civil/device/GetAlarmPlanConfig\n" + date + "\n" + req.getBody() + "\n"
				+ md5("cloud123456")), post.getFirstHeader("Authorization").getValue());
	}

	@Test
	public void aServerWithAnotherClockIsAskedAgainWithItsDate() throws Exception {
		// The property offsets the server clock by 3600. The request still succeeds, which shows
		// the client asks again using the server's date.
		System.setProperty("cloudapi.clockSkew", "3600");
		api = CloudApi.start(0);
		GetAlarmPlanConfig.ResponseData plans = client("cloud123456").request(plansOf("4C05A7DPAZ00002", "1"), 5000);
		assertEquals(1, plans.channels.size());
		assertEquals("1", plans.channels.get(0).channelId);
		// A channel without rules comes back as an empty list, not null.
		assertTrue("no rules yet: an empty list", plans.channels.get(0).rules.isEmpty());
	}

	@Test
	public void theErrorCodeIsThatOfTheLastRequest() throws Exception {
		api = CloudApi.start(0);
		TelberenClient c = client("wrong-password");
		// A fresh client reports 0 before any request.
		assertEquals("nothing failed yet", 0, c.getErrorCode());
		assertNull(c.request(plansOf("4C05A7DPAZ00002", "1"), 5000));
		// A failed authentication leaves the HTTP status 401 as the error code.
		assertEquals(401, c.getErrorCode());

		c = client("cloud123456");
		assertNull(c.request(plansOf("4C05A7DPAZ00002", "9"), 5000));
		// With valid credentials but unknown channel "9", the request returns null and the API's
		// own code 2001 is kept.
		assertEquals("the API's code", 2001, c.getErrorCode());
		assertTrue(c.request(plansOf("4C05A7DPAZ00002", "1"), 5000) != null);
		// A successful request resets the code to 0, so the code always reflects the last request
		// only.
		assertEquals(0, c.getErrorCode());
		// Binding and then closing an ephemeral port gives a port with nothing listening, so the
		// request gets no answer and the code is -1.
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		gone.close();
		c.setHost("127.0.0.1:" + gone.getLocalPort());
		assertNull(c.request(plansOf("4C05A7DPAZ00002", "1"), 5000));
		assertEquals("no answer", -1, c.getErrorCode());
	}

	@Test
	public void answersAreParsedFromTheEnvelope() {
		GetAlarmPlanConfig.Response r = new GetAlarmPlanConfig.Response();
		// The envelope carries code, desc and data; the second channel deliberately has no rules
		// field.
		r.setBody("{\"code\":1000,\"desc\":\"OK\",\"data\":{\"channels\":[{\"channelId\":\"0\",\"rules\":[{\"beginTime\":\"07:45:00\","
				+ "\"endTime\":\"09:00:00\",\"enable\":true,\"period\":\"workday\"}]},{\"channelId\":\"1\"}]}}");
		r.parse();
		assertEquals(1000, r.getApiRetCode());
		assertEquals("OK", r.getApiRetDesc());
		GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement rule = r.data.channels.get(0).rules.get(0);
		assertEquals("07:45:00", rule.beginTime);
		assertEquals("09:00:00", rule.endTime);
		assertTrue(rule.enable);
		assertEquals("workday", rule.period);
		assertTrue("a missing list is empty", r.data.channels.get(1).rules.isEmpty());

		r = new GetAlarmPlanConfig.Response();
		// An error envelope without data still yields its code and description.
		r.setBody("{\"code\":3001,\"desc\":\"user exists\"}");
		r.parse();
		assertEquals(3001, r.getApiRetCode());
		assertEquals("user exists", r.getApiRetDesc());

		r = new GetAlarmPlanConfig.Response();
		// A non-JSON body must not parse as success: the code is neither 1000 nor 0.
		r.setBody("<html>502 Bad Gateway</html>");
		r.parse();
		assertFalse(r.getApiRetCode() == 1000 || r.getApiRetCode() == 0);
	}
}
