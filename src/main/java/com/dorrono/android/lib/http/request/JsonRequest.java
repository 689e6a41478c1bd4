/*
 * Builds JSON HTTP requests: each static factory pairs a URL with one HTTP method and passes them
 * to ApiRequest. startRequest runs the request through execute, tagged with the next value of a
 * counter that all JsonRequest instances share. parseBody turns the response text into a
 * JsonObjectWrapper and wraps any JSON syntax error in ApiException.
 */
package com.dorrono.android.lib.http.request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonObjectWrapper;

/**
 * 提交一个json请求
 */
public class JsonRequest extends ApiRequest {

	public static JsonRequest get(String url) {
		return new JsonRequest(url, "GET");
	}

	public static JsonRequest post(String url) {
		return new JsonRequest(url, "POST");
	}

	public static JsonRequest put(String url) {
		return new JsonRequest(url, "PUT");
	}

	public static JsonRequest head(String url) {
		return new JsonRequest(url, "HEAD");
	}

	public static JsonRequest delete(String url) {
		return new JsonRequest(url, "DELETE");
	}

	public static JsonRequest patch(String url) {
		return new JsonRequest(url, "patch");
	}

	/**
	 * Shared by every JsonRequest; each startRequest passes the current value and then increments
	 * it, so the first request gets 0, the next 1.
	 */
	public static int requestCounter = 0;

	public JsonRequest(String url, String method) {
		super(url,method);
	}

	public Thread startRequest(ResponseListener<JsonObjectWrapper> listener) {
		return super.execute(listener, requestCounter++, null);
	}

	@Override
	protected Object parseBody(String responseString, Map responseHeaders) throws ApiException {
		return parseResponse(responseString, responseHeaders);
	}

	protected JsonObjectWrapper parseResponse(String responseString, Map<String, String> responseHeaders) throws ApiException {
		try {
			return JsonObjectWrapper.wrap(new JSONObject(responseString));
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

}
