/*
 * Shared base for objects built from JSON responses: a subclass fills its fields in build, using
 * static readers that turn missing, null or empty values into null, 0 or false instead of
 * throwing. getJsonArray fills a list field with item objects, each made by reflection from its
 * own JSON object.
 */
package com.mdx.mobile.json.JsonData;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the response parsers. The readers are static so that nested item classes, which do not
 * extend this class, can call them too.
 */
public abstract class JsonData implements Serializable {
	private static final long serialVersionUID = 1L;

	public JsonData() {
	}

	public abstract void build(JSONObject json) throws Exception;

	/**
	 * A missing key or a JSON null gives null; any other value is returned as its text.
	 */
	public static String getJsonString(JSONObject json, String key) throws JSONException {
		if (!json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.getString(key);
	}

	/**
	 * A missing key, a JSON null or an empty text gives 0; a number or numeric text is converted,
	 * anything else throws.
	 */
	public static int getJsonInt(JSONObject json, String key) throws JSONException {
		if (isBlank(json, key)) {
			return 0;
		}
		return json.getInt(key);
	}

	public static long getJsonLong(JSONObject json, String key) throws JSONException {
		if (isBlank(json, key)) {
			return 0;
		}
		return json.getLong(key);
	}

	/**
	 * A missing key gives false; true, 1, "1" and "true" give true.
	 */
	public static boolean getJsonBoolean(JSONObject json, String key) throws JSONException {
		if (isBlank(json, key)) {
			return false;
		}
		// getString turns a JSON true into "true" and a number 1 into "1", so literal and text
		// forms both pass the check below; 2 or "yes" give false.
		String value = json.getString(key);
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	/**
	 * Builds one item per object of the array under key through the class's public (JSONObject)
	 * constructor, and appends it to list. A missing or non-array value adds nothing. An item that
	 * fails to build throws its own exception.
	 */
	public static <T> void getJsonArray(JSONObject json, String key, Class<T> clazz, ArrayList<T> list)
			throws Exception {
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return;
		}
		// Looked up once, before the loop; a class without a public (JSONObject) constructor
		// throws NoSuchMethodException even when the array is empty.
		Constructor<T> constructor = clazz.getConstructor(JSONObject.class);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			try {
				list.add(constructor.newInstance(item));
			} catch (InvocationTargetException e) {
				// Unwraps the exception the constructor threw, so callers see the parse error
				// itself, such as a JSONException, rather than the reflection wrapper; an Error
				// cause keeps the wrapper.
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw e;
			}
		}
	}

	private static boolean isBlank(JSONObject json, String key) {
		// Only the empty text counts as blank: "" gives 0 or false, while " " goes on to getInt,
		// which throws.
		return !json.has(key) || json.isNull(key) || "".equals(json.opt(key));
	}
}
