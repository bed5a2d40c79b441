package com.telberen.client;

import com.telberen.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One API call. A subclass is named after its API (its package below "api." and its class name
 * give the URI) and holds the call's input in a public field "data"; its body is that object as
 * JSON.
 */
public abstract class TelberenRequest {

	public enum Method { GET, POST }

	private String body = "";

	public String getUri() {
		// com.telberen.client.api.civil.device.GetAlarmPlanConfig -> /civil/device/GetAlarmPlanConfig
		String name = getClass().getName();
		return "/" + name.substring(name.indexOf(".api.") + 5).replace('.', '/');
	}

	public Method getMethod() {
		return Method.POST;
	}

	public String getContentType() {
		return "application/json; charset=utf-8";
	}

	public String getBody() {
		return body;
	}

	public boolean build() {
		try {
			Object data = getClass().getField("data").get(this);
			if (data == null) {
				return false;
			}
			body = toJson(data).toString();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds the Date header (date, or now when null) and "Authorization: HS user:sig", where sig is
	 * md5hex(METHOD \n URI \n Date \n body \n password).
	 */
	public boolean sign(HttpRequestBase request, String username, String password, String date) {
		if (username == null || password == null) {
			return false;
		}
		if (date == null) {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = format.format(new Date());
		}
		String signed = getMethod().name() + "\n" + getUri() + "\n" + date + "\n"
				+ (getMethod() == Method.POST ? body : "") + "\n" + password;
		request.setHeader("Date", date);
		request.setHeader("Authorization", "HS " + username + ":" + Utils.md5hex(signed));
		return true;
	}

	public abstract TelberenResponse createResponse();

	/** Public instance fields become members; lists become arrays; null fields are left out. */
	static Object toJson(Object value) throws Exception {
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(item == null ? JSONObject.NULL : toJson(item));
			}
			return array;
		}
		JSONObject object = new JSONObject();
		for (Field field : value.getClass().getFields()) {
			Object member = field.get(value);
			if (!Modifier.isStatic(field.getModifiers()) && member != null) {
				object.put(field.getName(), toJson(member));
			}
		}
		return object;
	}
}
