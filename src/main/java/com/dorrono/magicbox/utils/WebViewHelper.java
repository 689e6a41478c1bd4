/*
 * Connects a MagicWebView to its hosting fragment by acting as its WebChromeClient, its page-event
 * listener and its bridge listener together. The constructor registers these roles on the WebView
 * and registers the fragment on EventBus. destroy() reverses that, saves the page state and
 * destroys the WebView. Page events go to the WebViewCallback, and bridge requests are turned into
 * fragment navigation, browser intents, payments through PayUtils and file downloads. State shared
 * across calls includes the pending payment callback, the video-completion callback answered on
 * request 1006, the emoji bytes passed from a download to the WX request, and two flags that limit
 * the emotion zip to one download at a time.
 */
package com.dorrono.magicbox.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.e_2;
import com.zalneno.magicbox.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.storage.Downloader;
import com.dorrono.libs.magicbaselib.utils.storage.StorageUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.dialog2.TipDialog;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.webviewlib.MagicWebView;
import com.dorrono.magicbox.main.OthersUserInfoFragment;
import com.dorrono.magicbox.main.ShareWXEmotionSettingActivity;
import com.dorrono.magicbox.videoplay.BaseVideoPlayFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.videoplay.SpecialWebVideoPlayFragment;
import com.dorrono.magicbox.videoplay.WebVideoPlayFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

/**
 * 封装WebView需要监听的各种回调动作
 */
public class WebViewHelper extends WebChromeClient implements MagicWebView.MagicWebViewListener, MagicWebView.WebViewClientListener {

    public static final String LOG_TAG = "WebViewHelper";

    /**
     * An action string that callers can use for the emotion-sharing flow; no method here reads it.
     */
    public static final String SHARE_EMOTION_ACTION = "shareEmotionToWX";

    /**
     * 分享表情到微信的API
     */
    private IWXAPI wxApi;
    /**
     * 微信的表情二进制数据
     */
    private byte[] emojiData;

    private FragmentHelper host;

    private MagicWebView webView;

    private View loadingView;

    /**
     * WebView加载网页状态的Bundle缓存，用于页面恢复等场景
     */
    private Bundle webViewState;

    /**
     * 暂存的js回调，用于网页的支付流程
     */
    private e_2 pendingJsCallback;

    private WebViewCallback callback;

