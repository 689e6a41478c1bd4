/*
 * Sends GET and POST requests with form-encoded parameters and returns the response body as a
 * string, or null or empty on failure. The plain variants use Apache HttpClient and attach each
 * header from VariableData.mCommonParams plus a User-Agent chosen by VariableData.hasWifi, so
 * VariableData.init must run first or they return null without sending. The https variants use
 * HttpsURLConnection with ten-second timeouts and no common headers. transportPairsToString builds
 * query and body strings, and getStringFromInputStream reads https replies.
 */
package com.zalneno.comment;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpConnection {

	public final static String TAG = "HttpConnection";

	public static final int CONNECT_TIME_OUT = 10000;
	public static final int READ_TIME_OUT = 10000;

	public static Context context;

	public static String encoding = "UTF-8";

	/**
	 * Appends the encoded parameters after a '?' even when the list is empty; params a=x give
	 * url?a=x, while an empty list gives url? alone.
	 */
	public static String httpGet(String url_str, List<NameValuePair> params) {
		String msg = transportPairsToString(params);
		String urlString = url_str + "?" + msg;
		HttpGet request = new HttpGet(urlString);
		if (VariableData.mCommonParams != null) {
			for (int i = 0; i < VariableData.mCommonParams.size(); i++) {
				NameValuePair param = VariableData.mCommonParams.get(i);
				request.addHeader(param.getName(), param.getValue());
			}
			// setHeader replaces the User-Agent already added from the common list; a hasWifi
			// value other than -1, 0 or 1 keeps that common entry, which ends in WiFi.
			if (VariableData.hasWifi == -1) {
				request.setHeader("User-Agent", String.format(
						"DorronoApp %s / Android %s / UnknownWiFi",
						Utils.versionName, android.os.Build.VERSION.RELEASE));
			} else if (VariableData.hasWifi == 0) {
				request.setHeader("User-Agent", String.format(
						"DorronoApp %s / Android %s / WiFi", Utils.versionName,
						android.os.Build.VERSION.RELEASE));
			} else if (VariableData.hasWifi == 1) {
				request.setHeader("User-Agent", String.format(
						"DorronoApp %s / Android %s / NotWiFi",
						Utils.versionName, android.os.Build.VERSION.RELEASE));
			}
		} else {
			return null;
		}

		String resultString = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			response.getHeaders("Dorrono-Uid");
			// Only a 200 reply yields a body; other statuses and any thrown exception leave
			// resultString null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultString = EntityUtils.toString(response.getEntity(),
						encoding);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down in finally releases the per-call client whether
			// or not execute succeeded.
			client.getConnectionManager().shutdown();
		}
		return resultString;
	}

	/**
	 * Builds headers the same way as httpGet but sends the parameters as a form-encoded body in
	 * the charset held by encoding.
	 */
	public static String httpPost(String url_str, List<NameValuePair> params) {
		HttpPost request = new HttpPost(url_str);
		if (VariableData.mCommonParams != null) {
			for (int i = 0; i < VariableData.mCommonParams.size(); i++) {
				NameValuePair param = VariableData.mCommonParams.get(i);
				request.addHeader(param.getName(), param.getValue());
			}
			if (VariableData.hasWifi == -1) {
				request.setHeader("User-Agent", String.format(
						"DorronoApp %s / Android %s / UnknownWiFi",
						Utils.versionName, android.os.Build.VERSION.RELEASE));
			} else if (VariableData.hasWifi == 0) {
				request.setHeader("User-Agent", String.format(
						"DorronoApp %s / Android %s / WiFi", Utils.versionName,
						android.os.Build.VERSION.RELEASE));
			} else if (VariableData.hasWifi == 1) {
				request.setHeader("User-Agent", String.format(
						"DorronoApp %s / Android %s / NotWiFi",
						Utils.versionName, android.os.Build.VERSION.RELEASE));
			}
		} else {
			return null;
		}

		String resultString = null;
		HttpClient client = new DefaultHttpClient();
		try {
			request.setEntity(new UrlEncodedFormEntity(params, encoding));
			HttpResponse response = client.execute(request);
			response.getHeaders("Dorrono-Uid");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultString = EntityUtils.toString(response.getEntity(),
						encoding);
			}
			else {
				// A non-200 status is logged with its code and null is returned.
				Log.e("commentString", "response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return resultString;
	}

	/**
	 * Writes the encoded pairs as the request body; setDoOutput(true) must precede
	 * getOutputStream, which turns the connection into a POST. Returns null on a non-200 reply or
	 * any exception.
	 */
	public static String httpsPost(String url_str, List<NameValuePair> params) {

		String resultString = null;

		HttpsURLConnection conn = null;
		try {
			URL url = new URL(url_str);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);

			String msg = transportPairsToString(params);

			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			// Closing the writer before getResponseCode sends the whole body before the reply is
			// read.
			wr.write(msg);
			wr.flush();
			wr.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				resultString = getStringFromInputStream(in);
			}
		} catch (Exception e) {
			Log.e(TAG, "httpsPost error", e);
			return resultString;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return resultString;
	}

	/**
	 * Starts from an empty string, so a non-200 reply or an exception returns "" rather than the
	 * null httpsPost gives.
	 */
	public static String httpsGet(String url_str, List<NameValuePair> params) {

		String resultString = new String();

		HttpsURLConnection conn = null;
		try {
			String msg = transportPairsToString(params);
			URL url = new URL(url_str + "?" + msg);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				resultString = getStringFromInputStream(in);
			}
		} catch (Exception e) {
			return resultString;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultString;
	}

	/**
	 * Joins each pair as encoded name=value separated by '&', turning a null value into an empty
	 * one; (q, "a b") and (p, null) give q=a+b&p=. An unsupported charset stops the loop and
	 * returns what was built so far.
	 */
	private static String transportPairsToString(List<NameValuePair> params) {

		StringBuilder postString = new StringBuilder();

		try {
			for (NameValuePair mNameValuePair : params) {
				if (postString.length() != 0) {
					postString.append('&');
				}
				String value = mNameValuePair.getValue();
				String name = mNameValuePair.getName();

				if (value == null) {
					value = "";
				}
				postString.append(URLEncoder.encode(name, encoding))
						.append('=').append(URLEncoder.encode(value, encoding));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return postString.toString();
	}

	/**
	 * readLine drops line terminators, so a body of "a\nb" comes back as "ab"; the reader uses the
	 * platform default charset, not encoding. Returns null for a null stream or a read error, and
	 * closes any non-null stream.
	 */
	private static String getStringFromInputStream(InputStream in) {
		String resultString = null;

		try {
			if (in != null) {
				String inputLine = new String();
				BufferedReader ireader = new BufferedReader(
						new InputStreamReader(in));
				StringBuffer sb = new StringBuffer("");
				while ((inputLine = ireader.readLine()) != null) {
					sb.append(inputLine);
				}
				resultString = sb.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "read response error", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return resultString;
	}
}
