/*
 * Builds string-typed ApiRequest objects through one static factory per HTTP method; startRequest
 * hands the listener to execute with this class's own counter, kept apart from JsonRequest's.
 */
package com.dorrono.android.lib.http.request;

import com.dorrono.android.lib.http.ApiRequest;

/**
 * 提交一个字符串请求
 */
public class StringRequest extends ApiRequest<String> {

	public static StringRequest get(String url) {
		return new StringRequest(url, "GET");
	}

	public static StringRequest post(String url) {
		return new StringRequest(url, "POST");
	}

	public static StringRequest put(String url) {
		return new StringRequest(url, "PUT");
	}

	public static StringRequest head(String url) {
		return new StringRequest(url, "HEAD");
	}

	public static StringRequest delete(String url) {
		return new StringRequest(url, "DELETE");
	}

	public static StringRequest patch(String url) {
		return new StringRequest(url, "patch");
	}

	/**
	 * Each startRequest passes the current value and then increments it, starting at 0.
	 */
	public static int requestCounter = 0;

	public StringRequest(String url, String method) {
		super(url,method);
	}

	public Thread startRequest(ResponseListener<String> listener) {
		return super.execute(listener, requestCounter++, null);
	}
}
