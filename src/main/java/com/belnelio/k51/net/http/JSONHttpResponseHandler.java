/*
 * Adapts a loopj JSON response handler so response bodies can be mapped to a chosen bean class
 * with Gson. parseResponse turns the body into an object, unwrapping a top-level ResponseInfo
 * field first. handleMessage sends success messages to handleSuccessJsonMessage, which routes
 * HttpBaseResponse results to onSuccess and everything else to the parent's handling.
 */
package com.belnelio.k51.net.http;

import android.os.Message;

import com.google.gson.Gson;
import com.belnelio.k51.bean.http.HttpBaseResponse;
import com.belnelio.k51.util.Logger;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHttpResponseHandler extends JsonHttpResponseHandler {

	/**
	 * One Gson instance is shared by every handler; Gson is thread-safe.
	 */
	private static Gson gson = new Gson();
	/**
	 * Null means no bean class, so bodies are parsed into org.json values instead.
	 */
	private Class cls = null;

	public JSONHttpResponseHandler() {
		super();
	}

	public JSONHttpResponseHandler(Class cls) {
		super();
		this.cls = cls;
	}

	/**
	 * 成功返回的数据列表.
	 */
	public void onSuccess(final HttpBaseResponse response) {

	}

	/**
	 * 处理完整的与cgi交互后的完整结果, 解析结果.
	 */
	@Override
	protected void handleSuccessJsonMessage(final int statusCode,
			final Object jsonResponse) {

		// Only results Gson built from HttpBaseResponse or a subclass reach onSuccess; JSONObject,
		// JSONArray and String results go to the parent.
		if (jsonResponse instanceof HttpBaseResponse) {
			HttpBaseResponse response = (HttpBaseResponse) jsonResponse;
			onSuccess(response);
		} else {
			super.handleSuccessJsonMessage(statusCode, jsonResponse);
		}
	}

	/**
	 * 处理成功消息, 其余消息交给父类.
	 */
	@Override
	protected void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			// For message 0, element 0 is read as the status code and element 2 as the parsed
			// response.
			Object[] response = (Object[]) msg.obj;
			handleSuccessJsonMessage(((Integer) response[0]).intValue(),
					response[2]);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/**
	 * 将返回字符串转化为对应实体类
	 * <p>
	 * 未指定bean类时按JSON解析, 非JSON内容原样返回.
	 */
	@Override
	protected Object parseResponse(final String responseBody)
			throws JSONException {
		Object result = null;
		String s = responseBody.trim();
		Logger.getLogger().d("responseBody :" + s);

		// Only text starting with { or [ is parsed; e.g. {"ResponseInfo":{"id":1}} is first
		// reduced to {"id":1}, while an array is parsed as it is.
		if (s.startsWith("{") || s.startsWith("[")) {
			String newResponseBody = s.startsWith("{") ? removeTag(s) : s;
			if (cls != null) {
				result = gson.fromJson(newResponseBody, cls);
			} else {
				// 解析返回包
				result = new JSONTokener(newResponseBody).nextValue();
			}
		}

		// If nothing was parsed or parsing produced null, the trimmed raw text is returned.
		if (result == null) {
			result = s;
		}
		return result;
	}

	/**
	 * 去掉重复的一层
	 */
	private String removeTag(final String responseBody) throws JSONException {
		JSONObject json = new JSONObject(responseBody);

		// Without ResponseInfo the original text is returned unchanged; malformed JSON throws
		// JSONException out of parseResponse.
		if (json.has("ResponseInfo")) {
			return json.getString("ResponseInfo");
		}

		return responseBody;
	}
}
