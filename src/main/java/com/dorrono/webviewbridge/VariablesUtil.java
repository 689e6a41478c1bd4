/*
 * A lazily created, process-wide holder for one web view URL; the getter is synchronized, so
 * concurrent first calls create a single instance.
 */
package com.dorrono.webviewbridge;

public class VariablesUtil {
	private static VariablesUtil instance;
	private String webviewUrl;
	
	public static synchronized VariablesUtil getInstance() {
		if (instance == null) {
			instance = new VariablesUtil();
		}

		return instance;
	}
	
	public String getWebviewUrl() {
		return webviewUrl;
	}

	public void setWebviewUrl(String webviewUrl) {
		this.webviewUrl = webviewUrl;
	}
}
