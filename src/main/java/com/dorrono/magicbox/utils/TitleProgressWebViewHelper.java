/*
 * Shows page load progress and the page title in the host's title bar while reusing every
 * WebViewHelper behaviour. Progress callbacks reset and fade in the bar when a page starts, move
 * it as progress arrives, and fade it out when the page finishes or fails. Each finished page also
 * updates the title and keeps the close button in step with the WebView's back history. A share
 * icon added through showShare is cleared again when the next page starts. destroy() drops the
 * progress bar, and release() drops the close listener.
 */
package com.dorrono.magicbox.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.webviewlib.MagicWebView;

public class TitleProgressWebViewHelper extends WebViewHelper {

    public static final String TITLE_LOG_TAG = "WebViewWithTitleAndProgressHelper";

    /**
     * Field initializers run after super() returns, so getHost() already sees the host stored by
     * WebViewHelper's constructor; initTitleBar() then fetches the bar from getContentHelper()
     * again.
     */
    private MagicTitleBar titleBar = getHost().getContentHelper();
    private ProgressBar progressBar;

    /**
     * progressBar is set only after super() returns and is cleared by destroy(), so every
     * progress callback checks it for null first.
     */
    public TitleProgressWebViewHelper(FragmentHelper host, MagicWebView webView, View loadingView, ProgressBar progressBar ,String fromSource
            ,WebViewCallback callback) {
        super(host, webView, loadingView, fromSource, callback);

        this.progressBar = progressBar;

        initTitleBar();
    }

    private void initTitleBar() {
        titleBar = getHost().getContentHelper();
        // The title bar starts with only a back button and a centered title; FLAG_CLOSE and
        // FLAG_OPTIONS are added and removed later by the page callbacks.
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button pops the host's whole back stack entry, leaving the page
                // instead of stepping through web history; release() detaches this listener.
                getHost().popBackStack();
            }
        });
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Reading the field once into a local makes the null check and the later calls use the
        // same reference.
        ProgressBar progressBar = this.progressBar;
        if (getView() != null && progressBar != null) {
            MagicLog.debug(TITLE_LOG_TAG, "onProgressChanged progress = " + newProgress);
            // A value of 0 marks a fresh load and goes through setProgressAnimated with the same
            // arguments onPageStarted uses; any other value, for example 45, goes straight to
            // setProgress.
            if (newProgress == 0) {
                ProgressBarUtils.setProgressAnimated(progressBar, newProgress, 0);
            } else {
                ProgressBarUtils.setProgress(progressBar, newProgress);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        updateTitle(title);
    }

    //***************WebViewClientListener

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (getView() != null && progressBar != null) {
            // The bar fades out over 300 ms on an error, and super is not called here, so
            // WebViewCallback.onError is not reached through this class.
            ViewFadeUtil.fadeOut(progressBar, 300L);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (getView() != null && progressBar != null) {
            MagicLog.debug(TITLE_LOG_TAG, "onPageStarted");
            // The bar is reset to 0 before it fades in, so a bar left full by the previous page
            // starts empty.
            ProgressBarUtils.setProgressAnimated(progressBar, 0, 0);
            ViewFadeUtil.fadeIn(progressBar, 0L);

            // Dropping FLAG_OPTIONS removes any share icon added by showShare for the previous
            // page; each new page must ask for it again.
            if (titleBar.hasFlag(MagicTitleBar.FLAG_OPTIONS)) {
                titleBar.removeFlag(MagicTitleBar.FLAG_OPTIONS);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (getView() != null) {
            MagicLog.debug(TITLE_LOG_TAG,"WebViewWithTitleAndProgressHelperonPageFinished");
            if (progressBar != null) {
                ViewFadeUtil.fadeOut(progressBar, 300L);
            }

            updateTitle(view.getTitle());

            // The super call sends notifyLoadComplete to the page after the title has been
            // updated.
            super.onPageFinished(view, url);

            // FLAG_CLOSE follows the WebView history: it is added once there is a page to go back
            // to and removed when there is none. The hasFlag checks keep repeated loads from
            // adding or removing it twice.
            if (getWebView().canGoBack() && !titleBar.hasFlag(MagicTitleBar.FLAG_CLOSE)) {
                MagicLog.debug(TITLE_LOG_TAG,"view.canGoBack()");
                titleBar.addFlag(MagicTitleBar.FLAG_CLOSE);
            } else if(!getWebView().canGoBack() && titleBar.hasFlag(MagicTitleBar.FLAG_CLOSE)){
                titleBar.removeFlag(MagicTitleBar.FLAG_CLOSE);
            }
        }
    }

    //***************MagicWebViewListener

    @Override
    public void setTitle(String title) {
        updateTitle(title);
    }

    @Override
    public void showShare() {
        // The flag has to be set before the option is shown; onPageStarted clears it again for the
        // next page.
        titleBar.addFlag(MagicTitleBar.FLAG_OPTIONS);
        MagicTitleBar.TitleBarOption option = MagicTitleBar.TitleBarOption.createIconOption(R.drawable.h5_share_icon);
        titleBar.setOptions(option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWebView().notifyNativeShare();
            }
        });
    }

    //***************Lifecycles

    @Override
    public void release() {
        super.release();
        titleBar.setCloseClickListener(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        // After super.destroy() the WebView is gone, and clearing progressBar makes the progress
        // callbacks skip their bar work.
        progressBar = null;
    }

    protected MagicTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Every title source (onReceivedTitle, onPageFinished, setTitle) ends here, so the null and
     * URL rules apply to all of them.
     */
    private void updateTitle(String title) {
        MagicLog.debug(TITLE_LOG_TAG,"title = " + title);
        // title不能为null
        if (title == null) {
            title = "";
        }
        // 标题是当前url的一部分时不显示标题
        String currentUrl = getWebView().getUrl();
        // A null title becomes "", and "" is contained in any URL, so it stays blank. A title such
        // as the page's own host name, which appears inside the current URL, is blanked too. When
        // the URL is empty, the title is shown as given.
        if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains(title)) {
            MagicLog.debug(TITLE_LOG_TAG,"current title is current url, not need to set title");
            title = "";
        }
        titleBar.setTitle(title);
    }
}
