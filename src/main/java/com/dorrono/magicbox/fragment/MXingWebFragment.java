/*
 * Shows a web page in a MagicWebView inside a swipe-refresh layout, and swaps in a full-screen
 * error view when loading fails. Loads start from refreshWithSpinner, which posts a spinner start
 * and then calls loadPage. loadPage either restores the WebView state saved by onDestroyView or
 * loads url with the session headers. onReceivedError sets loadError, and a tap on the error view
 * or a connectivity change retries the load. Once the page has finished and the fragment is
 * visible to the user, it reports this to H5ActivityStateManager and to a FaxianFragment parent. A
 * JavaScript bridge lets the page ask the parent ViewPager to stop taking over the current touch
 * gesture.
 */
package com.dorrono.magicbox.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.e_2;
import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.dialog2.TipDialog;
import com.dorrono.libs.webviewlib.MagicWebView;
import com.dorrono.magicbox.utils.H5ActivityStateManager;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.videoplay.BaseVideoPlayFragment;
import com.dorrono.magicbox.videoplay.WebVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

import java.lang.ref.WeakReference;

public class MXingWebFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        ConnectionUtils.ConnectivityListener,
        MagicWebView.MagicWebViewListener,
        MagicWebView.WebViewClientListener,
        LoadingPageErrorView.OnErrorRefreshListener {

    public static final String TAG = "MXingWebFragment";

    /**
     * View references are set in onViewCreated and nulled in onDestroyView, so callbacks that can
     * arrive later check getView() or refreshLayout for null first.
     */
    private MagicWebView webView;
    private SwipeRefreshLayout refreshLayout;
    private LoadingPageErrorView errorView;

    private String url = H5UrlConfig.mxingUrl;

    /**
     * Found in onCreate; openLink routes through it and openVideoDetail starts the video screen
     * with it.
     */
    public FragmentHelper navigator;

    /**
     * WebView state captured in onDestroyView; the next loadPage restores from it once instead of
     * loading url.
     */
    private Bundle savedState;

    /**
     * userVisible follows setUserVisibleHint and pageLoaded is set by a successful onPageFinished;
     * the report is sent only when both are true, from whichever of the two happens last.
     */
    private boolean userVisible = false;
    private boolean pageLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = FragmentHelper.findHelper(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxingweb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        webView = (MagicWebView) view.findViewById(R.id.mxingweb_webview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mxingweb_refreshview);
        refreshLayout.setColorSchemeResources(R.color.loading_color, R.color.loading_color, R.color.loading_color);
        refreshLayout.setOnRefreshListener(this);
        webView.setMagicWebViewListener(this);
        webView.setWebChromeClient(chromeClient);

        errorView = (LoadingPageErrorView) view.findViewById(R.id.mxingweb_error);
        errorView.setViewStyle(LoadingPageErrorView.STYLE_FULL);
        errorView.setOnClickErrorToRefreshListener(this);
        webView.setWebViewClientListener(this);
        // Constructing the listener also registers the MXingInterface JavaScript object on this
        // WebView, so the bridge exists before the first load below.
        webView.setOnTouchListener(new MovingTouchListener(webView));
        // The swipe gesture is turned off; the spinner is only started in code by
        // refreshWithSpinner and stopped by onPageFinished or showError.
        refreshLayout.setEnabled(false);
        refreshWithSpinner();
        // Paired with removeListener in onDestroyView, so connectivity retries only happen while a
        // view exists.
        ConnectionUtils.addListener(this);
    }

    /**
     * Set by showError and cleared at the start of each loadPage; while true, onPageFinished
     * leaves the error view in place and a connectivity change triggers a retry.
     */
    private boolean loadError = false;

    @Override
    public void onDestroyView() {
        ConnectionUtils.removeListener(this);
        savedState = new Bundle();
        webView.setOnTouchListener(null);
        // Removes the bridge added by MovingTouchListener's constructor; a new one is added when
        // the view is created again.
        webView.removeJavascriptInterface("MXingInterface");
        errorView.setOnClickErrorToRefreshListener(null);
        // State is saved before releaseReferences and before the field is nulled, so loadPage can
        // restore it when the view comes back.
        webView.saveState(savedState);

        webView.removeAllViews();
        webView.releaseReferences();
        webView = null;
        refreshLayout.setOnRefreshListener(null);
        refreshLayout = null;
        errorView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-time stats under a fixed page name, paired with onPageStart in onResume.
        PostStatsUtil.getInstance().onPageEnd(getActivity(), "M Star");
    }

    @Override
    public void onResume() {
        super.onResume();
        PostStatsUtil.getInstance().onPageStart(getActivity(), "M Star");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Guards loadPage, which uses errorView and webView; both are null once the view is
        // destroyed.
        if (getView() != null) {
            loadPage();
        }
    }

    @Override
    public void onClickRefresh() {
        refreshWithSpinner();
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // Retries only when the last load failed; a change during a good load is ignored.
        if (loadError && getView() != null) {
            refreshWithSpinner();
        }
    }

    private void loadPage() {
        loadError = false;
        errorView.setVisibility(View.GONE);
        // One-shot restore: clearing savedState makes the next refresh fetch url again with fresh
        // headers.
        if (savedState != null) {
            webView.restoreState(savedState);
            savedState = null;
        } else {
            webView.loadUrl(url, MagicSession.getInstance().getHeaders());
        }
    }

    /**
     * The WebView stays hidden until a later onPageFinished shows it again.
     */
    private void showError() {
        loadError = true;
        refreshLayout.setRefreshing(false);
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void refreshWithSpinner() {
        // Copied to a local because onDestroyView may null the field before the posted runnable
        // runs.
        final SwipeRefreshLayout layout = refreshLayout;
        if (layout != null) {
            // The work runs later on the layout's message queue, so getView() is checked again
            // inside in case the view was destroyed in between.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        layout.setRefreshing(true);
                        onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Returning false leaves every navigation to the WebView itself.
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors that arrive after the view is destroyed are dropped, because showError touches
        // the nulled views.
        if (getView() != null) {
            showError();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // refreshLayout is null after onDestroyView, so late callbacks do nothing. A load that
        // ended in onReceivedError keeps the error view and does not mark the page loaded.
        if (refreshLayout != null && !loadError) {
            refreshLayout.setRefreshing(false);
            webView.setVisibility(View.VISIBLE);
            pageLoaded = true;
            if (userVisible) {
                H5ActivityStateManager.getInstance().setProcessed(true);
                if (getParentFragment() instanceof FaxianFragment) {
                    ((FaxianFragment) getParentFragment()).onStateChanged(false);
                }
            }
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // With no view, returning false hands the alert back to the WebView's default
            // handling. Otherwise the message goes to a TipDialog and is confirmed at once, so the
            // script does not wait for the dialog.
            if (getView() == null) {
                return false;
            } else {
                TipDialog.create(getActivity()).setMessage(message).show();
                result.confirm();
                return true;
            }
        }
    };

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void showShare() {

    }

    @Override
    public void share(String platform, String title, String detail, String image) {

    }

    @Override
    public void shareEmotion(String link) {

    }

    @Override
    public void enterSpace(String user) {

    }

    @Override
    public boolean openLink(String link) {
        MagicLog.debug("openLinkByWebView", "directUrl = " + link);
        // WebSchemeRouter decides whether it can open the link through navigator. true tells the
        // caller the link was handled, and false leaves it to the caller.
        if (WebSchemeRouter.openUrl(link, navigator, false, "15"))
            return true;
        return false;
    }

    @Override
    public void openVideoDetail(String id) {
        // The arguments carry the id, the same entry source code that openLink uses, and a play
        // type of 1.
        BaseVideoPlayFragment fragment = new WebVideoPlayFragment();
        Bundle arguments = new Bundle();
        //视频播放id（即video id）
        arguments.putString("video_id", id);
        //视频入口来源
        arguments.putString("video_where_from", "15");

        //视频播放类型
        arguments.putInt("video_type", 1);
        fragment.setArguments(arguments);
        navigator.startFragment(fragment);
    }

    @Override
    public void playVideo(@Nullable String videoId, String openAt, @NonNull String videoUrl, @NonNull String localVideoUrl, boolean is3D, e_2 message) {

    }

    @Override
    public void download(String alias) {

    }

    @Override
    public void openBrowser(String url) {

    }

    @Override
    public void openTaobao(String url) {

    }

    @Override
    public void downloadZip(String url, e_2 message) {

    }

    @Override
    public void login(String source, e_2 message) {

    }

    @Override
    public void pay(String id, int type, e_2 message) {

    }

    @Override
    public void order(String orderId, String receiptData, String productId,
                      String currency, String priceAmount, String priceMultiplication, int type, e_2 message) {

    }

    @Override
    public void reload2() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors onPageFinished. If the page finishes while the fragment is hidden, the report
        // is sent when it becomes visible.
        if (getUserVisibleHint()) {
            userVisible = true;
            if (pageLoaded) {
                H5ActivityStateManager.getInstance().setProcessed(true);
                if (getParentFragment() instanceof FaxianFragment) {
                    ((FaxianFragment) getParentFragment()).onStateChanged(false);
                }
            }
        } else {
            userVisible = false;
        }
    }

    /**
     * Tracks whether a finger is down on the WebView. If the page reports a drag through the
     * bridge during that touch, it stops the enclosing ViewPager from intercepting until the
     * finger lifts.
     */
    private class MovingTouchListener implements View.OnTouchListener {

        /**
         * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; startMoving acts only in this
         * window.
         */
        private boolean touching;
        /**
         * Non-null only while interception is disallowed, so the release on lift undoes just the
         * call that was made.
         */
        private ViewPager viewPager;

        @SuppressLint("AddJavascriptInterface")
        public MovingTouchListener(MagicWebView webView) {
            webView.addJavascriptInterface(new JsCallbackHolder(this), "MXingInterface");
        }

        public void startMoving() {
            if (touching) {

                MagicLog.debug(TAG, "need to moving");
                //requestDisallowInterceptTouchEvent
                setInterceptTouch(true);
            }
        }

        private void setInterceptTouch(boolean intercept) {
            if (intercept) {
                // Only the direct parent of the fragment's view is checked; if it is not a
                // ViewPager, nothing is disallowed and viewPager stays null.
                View view = getView();
                if (view != null) {
                    view = (View) view.getParent();
                }
                if (view instanceof ViewPager) {
                    viewPager = (ViewPager) view;
                    viewPager.requestDisallowInterceptTouchEvent(true);
                }
            } else {
                if (viewPager != null) {
                    viewPager.requestDisallowInterceptTouchEvent(false);
                    MagicLog.debug(TAG, "requestDisallowInterceptTouchEvent(false);");
                    viewPager = null;
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            MagicLog.debug(TAG, "onTouch => " + event.toString());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
                MagicLog.debug(TAG, "down le ");
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                MagicLog.debug(TAG, "up le ");
                touching = false;
                setInterceptTouch(false);
            }
            // Returning false lets the WebView handle every event itself; this listener only
            // observes.
            return false;
        }
    }

    /**
     * Static and holding the listener weakly, so the object exposed to JavaScript does not keep
     * the inner listener, and through it the fragment, strongly reachable. Once the listener is
     * collected, reportMoving does nothing.
     */
    static class JsCallbackHolder {

        private WeakReference<MovingTouchListener> listenerRef;

        public JsCallbackHolder(MovingTouchListener listener) {
            listenerRef = new WeakReference<MovingTouchListener>(listener);
        }

        @JavascriptInterface
        public void reportMoving() {
            MagicLog.debug(TAG, "reportMoving");
            final MovingTouchListener l = listenerRef.get();
            if (l != null) {
                // WebView calls JavascriptInterface methods on a background thread, so the work is
                // posted to the main looper before it touches views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.startMoving();
                    }
                });
            }
        }
    }

}
