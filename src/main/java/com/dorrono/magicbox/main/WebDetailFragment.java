/*
 * Shows one web page whose URL arrives in the fragment arguments, and swaps between the web view
 * and an error view depending on connectivity and load failures. Loading, progress, back
 * navigation, login prompts, activity results and permission results are all handed to a
 * TitleProgressWebViewHelper. That helper calls back into this fragment through onLoginRequired,
 * onClose and onError. The helper exists from onViewCreated until onDestroy, so every method that
 * uses it assumes the view has been created.
 */
package com.dorrono.magicbox.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentAnimations;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.webviewlib.MagicWebView;
import com.dorrono.magicbox.databean.WeChatConfig;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.TitleProgressWebViewHelper;
import com.dorrono.magicbox.utils.WebViewHelper;
import com.dorrono.magicbox.videoplay.BaseVideoPlayLandFragment;
import com.dorrono.magicbox.videoplay.SpecialWebVideoPlayFragment;
import com.dorrono.magicbox.view.LoadingPageErrorView;

public class WebDetailFragment extends MagicBaseFragment implements WebViewHelper.WebViewCallback, LoadingPageErrorView.OnErrorRefreshListener {
    /**
     * Argument key for the page address; onCreate reads it, and a bundle without it leaves webUrl
     * null.
     */
    public static final String WEB_URL_KEY = "webUrl";
    private MagicWebView webView;
    private View downloadLoadingBar;
    private ProgressBar progressBar;
    private String webUrl;
    private LoadingPageErrorView errorView;
    /**
     * Created in onViewCreated; destroy() runs with the view teardown, while release() and the
     * nulling wait for onDestroy.
     */
    private TitleProgressWebViewHelper webLoginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.fragment_commonweb);
        delegate.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        delegate.setStatusBarDarkIcon(true);
        Bundle args = getArguments();
        // A fragment created without arguments fails here, before any view is built.
        if (args == null) {
            throw new IllegalArgumentException(logTag + " bundle is null");
        }
        webUrl = args.getString(WEB_URL_KEY);
        delegate.setStatsLabel("Web Activity");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (MagicWebView) view.findViewById(R.id.commonweb_webview);
        downloadLoadingBar = view.findViewById(R.id.commonweb_downloadloadingbar);
        progressBar = (ProgressBar) view.findViewById(R.id.commonweb_progressBar);
        errorView = (LoadingPageErrorView) view.findViewById(R.id.commonweb_error);
        // The error view's refresh button comes back to onClickRefresh, which retries the original
        // URL.
        errorView.setOnClickErrorToRefreshListener(this);
        // Passing this fragment as the callback routes login, close and error events back here,
        // and the "LoginFromWeb" label matches the one used in onLoginRequired.
        webLoginHelper = new TitleProgressWebViewHelper(delegate, webView, downloadLoadingBar, progressBar, "LoginFromWeb", this);
        // The first load uses the argument URL, or goes straight to the error view when offline.
        reloadPage(false);
    }

    @Override
    public void onDestroyView() {
        webLoginHelper.destroy();
        // The listener is cleared before the view reference is dropped, so the error view no
        // longer holds onto this fragment.
        errorView.setOnClickErrorToRefreshListener(null);
        errorView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        webLoginHelper.release();
        webLoginHelper = null;
        super.onDestroy();
    }

    @Override
    protected void applyTransition(FragmentTransaction transaction, BaseFragment fragment, BaseFragment toFragment) {
        // Moving to or from either video playback fragment clears transitions, so those switches
        // happen without animation; all other fragments get the base behaviour.
        if (fragment instanceof BaseVideoPlayLandFragment || fragment instanceof SpecialWebVideoPlayFragment) {
            FragmentAnimations.clearTransitions(transaction, fragment, toFragment);
        } else {
            super.applyTransition(transaction, fragment, toFragment);
        }
    }

    @Override
    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded unchanged, so the helper decides which request codes it owns.
        webLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        webLoginHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only a config whose app id is "shareEmotionToWX" hands its API object to the helper; any
     * other config is just logged.
     */
    public void onEventMainThread(WeChatConfig weChatConfig) {
        if (weChatConfig.getAppId().equals("shareEmotionToWX")) {
            MagicLog.debug("shareEmotion", "借助第三个页面初始化成功");
            webLoginHelper.setWxApi(weChatConfig.getApi());
        } else {
            MagicLog.debug("shareEmotion", "onEventMainThread else");
        }
    }

    @Override
    public void notifyReady() {
        // If the helper can step back, the event is consumed there and the base handling is
        // skipped.
        if (webLoginHelper.goBackIfPossible()) return;
        super.notifyReady();
    }

    @Override
    public void onClickRefresh() {
        reloadPage(false);
    }

    /**
     * With isTransparent true, the page currently shown is reloaded in place; with false, webUrl
     * is loaded again from the start. Offline, neither happens and the error view is shown
     * instead.
     */
    private void reloadPage(boolean isTransparent) {
        if (ConnectionUtils.isConnected()) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            webLoginHelper.setProgressVisible(true);
            if (webLoginHelper != null) {
                if (isTransparent) {
                    webLoginHelper.reload();
                } else {
                    webLoginHelper.loadUrl(webUrl);
                }
            }
        } else {
            showError();
        }
    }

    @Override
    public void onLoginRequired() {
        // After a successful login the original URL is reloaded, but only while the fragment still
        // has a view, because the callback may arrive after the view is gone.
        ShareLoginHelper.login(getActivity(), new ShareLoginHelper.LoginCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (getView() != null) {
                        reloadPage(false);
                    }
                }
            }
        }, "LoginFromWeb");
    }

    @Override
    public void onClose() {
        // Closing inside the page reloads the current page rather than the starting URL.
        if (getView() != null) {
            reloadPage(true);
        }
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        // Errors that arrive after the view is destroyed are ignored, since the views they would
        // toggle no longer exist.
        if (getView() != null) {
            showError();
        }
    }

    /**
     * Showing the error hides the web view and its progress display, the reverse of the connected
     * branch of reloadPage.
     */
    private void showError() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        webLoginHelper.setProgressVisible(false);
    }
}
