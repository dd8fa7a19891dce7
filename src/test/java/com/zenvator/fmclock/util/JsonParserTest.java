/*
 * Checks JsonParser's two ways of flattening a JSON object through one shared parser:
 * parseJsonToStringMap lifts members of nested objects to top-level keys as text, and
 * parseJsonToObjectMap keeps arrays as lists of maps.
 */
package com.zenvator.fmclock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private final JsonParser parser = new JsonParser();

	@Test
	public void flattensNestedObjectsAndNumbersAsText() {
		Map<String, String> map = parser.parseJsonToStringMap(
				"{\"status\":\"success\",\"fmnumber\":10001,\"data\":{\"nickname\":\"Ann\",\"status\":\"inner\"}}",
				new HashMap<String, String>());
		assertEquals("10001", map.get("fmnumber"));
		assertEquals("Ann", map.get("nickname"));
		// The nested "status" is expected to replace the outer "success" under the same flat key.
		assertEquals("inner", map.get("status"));
	}

	@Test
	public void objectMapKeepsArraysOfObjects() {
		Map<String, Object> map = parser.parseJsonToObjectMap(
				"{\"status\":\"success\",\"list\":[{\"fmnumber\":\"1\"},{\"fmnumber\":2}]}",
				new HashMap<String, Object>());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
		assertEquals(2, list.size());
		// The bare number 2 is expected as the text "2", the same as the quoted "1".
		assertEquals("2", list.get(1).get("fmnumber"));
	}

	@Test
	public void keepsValuesOfOtherTypesAsTextAndSkipsNull() {
		Map<String, String> map = parser.parseJsonToStringMap(
				"{\"status\":\"success\",\"flag\":true,\"logo\":null,\"later\":\"x\"}", new HashMap<String, String>());
		assertEquals("true", map.get("flag"));
		// A JSON null gives no usable value, yet the member after it must still be read.
		assertNull(map.get("logo"));
		assertEquals("x", map.get("later"));
	}
}
