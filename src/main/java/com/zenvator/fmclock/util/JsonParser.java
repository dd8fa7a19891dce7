/*
 * Flattens JSON object text into a caller-supplied map: nested objects are re-parsed and merged
 * into the same map, other non-null values become strings, and JSON null values are skipped. The
 * object variant also turns arrays into lists, where each object element becomes its own separate
 * map. The map passed in is filled in place and returned; after a parse error it holds whatever
 * was added before the failure.
 */
package com.zenvator.fmclock.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {
	
	/**
	 * 解析json消息为键值对
	 * @return 当两层json数据中出现相同key值时，后一个将覆盖
	 */
	public Map<String, String> parseJsonToStringMap(String jsonString, Map<String, String> resultMap) {
		Map<String, String> ret = resultMap;
		try {
			JSONObject jObj = new JSONObject(jsonString);
			Iterator<String> keyIt = jObj.keys();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				Object objVal = jObj.get(key);
				if (objVal instanceof String) {
					String val = (String)objVal;
					ret.put(key, val);
				} else if (objVal instanceof Integer) {
					int val = (Integer)objVal;
					ret.put(key, "" + val);
				} else if (objVal instanceof JSONObject) {
					// Example: {"n":5,"ok":true,"z":null,"o":{"m":"v"}} yields n=5, ok=true and
					// m=v, with no entry for z or o.
					ret = parseJsonToStringMap(((JSONObject)objVal).toString(), ret);
				} else if (objVal != JSONObject.NULL) {
					// Covers values such as Long, Double, Boolean and JSONArray, stored as their
					// string form.
					ret.put(key, "" + objVal);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 解析json消息为键值对，字段对应值可能为数组
	 * @return 当两层json数据中出现相同key值时，后一个将覆盖
	 */
	public Map<String, Object> parseJsonToObjectMap(String jsonString, Map<String, Object> resultMap) {
		Map<String, Object> ret = resultMap;
		try {
			JSONObject jObj = new JSONObject(jsonString);
			Iterator<String> keyIt = jObj.keys();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				Object objVal = jObj.get(key);
				if (objVal instanceof String) {
					String val = (String)objVal;
					ret.put(key, val);
				} else if (objVal instanceof Integer) {
					int val = (Integer)objVal;
					ret.put(key, "" + val);
				} else if (objVal instanceof JSONArray) {
					// Example: {"l":[1,{"k":"v"}]} stores l as a list of the string 1 and a map
					// k=v; arrays nested in the array keep their string form.
					List<Object> mapValues = new ArrayList<Object>();
					JSONArray objVals = (JSONArray)objVal;
					for (int i = 0; i < objVals.length(); i++) {
						Object item = objVals.get(i);
						if (!(item instanceof JSONObject)) {
							mapValues.add("" + item);
							continue;
						}
						Map<String, Object> mapVal = parseJsonToObjectMap(objVals.getJSONObject(i).toString(),
								new HashMap<String, Object>());
						mapValues.add(mapVal);
					}
					ret.put(key, mapValues);
				} else if (objVal instanceof JSONObject) {
					ret = parseJsonToObjectMap(((JSONObject)objVal).toString(), ret);
				} else if (objVal != JSONObject.NULL) {
					ret.put(key, "" + objVal);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
}
