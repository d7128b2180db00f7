package com.belnelio.k51.net.http;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer body: a ResponseInfo wrapper is taken off, and an array body is parsed as an array. */
@RunWith(RobolectricTestRunner.class)
public class JSONHttpResponseHandlerTest {

	@Test
	public void bodiesParseAsJson() throws Exception {
		JSONHttpResponseHandler handler = new JSONHttpResponseHandler();
		assertEquals(1, ((JSONObject) handler.parseResponse("{\"ResponseInfo\":{\"result\":1}}")).getInt("result"));
		assertEquals(2, ((JSONArray) handler.parseResponse(" [{\"id\":1},{\"id\":2}]")).length());
	}
}
