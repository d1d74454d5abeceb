/*
 * toMap and toList parse text with org.json, and fromJSON then recurses, turning nested objects
 * into HashMaps and arrays into ArrayLists. toJSON walks the other way. HashMap keeps no key
 * order, so a round trip can reorder an object's keys.
 */
package com.welbelix.lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into Maps and Lists and back. JSON null becomes null.
 */
public class JsonHelper {

	public static Map<String, Object> toMap(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	public static List<Object> toList(String json) throws JSONException {
		return toList(new JSONArray(json));
	}

	/**
	 * Maps become JSONObjects and Lists JSONArrays; toString() of the result is the JSON text.
	 */
	public static Object toJSON(Object object) throws JSONException {
		if (object instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) object).entrySet()) {
				// Keys pass through String.valueOf, so a null key becomes "null". Keys that give
				// the same string overwrite each other, and the last one wins.
				json.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
			return json;
		}
		if (object instanceof List) {
			JSONArray json = new JSONArray();
			for (Object value : (List<?>) object) {
				json.put(toJSON(value));
			}
			return json;
		}
		// A Java null becomes JSONObject.NULL so that put keeps the key. Scalars pass through as
		// they are, and org.json accepts or rejects them.
		return object == null ? JSONObject.NULL : object;
	}

	private static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// get never returns Java null here; a JSON null arrives as JSONObject.NULL, and
			// fromJSON maps it.
			map.put(key, fromJSON(json.get(key)));
		}
		return map;
	}

	private static List<Object> toList(JSONArray json) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < json.length(); i++) {
			list.add(fromJSON(json.get(i)));
		}
		return list;
	}

	private static Object fromJSON(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// Strings, numbers and booleans come back exactly as org.json parsed them.
		return value == JSONObject.NULL ? null : value;
	}
}
