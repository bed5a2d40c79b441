/*
 * A caller fills the HTTP status, reason, date and body through the setters, then parse reads the
 * JSON envelope: the API code, the description and data, which fromJson turns into the subclass's
 * typed objects by reflection on public fields.
 */
package com.telberen.client;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP status and reason, the raw body, and, after parse(), the envelope
 * {"code":1000,"desc":"OK","data":{...}}: code and desc become the API result, data fills the
 * subclass's public field "data" (missing members stay unset, missing lists become empty lists).
 */
public abstract class TelberenResponse {

	private int code;
	private String desc;
	private String body;
	private String dateStr;
	/**
	 * Stays -1 until parse succeeds, and is set to -1 again whenever parse fails.
	 */
	private int apiRetCode = -1;
	private String apiRetDesc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	/** Name of the header that carries the server's date. */
	public String getDateHeader() {
		return "Date";
	}

	public int getApiRetCode() {
		return apiRetCode;
	}

	public String getApiRetDesc() {
		return apiRetDesc;
	}

	/**
	 * Any failure, such as no "code" member, a subclass without a public data field or a type
	 * mismatch inside data, sets -1 and a "bad response:" description instead of throwing. A
	 * missing data object is read as {}, so data is still built.
	 */
	public void parse() {
		try {
			JSONObject envelope = new JSONObject(body);
			apiRetCode = envelope.getInt("code");
			apiRetDesc = envelope.optString("desc", null);
			Field field = getClass().getField("data");
			JSONObject data = envelope.optJSONObject("data");
			field.set(this, fromJson(data != null ? data : new JSONObject(), field.getGenericType()));
		} catch (Exception e) {
			apiRetCode = -1;
			apiRetDesc = "bad response: " + e.getMessage();
		}
	}

	static Object fromJson(Object json, Type type) throws Exception {
		Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		// JSON null or an absent member gives an empty list for list types and null for everything
		// else.
		if (json == null || json == JSONObject.NULL) {
			return List.class.isAssignableFrom(cls) ? new ArrayList<Object>() : null;
		}
		if (List.class.isAssignableFrom(cls)) {
			Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>();
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.get(i), item));
			}
			return list;
		}
		// Strings and booleans are read from the value's text, so 5 becomes "5" and only true or
		// the text "true" in any case gives true; ints and longs need a JSON number, so "5" throws
		// and parse fails.
		if (cls == String.class) {
			return json.toString();
		}
		if (cls == boolean.class || cls == Boolean.class) {
			return Boolean.valueOf(json.toString());
		}
		if (cls == int.class || cls == Integer.class) {
			return ((Number) json).intValue();
		}
		if (cls == long.class || cls == Long.class) {
			return ((Number) json).longValue();
		}
		// Objects need a public no-argument constructor. Members absent from the JSON keep their
		// constructed values, absent list fields become empty lists, and a JSON null on a
		// primitive field keeps its default: {"enable":null} leaves enable false.
		Object value = cls.getDeclaredConstructor().newInstance();
		JSONObject object = (JSONObject) json;
		for (Field field : cls.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())
					&& (object.has(field.getName()) || List.class.isAssignableFrom(field.getType()))) {
				Object member = fromJson(object.opt(field.getName()), field.getGenericType());
				if (member != null || !field.getType().isPrimitive()) {
					field.set(value, member);
				}
			}
		}
		return value;
	}
}
