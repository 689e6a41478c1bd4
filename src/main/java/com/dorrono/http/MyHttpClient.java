/*
 * One shared instance, made lazily under a lock; it keeps no state, and each call opens its own
 * connection with ten-second connect and read timeouts. httpPost form-encodes the pairs into the
 * body, httpGet joins the query to the URL, and both return through read, which always
 * disconnects.
 */
package com.dorrono.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP client of the old catalogue code: a form POST or a GET with a ready query, answering
 * the body as text (UTF-8), or null when the server does not answer 200.
 */
public class MyHttpClient {

	private static final int TIMEOUT = 10000;
	private static MyHttpClient instance;

	public static synchronized MyHttpClient getInstance() {
		if (instance == null) {
			instance = new MyHttpClient();
		}
		return instance;
	}

	public String httpPost(String url, List<NameValuePair> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Pairs are joined with &, and a null value is sent empty: name "a b" with a null
				// value becomes a+b=.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// read, which disconnects, is not reached on this path.
			connection.disconnect();
			throw e;
		}
		return read(connection);
	}

	public String httpGet(String url, String query) throws IOException {
		// The query is appended as given, unencoded; null or empty adds no question mark.
		String address = query == null || query.length() == 0 ? url : url + "?" + query;
		return read(open(address));
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private String read(HttpURLConnection connection) throws IOException {
		try {
			// Any status but 200, 204 included, returns null; the finally still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
