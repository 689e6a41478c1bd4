/*
 * Comment screen under a WebDetailCommentFragment that shows a web page in the first row, with the
 * comments beneath it. The page URL and share info come from the parent when the fragment is
 * created. Comments for the page's id load only after onPageLoaded reports that the page has
 * finished. Callbacks from the web view (login needed, close, error) and activity results,
 * permission results and WeChat setup events all go to the WebViewHelper held by the
 * WebCommentAdapter.
 */
package com.dorrono.magicbox.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.databean.WeChatConfig;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.WebViewCommentHelper;
import com.dorrono.magicbox.utils.WebViewHelper;
import com.dorrono.magicbox.view.WebScrollLayout;

public class WebCommentFragment extends BaseCommentFragment implements WebViewCommentHelper.WebViewCommentListener{

    /**
     * The parent's source URL; it is both the data key and the adapter's URL.
     */
    private String webUrl;
    private PluginInfo webDetailInfo;
    /**
     * The web view row last reported by onCommentClicked, used to limit its height when the page
     * loads.
     */
    private WebCommentAdapter.WebViewHolder webViewHolder;

    @Override
    protected BaseCommentAdapter createAdapter(Bundle savedInstanceState) {
        return createWebCommentAdapter(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both values are read before super.onCreate, so webUrl is set before
        // createWebCommentAdapter needs it.
        WebDetailCommentFragment parent = (WebDetailCommentFragment) getParentFragment();
        webDetailInfo = parent.buildShareInfo();
        webUrl = parent.getWhereFrom();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateLoadState() {
        SegmentedAdapter.Segment section = getStatusSection();

        if(section != null && getView() != null){
            // An empty status section gets the page info as a type-1 item; otherwise the first
            // item is replaced.
            if(section.isEmpty()){
                section.addItem(1,webDetailInfo);
            }else{
                section.setItem(0,1,webDetailInfo);
            }
        }
    }

    protected WebCommentAdapter createWebCommentAdapter(Bundle savedInstanceState){
        return new WebCommentAdapter(FragmentHelper.findHelper(this),webUrl,this);
    }

    @Override
    protected String getFromSource() {
        return "fromWeb";
    }

    @Override
    protected String getDataKey() {
        return webUrl;
    }

    @Override
    protected void initSections() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebScrollLayout contentWrapperLayout = (WebScrollLayout) view.findViewById(R.id.comment_webscolllayout);
        ((WebCommentAdapter) adapter).setScrollLayout(contentWrapperLayout);
        // With nothing restored, the status row is built now so the page has a place to load;
        // comments arrive later.
        if(isListEmpty()){
            updateLoadState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webViewHolder = null;
    }


    @Override
    public void onPageLoaded() {
        ((WebCommentAdapter) adapter).getWebController().setSharing(true);
        // Comments are requested only after the page has loaded, using the page's plugin id.
        loadByPostId(webDetailInfo.getId());
        if(webViewHolder != null){
            View container = (View) webViewHolder.itemView.getParent();
            // The web view is kept short enough to leave room for the bar. For example, a 1600px
            // container with a 144px bar height gives a max height of 1456.
            webViewHolder.webView.setMaxHeight(container.getHeight() - getResources().getDimensionPixelSize(R.dimen.commentbar_min_height));
        }
    }


    @Override
    public void onCommentClicked(WebCommentAdapter.WebViewHolder webViewHolder) {
        this.webViewHolder = webViewHolder;
    }

    @Override
    public void onLoginRequired() {
        // The web page's login request goes through the same login flow, tagged with its source.
        login("LoginFromWeb");
    }

    @Override
    public void onClose() {
        // The reload runs only while the view exists, because a closed page may report after the
        // view is gone.
        if(getView() != null){
            ((WebCommentAdapter) adapter).reload();
        }
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        ((WebCommentAdapter) adapter).showErrorPage();
    }

    @Override
    public void login(String jsFunction){
        // jsFunction is passed on to ShareLoginHelper.login together with the result callback.
        ShareLoginHelper.login(this.getActivity(), new ShareLoginHelper.LoginCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // After a successful login, the items are cleared between setBatchMode true and
                // false. The cursor is reset so paging restarts, and the status row is rebuilt.
                if(getView() != null && resultCode == Activity.RESULT_OK){
                    ((WebCommentAdapter) adapter).setBatchMode(true);
                    if(((WebCommentAdapter) adapter).getItemCount() != 0){
                        ((WebCommentAdapter) adapter).clearAll();
                    }
                    ((WebCommentAdapter) adapter).setBatchMode(false);
                    pageCursor = "";
                    ((WebCommentAdapter) adapter).stopLoading();
                    updateLoadState();
                }
            }
        },jsFunction);
    }

    /**
     * Activity results are forwarded to the web helper, which does nothing when the adapter is
     * gone.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        WebViewHelper helper = getWebViewHelper();
        if(helper != null)
            helper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        WebViewHelper helper = getWebViewHelper();
        if(helper != null)
            helper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void onEventMainThread(WeChatConfig configBean){
        // Only the config with the app id "shareEmotionToWX" installs the WeChat API on the web
        // helper; any other config is just logged.
        if(configBean.getAppId().equals("shareEmotionToWX")){
            MagicLog.debug("shareEmotion","借助第三个页面初始化成功");
            WebViewHelper webViewHelper = getWebViewHelper();
            if (webViewHelper != null){
                webViewHelper.setWxApi(configBean.getApi());
            }
        }else{
            MagicLog.debug("shareEmotion","onEventMainThread else");
        }

    }

    private WebViewHelper getWebViewHelper(){
        // Returns null when the adapter is null; callers check for that before forwarding.
        return adapter == null ? null : ((WebCommentAdapter)adapter).getWebController();
    }


}
