/*
 * Shows a web page as the header row of a comment list. A single header holder is built once and
 * reused, and a WebViewCommentHelper drives loading into its web view. Binding a PluginInfo stores
 * its link and loads it unless the helper reports sharing. With no connection the web view is
 * swapped for an error view, whose refresh tap tries the load again. setScrollLayout must be
 * called before the first createHeaderViewHolder, which uses the scroll layout directly.
 */
package com.dorrono.magicbox.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.webviewlib.MagicWebView;
import com.dorrono.magicbox.utils.WebViewCommentHelper;
import com.dorrono.magicbox.utils.WebViewHelper;
import com.dorrono.magicbox.view.LoadingPageErrorView;
import com.dorrono.magicbox.view.ScrollWebView;
import com.dorrono.magicbox.view.WebScrollLayout;

public class WebCommentAdapter extends BaseCommentAdapter implements BaseCommentAdapter.OnCommentHeaderListener{



    /**
     * Cached so that later createHeaderViewHolder calls return the same holder and the same web
     * view.
     */
    private WebViewHolder viewHolder;
    private WebViewCommentHelper.WebViewCommentListener webCallback;
    private WebViewCommentHelper webController;
    private WebScrollLayout scrollLayout;

    private FragmentHelper host;
    /**
     * Passed to the helper once at creation; later loads use currentUrl from the bound item.
     */
    private String targetUrl;

    private String currentUrl;

    @Override
    public <T extends SegmentedAdapter> T copyTo(T to) {
        // The helper is destroyed before the contents are copied to another adapter; this
        // adapter's header web view stops working afterwards.
        if (webController != null)webController.destroy();
        return super.copyTo(to);
    }

    public WebCommentAdapter(FragmentHelper host, String targetUrl, WebViewCommentHelper.WebViewCommentListener callback) {
        super(host.getFragment());
        this.host = host;
        this.targetUrl = targetUrl;
        this.webCallback = callback;
        setHeaderListener(this);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Every setup step runs only for the first holder; later calls hand back the cached one
        // unchanged.
        if (viewHolder == null) {
            View view = inflater.inflate(R.layout.item_webdetailcomment_web, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new WebViewHolder(view);
            webController = new WebViewCommentHelper(host, viewHolder.webView, viewHolder.loadingBar, viewHolder.progressBar, targetUrl, webCallback);
            int height = parent.getHeight();
            // Caps the web view at the list's height at this moment, so the page cannot grow
            // taller than the visible list.
            viewHolder.webView.setMaxHeight(height);
            scrollLayout.setWebViewAndRecyclerView(viewHolder.webView);
            scrollLayout.setShouldHandleConflict(true);
            // The callback receives the new holder once, right after the scroll layout is wired.
            webCallback.onCommentClicked(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Needs webController, so createHeaderViewHolder must have run first; other item types are
        // ignored.
        if (item instanceof PluginInfo) {
            currentUrl = ((PluginInfo) item).getLink();
            if (!webController.isSharing()) loadContent(false);
        }
    }

    public WebViewHelper getWebController() {
        return webController;
    }

    public void setScrollLayout(WebScrollLayout scrollLayout) {
        this.scrollLayout = scrollLayout;
    }

    public void stopLoading() {
        // Only clears the sharing flag, so the next bind of a PluginInfo loads its link again.
        webController.setSharing(false);
    }

    private void loadContent(boolean isRefresh) {
        if (ConnectionUtils.isConnected()) {
            MagicWebView webView = viewHolder.webView;
            LoadingPageErrorView errorView = viewHolder.errorView;
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // A true isRefresh reloads the current page; false loads currentUrl, which is null
            // until a PluginInfo has been bound.
            if (webController != null) {
                webController.showErrorToast(true);
                if (isRefresh) {
                    webController.reload();
                } else {
                    webController.loadUrl(currentUrl);
                }
            }
        } else {
            showErrorPage();
        }
    }

    public void reload() {
        loadContent(true);
    }

    public void showErrorPage() {
        MagicWebView webView = viewHolder.webView;
        LoadingPageErrorView errorView = viewHolder.errorView;
        webView.setVisibility(View.GONE);
        // Error toasts are switched off while the error page is showing; the next connected load
        // in loadContent switches them back on.
        webController.showErrorToast(false);
        Context context = host.getFragment().getContext().getApplicationContext();
        int screenHeight = DensityUtil.getScreenHeight(context);
        // Half the screen height minus the title height, both in pixels. For example, 1920 from
        // getScreenHeight and 48 from the title dimension give a top margin of 912.
        int marginTop = screenHeight / 2 - context.getResources().getDimensionPixelSize(R.dimen.title_height);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
        lp.topMargin = marginTop;
        errorView.setLayoutParams(lp);
        errorView.setGravity(Gravity.CENTER_HORIZONTAL);
        errorView.setVisibility(View.VISIBLE);
        // The refresh tap loads currentUrl again instead of reloading, and falls back to this page
        // if still offline.
        errorView.setOnClickErrorToRefreshListener(new LoadingPageErrorView.OnErrorRefreshListener() {
            @Override
            public void onClickRefresh() {
                // 点击刷新加载页面
                loadContent(false);
            }
        });
    }

    /**
     * Fields are public so the helper and the callback passed to onCommentClicked can reach the
     * views.
     */
    public static class WebViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ScrollWebView webView;
        public View loadingBar;
        public LoadingPageErrorView errorView;
        public WebViewHolder(View itemView) {
            super(itemView);
            webView = (ScrollWebView) itemView.findViewById(R.id.item_comment_webview);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_comment_progressBar);
            loadingBar = itemView.findViewById(R.id.item_comment_downloadloadingbar);
            errorView = (LoadingPageErrorView) itemView.findViewById(R.id.item_comment_error);
        }
    }
}
