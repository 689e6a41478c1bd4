/*
 * Shows the "detailUrl" argument in a WebView, sending the header map from CommonUtil on requests
 * to that URL's host. onAttach stores the Activity before onCreateView, which needs it for those
 * headers.
 */
package com.zalneno.magicbox.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.util.CommonUtil;

public class FragmentFindDetail extends Fragment {

	// 详情的mURl
	private String videoUrl = "";

	TextView commentNumTextView;

	View rootView;
	private WebView webview;
	private Activity activity;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_hot, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		commentNumTextView = (TextView) rootView.findViewById(R.id.commentNumTextView);

		// getArguments must carry "detailUrl"; if the fragment has no arguments, this line throws
		// NullPointerException.
		videoUrl = getArguments().getString("detailUrl");
		initWebView();

	}

	private void initWebView() {
		webview = (WebView) rootView.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.contains("magic://play")) {

					String ss1[] = url.split("=");

					String ss = ss1[1].split("&")[0];
					Log.e("url", "" + url);
					Log.e("ss", "" + ss);
				} else if (isSameHost(url, videoUrl)) {
					view.loadUrl(url, CommonUtil.getInstance().loadWebviewHeader(activity));
				} else {
					view.loadUrl(url);
				}

				// Returning true stops WebView's own navigation, since each branch above has
				// already loaded the URL or handled the link.
				return true;
			}
		});
		webview.loadUrl(videoUrl, CommonUtil.getInstance().loadWebviewHeader(activity));
	}

	private static boolean isSameHost(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
	}

	@Override
	public void onAttach(Activity activity1) {
		super.onAttach(activity1);
		this.activity = activity1;
	}

}