    /**
     * 支付操作回调
     */
    private PayUtils.PayCallback payCallback = new PayUtils.PayCallback() {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (pendingJsCallback != null) {
                webView.sendStatusMessage(pendingJsCallback, errorCode, errorMsg);
                pendingJsCallback = null;
            }
        }
    };

    private WebFileChooser fileChooserHelper;

    /**
     * 页面的来源数据
     */
    private String fromSource = "2";

    private boolean sharing;

    private PayUtils payHelper;

    private BaseFragment fragment;

    /**
     * 下载状态标志位
     */
    private boolean isDownloading;

    /**
     * Set only after a successful zip download while the WebView is still alive, so a failed
     * download can be retried.
     */
    private boolean emotionDownloaded;

    /**
     * Kept only when a video is started with isCompleteClose, and answered in onActivityResult for
     * request 1006.
     */
    private e_2 videoCompleteCallback;

    /**
     * @param host        WebView所在的Fragment宿主
     * @param webView     主角WebView
     * @param loadingView 下载时的遮罩
     */
    public WebViewHelper(final FragmentHelper host, MagicWebView webView, View loadingView, String fromSource, WebViewCallback callback) {
        this.host = host;
        this.webView = webView;
        this.loadingView = loadingView;
        this.fromSource = fromSource;
        this.callback = callback;
        // The fragment is taken from the host once; getActivity, getContext and getView all
        // resolve through it.
        this.fragment = host.getFragment();

        initWebView();
    }

    /**
     * This helper serves as the client listener, the MagicWebView listener and the WebChromeClient
     * at once. The fragment, not this helper, is registered on EventBus; destroy() unregisters
     * it, so each construction must be paired with one destroy().
     */
    private void initWebView() {
        payHelper = new PayUtils();
        fileChooserHelper = new WebFileChooser(fragment, StorageUtils.getCacheSubDir("upload"));

        webView.setWebViewClientListener(this);
        webView.setMagicWebViewListener(this);
        webView.setWebChromeClient(this);

        // The fragment, not this helper, is registered, so the fragment must hold the EventBus
        // subscriber methods.
        EventBus.getDefault().register(fragment);
    }

    public void destroy() {
        // The steps run in a fixed order: unregister first, then stop loading and save state
        // before the WebView is destroyed, because a destroyed view has nothing left to save.
        EventBus.getDefault().unregister(fragment);

        emojiData = null;
        webViewState =  new Bundle();

        webView.stopLoading();
        webView.saveState(webViewState);
        webView.removeAllViews();
        // A plain WebViewClient replaces the custom client before destroy(), so no late page
        // callback reaches this helper.
        webView.setWebViewClient(new WebViewClient());
        webView.destroy();
        // From here on getWebView() returns null; onResume, onPause, goBackIfPossible and the zip
        // download's completion step check for that.
        webView = null;

        loadingView = null;
    }

    public void release() {
        fileChooserHelper = null;
        wxApi = null;
        emojiData = null;
        webViewState = null;
    }

    public void onResume() {
        MagicWebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
        // payHelper is asked to resume on every resume, even after destroy().
        payHelper.resumePay();
    }

    public void onPause() {
        MagicWebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
    }

    public boolean goBackIfPossible() {
        boolean isGoBack = false;
        MagicWebView webView = this.webView;
        // This returns false when there is no history or the WebView is destroyed, so the caller
        // can handle back itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            isGoBack = true;
        }
        return isGoBack;
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        MagicLog.debug(LOG_TAG, "onResult");
        // Every result goes to the file chooser first, whatever its request code, before the video
        // and payment codes are checked.
        fileChooserHelper.getResultUri(requestCode, resultCode, data);

        // 1006 is the request code startVideoPlayer uses for both player fragments.
        if (requestCode == 1006) {
            MagicLog.debug(LOG_TAG, "requestCode == OnResultCode.WEBVIEW_PLAYVIDEO_WHENCOMPLETE");
            MagicLog.debug(LOG_TAG, "intent is " + data);

            if (data != null) {
                // A missing extra counts as true, meaning the player closed on completion.
                boolean isCompleteClose = data.getBooleanExtra("isCompletedClose", true);
                if (videoCompleteCallback != null) {
                    webView.sendPlayStatus(videoCompleteCallback ,isCompleteClose);
                }
            }

        } else if (requestCode == PayUtils.REQUEST_CODE) {
            payHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        fileChooserHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //*********************WebViewClientListener

    public void loadUrl(String url) {
        // A saved state is restored once and then discarded, and the url argument is ignored in
        // that case; otherwise the URL loads with the session headers.
        if (webViewState != null) {
            webView.restoreState(webViewState);
            webViewState = null;
        } else {
            webView.loadUrl(url, MagicSession.getInstance().getHeaders());
        }
    }

    public void reload() {
        webView.reload();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are forwarded only while the fragment still has a view.
        if (getView() != null && callback != null) {
            callback.onError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 通知页面加载完成
        if (getView() != null) {
            webView.notifyLoadComplete();
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (getView() != null) {
            MagicLog.debug(LOG_TAG, "onPageShouldLoading, url = " + url);
            // Any URL starting with "http" also covers "https". For example, a link ending in
            // ".apk" opens through the chooser and returns true, while other web links return
            // false so the WebView loads them itself. Links with any other scheme go to
            // WebSchemeRouter, and if it does not handle them they open through the chooser.
            // Without a view, every navigation is blocked by returning true.
            if (url.startsWith("http") || url.startsWith("https")) {
                if (url.endsWith(".apk")) {
                    //说明就是文件地址
                    Log.d(LOG_TAG, "说明就是文件地址,apkPath = " + url);
                    openBrowser(url);
                    return true;
                }
                return false;
            } else if (WebSchemeRouter.openUrl(url, host, false, true, fromSource)) {
                return true;
            } else {
                openBrowser(url);
                return true;
            }
        }

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (getView() != null) {
            TipDialog.create(getActivity()).setMessage(message).show();
            // The alert is confirmed as soon as the dialog is shown, so page script continues
            // without waiting for it to be dismissed. Returning false with no view leaves the
            // alert to the WebView's default handling.
            result.confirm();
            return true;
        }

        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        fileChooserHelper.showFileChooser(webView, filePathCallback, fileChooserParams);
        // Returning true tells the WebView that fileChooserHelper now owns filePathCallback and
        // must answer it.
        return true;
    }


    /**
     * The older single-Uri form of the file chooser, routed to the same helper.
     */
    public void handleFileChooser(ValueCallback<Uri> uploadMsg, String aAcceptType, String aCapture) {
        fileChooserHelper.openFileChooser(uploadMsg, aAcceptType, aCapture);
    }

    //********************MagicWebViewListener
    @Override
    public void login(String subId, e_2 jsCallback) {
        if (callback != null) {
            // Only signals onLoginRequired when a callback is set.
            callback.onLoginRequired();
        }
    }

    @Override
    public void openVideoDetail(String videoId) {
        BaseVideoPlayFragment fragment = new DetailVideoPlayFragment();

        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        bundle.putInt("video_type", 1);
        bundle.putString("video_where_from", "13");
        fragment.setArguments(bundle);

        // The detail player is pushed onto the host's back stack with fixed video_type and
        // video_where_from values.
        host.startFragmentWithBackStack(fragment, true);
    }

    @Override
    public void share(String title, String summary, String thumbUrl, String targetUrl) {
        ShareManager.ShareContent shareContent = new ShareManager.ShareContent(title,summary,targetUrl,thumbUrl,false);
        ShareLoginHelper.share(getActivity(), shareContent, false, false, "web", null);
    }

    @Override
    public void showShare() {

    }

    @Override
    public void setTitle(String url) {

    }

    @Override
    public boolean openLink(String url) {
        MagicLog.debug("openLinkByWebView", "directUrl = " + url);
        // Returns whether WebSchemeRouter took the URL, with the same routing flags
        // shouldOverrideUrl uses.
        return WebSchemeRouter.openUrl(url, host, false, true ,fromSource);
    }

    @Override
    public void downloadZip(final String downloadUrl, e_2 jsCallback) {
        // 没有在下载且表情尚未下载过时才开始下载
        if (!isDownloading && !emotionDownloaded && getActivity() != null) {
            isDownloading = true;

            // The JS callback is called with an empty string before the download starts, not after
            // it ends.
            jsCallback.a("");

            String[] spliteUrl = downloadUrl.split("/");
            // The file name is the last non-empty path piece. For example, ".../packs/set1.zip"
            // gives "set1.zip", and ".../packs/" gives "packs", because split drops trailing empty
            // strings.
            String name = spliteUrl[spliteUrl.length - 1];
            final ContentResolver contentResolver = getActivity().getContentResolver();
            final Context applicationContext = getActivity().getApplicationContext();
            Downloader.create(getActivity().getApplicationContext())
                    .setUrl(downloadUrl)
                    .setTarget(StorageUtils.getCacheSubFile("emotion", name))
                    .download()
                    .then(new SimplePromiseResolver() {
                        @Override
                        public Object resolve(Object object) {
                            final Downloader.DownloadResult result = (Downloader.DownloadResult) object;
                            final File zipFile = result.file;
                            MagicLog.debug(LOG_TAG, "表情zip包下载完成 - " + zipFile.getName());
                            // Unzipping runs on a new Thread, and the returned Promise settles
                            // only when that thread resolves or rejects the locker.
                            return Promise.make(new Promise.DirectFunction<Downloader.DownloadResult>() {
                                @Override
                                public void run(final Promise.Locker<Downloader.DownloadResult> locker) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                File saveDirectoryFile = StorageUtils.getFilesSubDir("魔力盒表情");
                                                // If the target folder does not exist, nothing is
                                                // unzipped, yet the promise still resolves and the
                                                // page is told the download succeeded.
                                                if (saveDirectoryFile.exists()) {
                                                    List<File> zipChildrenFile = FileUtils.unzip(zipFile, saveDirectoryFile);
                                                    int length = zipChildrenFile.size();
                                                    List<ContentValues> values = new ArrayList<>();
                                                    MagicLog.debug(LOG_TAG, "表情下载解压完成 - " + saveDirectoryFile.getName());
                                                    for (int i = 0; i < length; i++) {
                                                        File figure = zipChildrenFile.get(i);
                                                        // Only regular files become gallery rows; directory
                                                        // entries from the archive are skipped.
                                                        if (!figure.isFile()) {
                                                            continue;
                                                        }
                                                        ContentValues cv = new ContentValues();
                                                        long current = System.currentTimeMillis();
                                                        Date date = new Date(current);
                                                        cv.put(MediaStore.Images.Media.DATE_TAKEN, current);
                                                        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                                                        cv.put(MediaStore.Images.ImageColumns.DATA, figure.getAbsolutePath());
                                                        values.add(cv);
                                                    }
                                                    if (values.size() > 0) {
                                                        MagicLog.debug(LOG_TAG, "通知相册更新");
                                                        // Each row is inserted as image/png with the current
                                                        // time as DATE_TAKEN, and the folder is then
                                                        // scanned. The zip is deleted only when at least one
                                                        // file was inserted.
                                                        contentResolver.bulkInsert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values.toArray(new ContentValues[values.size()]));
                                                        MediaScannerConnection.scanFile(applicationContext, new String[]{saveDirectoryFile.getAbsolutePath()}, null, null);
                                                        //删除原来的zip包
                                                        result.file.delete();
                                                    }
                                                }
                                                locker.resolve(result);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                locker.reject(e);
                                            }
                                        }
                                    }.start();
                                }
                            });
                        }
                    })
                    .then(new DirectResolver() {
                        @Override
                        public Object resolve(Object object) {
                            // The page is notified only if the WebView is still alive, but
                            // isDownloading is always reset, so another download can start after
                            // either outcome.
                            if (webView != null) {
                                webView.notifyDownloadZipOver(true);
                                emotionDownloaded = true;
                            }
                            isDownloading = false;
                            return null;
                        }

                        @Override
                        public Object reject(Exception e) {
                            if (webView != null) {
                                webView.notifyDownloadZipOver(false);
                                // A failure leaves emotionDownloaded false, so the page can
                                // request the zip again.
                                emotionDownloaded = false;
                            }
                            isDownloading = false;
                            return null;
                        }
                    });

        }
    }

    @Override
    public void download(String downloadUrl) {
        MagicLog.debug("downloadByWebView", "downloadUrl = " + downloadUrl);
        downloadFile(downloadUrl, false);
    }

    private void downloadFile(String downloadUrl, final boolean keepBytes) {
        //判断一下imageUrl的参数问题
        Uri uri = Uri.parse(downloadUrl);
        final String fileName = uri.getLastPathSegment();
        // A URL with no last path segment, such as one ending in "/" with an empty path, stops
        // here before the loading view is shown.
        if (TextUtils.isEmpty(fileName)) {
            MagicLog.warn("downloadByWebView", "fileName is null!!!");
            return;
        }

        // The loading mask is shown before the view check and hidden only in the completion
        // listener once the fragment view and a result are present.
        loadingView.setVisibility(View.VISIBLE);

        if (getView() != null) {
            // 使用自定义的下载完成回调
            Downloader.create(getActivity())
                    .setUrl(downloadUrl)
                    .setTarget(StorageUtils.getFilesFile("魔力盒", fileName))
                    .setCompletionListener(new Downloader.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable Exception exception, final Downloader.DownloadResult result) {
                            // A null result or a fragment without a view ends the callback here.
                            if (getView() == null || result == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            if (exception == null) {
                                MagicLog.debug("downloadByWebView", "exception is null");
                                Promise.make(new Promise.DirectFunction<File>() {
                                    @Override
                                    public void run(final Promise.Locker<File> locker) {
                                        // 在子线程中读取图片数据，或将下载好的图片插入相册
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null) {
                                                    try {
                                                        // With keepBytes true, the file is read into the
                                                        // shared emojiData field for the WX request;
                                                        // otherwise it is inserted into the gallery. Both
                                                        // paths run off the main thread.
                                                        if (keepBytes) {
                                                            emojiData = CommonUtils.readFileBytes(result.file);
                                                            // A null read is turned into a rejection, so
                                                            // showErrorToast reports the share failure.
                                                            if (emojiData == null) {
                                                                locker.reject(new IOException("图片文件解析失败"));
                                                                return;
                                                            }
                                                        } else {
                                                            CommonUtils.insertImageToGallery(getActivity(), result.file.getAbsolutePath());
                                                        }
                                                        locker.resolve(result.file);
                                                    } catch (final Exception e) {
                                                        locker.reject(e);
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                }).then(new SimpleResolver() {
                                    @Override
                                    public Object resolve(Object object) {
                                        File file = (File) object;
                                        if (getActivity() != null) {
                                            if (keepBytes) {
                                                // In the share path the file is deleted once its
                                                // bytes are in memory, and the share continues from
                                                // those bytes.
                                                file.delete();
                                                shareEmotionToWeixin();
                                            } else {
                                                Toast.makeText(getActivity(), R.string.save_to_gallery_openscreen, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        return null;
                                    }
                                }).catchException(new ExceptionResolver() {
                                    @Override
                                    public Object onCatch(Throwable throwable) {
                                        // Failures reading, inserting or sharing share one
                                        // message, chosen by keepBytes.
                                        showErrorToast(keepBytes);
                                        throwable.printStackTrace();
                                        return null;
                                    }
                                });
                            } else {
                                showErrorToast(keepBytes);
                                exception.printStackTrace();
                            }
                        }
                    })
                    .startDownload();
        }
    }

    @Override
    public void openBrowser(String directUrl) {
        openWithChooser(directUrl);
    }

    @Override
    public void openTaobao(String url) {

    }

    @Override
    public void shareEmotion(String downloadUrl) {
        // Sharing reuses the file download with keepBytes set, so the image ends in
        // shareEmotionToWeixin instead of the gallery.
        downloadFile(downloadUrl, true);
    }

    @Override
    public void enterSpace(String userId) {
        OthersUserInfoFragment fragment = new OthersUserInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);

        fragment.setArguments(bundle);

        host.startFragmentWithBackStack(fragment, true);
    }

    @Override
    public void playVideo(@Nullable String videoId, String title, @NonNull String url, @NonNull String videoType,boolean isCompleteClose ,e_2 jsCallback) {
        startVideoPlayer(videoId, title, url, videoType,isCompleteClose,jsCallback);
    }

    @Override
    public void pay(String orderTradeNo, int serverType, e_2 jsCallback) {
        if (TextUtils.isEmpty(orderTradeNo)) {
            MagicLog.debug(LOG_TAG, "orderId is null");
        } else {
            MagicLog.debug(LOG_TAG, "orderid = " + orderTradeNo);
            //准备支付
            this.pendingJsCallback = jsCallback;
            // The JS callback is stored before the payment starts, so payCallback.onError can
            // answer it. An empty order number only logs and leaves the callback unanswered.
            payHelper.startLegacyPay(orderTradeNo, serverType, getActivity(), payCallback);
        }
    }

    @Override
    public void order(String appSign, String appName, String changeName, String orderTradeNo, String productType, String extraJson, int successBack, e_2 jsCallback) {
        //如果调支付的过程中，用户还没有登录，那么我们应该让用户去登录
        if (!UserUtil.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onLoginRequired();
            }
        } else {
            this.pendingJsCallback = jsCallback;
            payHelper.startPay(appSign, appName, changeName, orderTradeNo, productType, extraJson, successBack, getActivity(), payCallback);
        }
    }

    @Override
    public void reload2() {
        if (callback != null) {
            // This bridge request closes the page through onClose rather than reloading it.
            callback.onClose();
        }
    }

    public void setWxApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
        if (this.wxApi != null) {
            // Every non-null API immediately sends a request built from emojiData, so emojiData
            // must already hold the downloaded image bytes.
            this.wxApi.sendReq(buildEmojiRequest());
        }
    }

    public boolean isSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    protected MagicWebView getWebView() {
        return webView;
    }

    protected Activity getActivity() {
        return fragment.getActivity();
    }

    protected Context getContext() {
        return fragment.getContext();
    }

    protected BaseFragment getFragment() {
        return fragment;
    }

    protected FragmentHelper getHost() {
        return host;
    }

    @Nullable
    protected View getView() {
        // Many methods treat a null view as the fragment no longer being shown and skip their
        // work.
        return fragment.getView();
    }

    private void openWithChooser(String directUrl) {
        Uri webUri = Uri.parse(directUrl);
        // A chooser is always shown, even when only one app can handle the URI.
        Intent viewIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, webUri), "打开外部链接");
        fragment.startActivity(viewIntent);
    }

    private void startVideoPlayer(@Nullable String videoId, String title, @NonNull String url, @NonNull String videoType, boolean isCompleteClose, e_2 jsCallback) {
        // Without a video id, the raw URL is played in SpecialWebVideoPlayFragment, with the
        // current page as Referer when it has a URL. With an id, WebVideoPlayFragment loads the
        // video by id. Both are started for result 1006.
        if (TextUtils.isEmpty(videoId)) {
            MagicLog.debug(LOG_TAG, "videoId is empty,use plain videoplayer");
            HashMap<String, String> header = new HashMap<>();
            String webUrl = webView.getUrl();
            if (!TextUtils.isEmpty(webUrl)) {
                header.put("Referer", webUrl);
            }

            SpecialWebVideoPlayFragment fragment = new SpecialWebVideoPlayFragment();

            Bundle bundle = new Bundle();

            bundle.putString("video_file_url", url);

            bundle.putInt("video_type", getVideoType(videoType));

            bundle.putBoolean("needCloseWhenComplete",isCompleteClose);

            bundle.putSerializable("video_headers", header);

            bundle.putString("title", title);

            fragment.setArguments(bundle);

            host.startFragmentForResult(fragment, 1006,true);
        } else {
            MagicLog.debug(LOG_TAG, "use web videoplayer with id");
            BaseVideoPlayFragment fragment = new WebVideoPlayFragment();

            Bundle bundle = new Bundle();
            bundle.putString("video_id", videoId);
            bundle.putString("video_where_from", "13");
            bundle.putBoolean("needCloseWhenComplete",isCompleteClose);

            fragment.setArguments(bundle);

            host.startFragmentForResult(fragment,  1006, true);

        }

        // Only players that close on completion store the JS callback, because only they report
        // back through request 1006.
        if (isCompleteClose) {
            videoCompleteCallback = jsCallback;
        }

    }

    /**
     * "mp4" maps to 1, "m3u8" to 2 and anything else to 0. videoType must be non-null, as a switch
     * on a null String throws NullPointerException.
     */
    private int getVideoType(String videoType) {
        int type;
        switch (videoType) {
            case "mp4":
                type = 1;
                break;
            case "m3u8":
                type = 2;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }


    private void showErrorToast(boolean keepBytes) {
        if (getView() != null) {
            String errorStr = keepBytes ? "分享失败" : "下载失败";
            Toast.makeText(getActivity(), errorStr, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareEmotionToWeixin() {
        MagicLog.debug("shareEmotion", "sendEmotionToWeixin");

        // With an API already set, calling setWxApi again sends a new request from the current
        // emojiData. Without one, a settings activity is opened instead.
        if (this.wxApi != null) {
            MagicLog.debug("shareEmotion", "mIWXAPI != null");
            setWxApi(this.wxApi);
        } else {
            MagicLog.debug("shareEmotion", "api ==== null and startActivity");
            Intent intent = new Intent(getActivity(), ShareWXEmotionSettingActivity.class);
            fragment.startActivity(intent);
        }
    }

    private SendMessageToWX.Req buildEmojiRequest() {
        WXMediaMessage msg = new WXMediaMessage();
        // The same bytes serve as both the thumbnail and the emoji data, and the millisecond
        // timestamp serves as the transaction id.
        Bitmap bmp = BitmapFactory.decodeByteArray(emojiData, 0, emojiData.length);

        msg.setThumbImage(bmp);
        WXEmojiObject emoji = new WXEmojiObject();
        emoji.setEmojiData(emojiData);
        msg.mediaObject = emoji;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.transaction = String.valueOf(System.currentTimeMillis());

        return req;
    }

    public interface WebViewCallback {
        public void onError(int errorCode, String description, String failingUrl);

        public void onLoginRequired();

        public void onClose();
    }

}
