/*
 * Hosts a web page in MagicWebView, loaded from the URL given in the arguments with the session
 * headers, and lets the page close the screen through a JS bridge handler named closeView. The
 * showOptionsRight argument chooses between two modes. With it, the back button is replaced by a
 * text option, and both that option and closeView lead to the front page. Without it, closeView
 * hands the page's catesText back as a result and goes back. onViewCreated wires the bridge, the
 * Chrome client and the listener, then loads the page. When offline, an error view replaces the
 * page, and its refresh reloads the same URL.
 */
package com.dorrono.magicbox.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.dialog2.TipDialog;
import com.dorrono.libs.webviewlib.MagicWebView;
import com.dorrono.magicbox.utils.ViewFadeUtil;
import com.dorrono.magicbox.view.LoadingPageErrorView;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PreferSettingFragment extends BaseFragment implements MagicWebView.WebViewClientListener, LoadingPageErrorView.OnErrorRefreshListener {
    public static final String TAG = "PreferSettingFragment";
    public static final String WEB_URL_KEY = "weburl";
    public static final String SHOW_OPTIONS_RIGHT_KEY = "showOptionsRight";
    /**
     * Extra key under which closeView returns catesText, together with result code 1005.
     */
    public static final String RESULT_KEY = "result";

    private MagicWebView webView;
    private LoadingPageErrorView errorView;
    private ProgressBar progressBar;
    private MagicTitleBar titleBar;
    private String url;
    /**
     * Stays false when no arguments are given, which selects the result-returning mode.
     */
    private boolean showOptionsRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_prefersetting);
        delegate.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        delegate.setTitleBarVisible(true);
        titleBar = delegate.getTitleBar();
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED | MagicTitleBar.FLAG_OPTIONS);
        Bundle bundle = getArguments();
        if(bundle!=null) {
            url = bundle.getString(WEB_URL_KEY);
            showOptionsRight = bundle.getBoolean(SHOW_OPTIONS_RIGHT_KEY, false);
        }

        if(showOptionsRight) {
            // In this mode the page has no back button; the text option is the exit and leads to
            // the front page.
            titleBar.removeFlag(MagicTitleBar.FLAG_BACK);
            MagicTitleBar.TitleBarOption option = MagicTitleBar.TitleBarOption.createTextOption("跳过");
            titleBar.setOptions(option, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popToFrontPage();
                }
            });
        }

        delegate.setPageName("Preference Setting");
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        webView = (MagicWebView) rootView.findViewById(R.id.prefersetting_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.prefersetting_progressBar);
        errorView = (LoadingPageErrorView) rootView.findViewById(R.id.prefersetting_error);
        errorView.setOnClickErrorToRefreshListener(this);

        webView.registerHandler("closeView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                    // Empty data does nothing. With showOptionsRight the data is ignored and the
                    // screen goes to the front page. Otherwise the data must be JSON holding a
                    // catesText string, which is returned with code 1005 before going back.
                    if(!TextUtils.isEmpty(data)){
                        try {
                            if(showOptionsRight){
                                popToFrontPage();
                            }else {
                                JSONObject jsObject = new JSONObject(data);
                                String catesText = jsObject.getString("catesText");
                                Intent intent = new Intent();
                                intent.putExtra(RESULT_KEY, catesText);
                                delegate.setResult(1005, intent);
                                delegate.goBack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
        });

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClientListener(this);
        loadPage(url);
    }


    /**
     * Each callback checks getActivity() before touching the UI, because page events can arrive
     * after the fragment has left its activity.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ProgressBar bar = progressBar;
            if (getActivity() == null || bar == null) {
                return;
            }
            bar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title bar follows the page title; onPageFinished sets it again from the WebView.
            titleBar.setTitle(title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is shown as a TipDialog and confirmed at once, so page script continues
            // without waiting for the user. When detached, returning false leaves the alert to the
            // default handling.
            if (getActivity() != null) {
                TipDialog.create(getActivity())
                            .setMessage(message)
                            .show();
                result.confirm();
                return true;
            }
            return false;
        }
    };

    /**
     * Connectivity is checked before each load. Online, it shows the page and progress bar and
     * sends the session's headers with the request; offline, it shows only the error view.
     */
    private void loadPage(String url) {
        if (ConnectionUtils.isConnected()) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            Map<String, String> headers = MagicSession.getInstance().getHeaders();
            webView.loadUrl(url, headers);

        } else {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        // A load error leaves the page in place in the result mode. In the skip mode it moves on
        // to the front page, since that mode has no back button.
        if(showOptionsRight){
            if(getActivity() != null){
                popToFrontPage();
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        ProgressBar bar = progressBar;
        if (getActivity() == null || bar == null) {
            return;
        }
        // The bar fades in at once when a page starts; onPageFinished fades it out over 300 ms.
        ViewFadeUtil.fadeIn(bar, 0L);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        ProgressBar bar = progressBar;
        if (getActivity() == null || bar == null) {
            return;
        }
        ViewFadeUtil.fadeOut(bar, 300L);
        titleBar.setTitle(webView.getTitle());
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String s) {
        // Returning false lets the WebView load every navigated URL itself.
        return false;
    }

    @Override
    public void onClickRefresh() {
        // The null check covers a refresh after onDestroyView has cleared webView.
        if (webView != null) {
            loadPage(url);
        }
    }

    private void popToFrontPage() {
        FrontPageFragment fragment = activity.findFragment(FrontPageFragment.class);
        if (fragment == null) {
            // Reached from the guide, which never opened the front page.
            delegate.showFragment(activity.instantiateFragment(FrontPageFragment.class));
            return;
        }
        // Pops back to the existing front page instead of creating a second one.
        delegate.popToFragment(fragment);
    }

    @Override
    protected void applyTransition(FragmentTransaction transaction, BaseFragment prevFragment, BaseFragment nextFragment) {
        // Arriving from the front page uses fade-in and slide-out-bottom animations; any other
        // previous fragment keeps the base transition.
        if (prevFragment instanceof FrontPageFragment) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_bottom);
        } else {
            super.applyTransition(transaction, prevFragment, nextFragment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView stops loading and releases its references before the field is cleared; once
        // it is null, onResume and onPause skip forwarding.
        webView.stopLoading();
        webView.removeAllViews();
        webView.releaseReferences();

        webView = null;
        errorView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null) {
            // Forwards the lifecycle so the WebView pauses and resumes its own work along with the
            // fragment.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPause();
        }
    }
}
