/*
 * Extends WebViewHelper for a web page shown with comments. It drives a progress bar from
 * page-load events and keeps the host's title bar in step with the page. That covers the title
 * text, a close button while the page can go back and a share option. It also tells a listener
 * when a page finishes. The progress and page callbacks first check that the view and progress bar
 * still exist, since destroy clears the bar. Titles found inside the current URL are shown blank.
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
import com.dorrono.magicbox.comment.WebCommentAdapter;

public class WebViewCommentHelper extends WebViewHelper {
    public static final String logTag = "WebViewCommentHelper";
    private ProgressBar progressBar;
    /**
     * The initializer runs after the super constructor returns, so getHost() must already work
     * then; initTitleBar assigns the same value again.
     */
    private MagicTitleBar titleBar = getHost().getContentHelper();
    private WebViewCommentListener listener;
    public interface WebViewCommentListener extends WebViewCallback{
        void onCommentClicked(WebCommentAdapter.WebViewHolder webViewHolder);
        void onPageLoaded();
    }

    public WebViewCommentHelper(FragmentHelper fragmentHelper, MagicWebView webView, View errorView, ProgressBar progressBar, String whereFrom, WebViewCommentListener listener) {
        super(fragmentHelper, webView, errorView, whereFrom, listener);
        this.progressBar = progressBar;
        // Kept here to call onPageLoaded; the same object also goes to the superclass as its
        // WebViewCallback.
        this.listener = listener;
        initTitleBar();
    }

    private void initTitleBar(){
        titleBar = getHost().getContentHelper();
        titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button pops the host's back stack.
                getHost().popBackStack();
            }
        });
    }

    public void showErrorToast(boolean show){
        // Only toggles the progress bar: true shows it, and false sets GONE so it takes no layout
        // space.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        final ProgressBar pb = this.progressBar;
        // Guards against callbacks that arrive after destroy or after the view is gone.
        if(getView() == null || pb == null){
            return;
        }
        MagicLog.debug(logTag, "onProgressChanged progress = " + newProgress);
        int progress = newProgress;
        // Progress 0 goes through the animated setter with 0 as its last argument, and any other
        // value is set directly, e.g. 60 sets 60.
        if(progress == 0){
            ProgressBarUtils.setProgressAnimated(pb, progress, 0);
        }else{
            ProgressBarUtils.setProgress(pb, progress);
        }
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        updateTitle(title);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(getView() == null || progressBar == null){
            return;
        }
        ViewFadeUtil.fadeOut(progressBar, 300);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if(getView() == null || progressBar == null){
            return;
        }
        MagicLog.debug(logTag, "onPageStarted");
        // Each page start resets the bar to 0 and fades it in.
        ProgressBarUtils.setProgressAnimated(progressBar, 0, 0);
        ViewFadeUtil.fadeIn(progressBar, 0);

        // flag 16: share option
        if(titleBar.hasFlag(MagicTitleBar.FLAG_OPTIONS)){
            // Removed on every page start, so the share option returns only when showShare runs
            // again.
            titleBar.removeFlag(MagicTitleBar.FLAG_OPTIONS);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(getView() == null || progressBar == null){
            return;
        }
        MagicLog.debug(logTag, "WebViewCommentHelper" + "onPageFinished");

        ViewFadeUtil.fadeOut(progressBar, 300);
        updateTitle(view.getTitle());
        super.onPageFinished(view, url);
        // flag 64: close button
        if(getWebView().canGoBack() && !titleBar.hasFlag(MagicTitleBar.FLAG_CLOSE)){
            MagicLog.debug(logTag, "view.canGoBack()");
            titleBar.addFlag(MagicTitleBar.FLAG_CLOSE);
        }else if(!getWebView().canGoBack() && titleBar.hasFlag(MagicTitleBar.FLAG_CLOSE)){
            titleBar.removeFlag(MagicTitleBar.FLAG_CLOSE);
        }

        // Notified last, after the progress bar, title and close button are updated.
        if(listener != null){
            listener.onPageLoaded();
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        boolean override = super.shouldOverrideUrl(view, url);
        // Only while sharing, with the WebView already on a URL, does a URL the superclass did not
        // override go to openLink, whose result then decides; otherwise the superclass's answer
        // stands.
        if (isSharing() && !TextUtils.isEmpty(view.getUrl()) && !override) {
            return openLink(url);
        }
       return override;
    }

    @Override
    public void setTitle(String title) {
        updateTitle(title);
    }

    @Override
    public void showShare() {
        titleBar.addFlag(MagicTitleBar.FLAG_OPTIONS);
        MagicTitleBar.TitleBarOption option = MagicTitleBar.TitleBarOption.createIconOption(R.drawable.h5_share_icon);
        titleBar.setOptions(option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWebView().notifyNativeShare();
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Dropping the anonymous close listener removes the title bar's reference to this helper.
        titleBar.setCloseClickListener(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        // With the bar null, later progress, error, start and finish callbacks all return early.
        this.progressBar = null;
    }

    protected MagicTitleBar getTitleBar(){
        return titleBar;
    }


    private void updateTitle(String title){
        MagicLog.debug(logTag, "title = " +title);
        String text = title != null ? title : "";
        String url = getWebView().getUrl();
        if (!TextUtils.isEmpty(url) && url.contains(text)) {
            MagicLog.debug(logTag, "current title is current url, not need to set title");
            text = "";
        }
        titleBar.setTitle(text);
    }
}
