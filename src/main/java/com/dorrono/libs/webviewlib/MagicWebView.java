/*
 * Extends a JavaScript bridge WebView so that page scripts can call named native handlers. Each
 * handler parses a JSON string and passes its fields to a MagicWebViewListener, and the notify and
 * send methods call back into the page. A custom client tracks failed loads: onReceivedError marks
 * the error state, onPageFinished then shows a local asset page, and back navigation and reload
 * use isInError to step past that page. destroy runs the platform destroy only when a flag in
 * SharedPreferences allows it, and releaseReferences then clears bridge maps, listeners and view
 * references through reflection.
 */
package com.dorrono.libs.webviewlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.github.lzyzsd.jsbridge.e_2;
import com.dorrono.libs.log.MagicLog;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWebView extends BridgeWebView {

    // 分享
    private static final String shareTitleKey = "shareTitle";
    private static final String shareDefaultDesKey = "shareDefaultDes";
    private static final String shareImgUrlKey = "shareImgUrl";
    private static final String shareLinkKey = "shareLink";

    /**
     * Keys read from the JSON that the page sends. Several constants share the same string ("url",
     * "id", "title"), so one JSON field name serves different handlers.
     */
    private static final String titleKey = "title";
    private static final String urlKey = "url";
    private static final String idKey = "id";
    private static final String typeKey = "type";

    private static final String pageUrlKey = "url";
    private static final String dataKey = "data";
    private static final String imgUrlKey = "imgUrl";
    private static final String userIdKey = "userid";
    private static final String videoPlayerIdKey = "id";
    private static final String videoPlayerTitleKey = "title";
    private static final String videoPlayerUrlKey = "url";
    private static final String videoPlayerTypeKey = "type";
    private static final String completeCloseKey = "completeclose";// 0, 1 是否播放完毕就关闭

    private static final String payIdKey = "id";// 支付id
    private static final String payQuantityKey = "quantity";// 支付数量

    private static final String goodsCodeKey = "goodsCode";
    private static final String goodsIdKey = "goodsId";
    private static final String goodsNameKey = "goodsName";
    private static final String goodsPriceKey = "goodsPrice";
    private static final String goodsTypeKey = "goodsType";
    private static final String productIdKey = "productId";
    private static final String orderQuantityKey = "quantity";

    private static final String shouldUseSystemDestroyKey = "shouldUseSystemDestroy";

    public static final String TAG = "MagicWebView";

    /**
     * Names the page uses to call native handlers. Each is bound in initMagicWebView, and the page
     * side must use the identical string.
     */
    private static final String loginHandlerName = "login";
    private static final String openVideoDetailHandlerName = "openVideoDetail";
    private static final String shareHandlerName = "share";
    private static final String showShareHandlerName = "showShare";
    private static final String setTitleHandlerName = "setTitle";
    private static final String downloadHandlerName = "download";
    private static final String openTaobaoHandlerName = "openTaobao";
    private static final String openLinkHandlerName = "openLink";
    private static final String downloadZipHandlerName = "downloadZip";
    private static final String openBrowserHandlerName = "openBrowser";
    private static final String shareEmotionHandlerName = "shareEmotion";
    private static final String enterSpaceHandlerName = "enterSpace";
    private static final String videoPlayerHandlerName = "videoPlayer";
    private static final String payHandlerName = "pay";
    private static final String orderHandlerName = "order";
    private static final String reloadHandlerName = "reload";

    /**
     * Names of handlers on the page side, which native code calls through callHandler in the
     * notify methods.
     */
    private static final String nativeShareHandlerName = "nativeShare";
    private static final String loadCompleteActionHandlerName = "loadCompleteAction";
    private static final String downloadZipOverHandlerName = "downloadZipOver";
    private static final String videoIdKey = "videoId";


    /**
     * Static, so calling setDebug on any instance switches debug logging on or off for every
     * instance in the process.
     */
    private static boolean debugEnabled = false;
    private MagicWebViewListener magicWebViewListener;
    /**
     * Copy of the stored preference flag, read again after each write so that debug logs show the
     * value actually stored.
     */
    private boolean useSystemDestroy;
    /**
     * Opened under the class's simple name, so every instance in the app reads and writes the same
     * destroy flag.
     */
    private SharedPreferences preferences;
    private int historyIndex;

    private WebViewClientListener webViewClientListener;

    /**
     * Volatile because client callbacks write it while reload, canGoBack, goBack and
     * isInErrorState read it.
     */
    private volatile boolean isInError;
    /**
     * Last non-file URL whose load started. onPageFinished acts only when the finished URL equals
     * this value, so finishes of other URLs are ignored.
     */
    private String lastPageUrl;
    /**
     * First failing URL of the current load. onPageStarted resets it to null for each non-file
     * URL.
     */
    private String errorPageUrl;

    /**
     * Passes the application context to the superclass so the view never holds an Activity; the
     * other two constructors do the same.
     */
    public MagicWebView(Context context) {
        super(context.getApplicationContext());
        initMagicWebView();
    }

    public MagicWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        initMagicWebView();
    }

    public MagicWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        initMagicWebView();
    }

    /**
     * Reads the shared flag with a default of true. The platform destroy runs only when the flag
     * is true; either way, references are released at the end.
     */
    @Override
    public void destroy() {

        // 系统销毁期间先把标记置为false, 销毁完成后立即恢复为true
        useSystemDestroy = getShouldUseSystemDestroy();
        if (debugEnabled) {
            Log.d(TAG, "destroy----> 1: " + useSystemDestroy);
        }
        // Because the preferences are shared, another instance that calls destroy while this one
        // holds the flag at false skips super.destroy and only releases its references.
        if (useSystemDestroy) {
            // apply updates the in-memory preference at once, so reading the flag back on the next
            // line already returns false.
            setShouldUseSystemDestroySP(false);
            useSystemDestroy = getShouldUseSystemDestroy();
            if (debugEnabled) {
                Log.d(TAG, "destroy-----> 2: " + useSystemDestroy);
            }

            // The finally block restores the flag to true even when super.destroy throws, so a
            // failed destroy does not block later instances.
            try {
                super.destroy();
            } finally {
                setShouldUseSystemDestroySP(true);
                useSystemDestroy = getShouldUseSystemDestroy();
            }
            // Sets the flag to true again on the next pass of the UI message queue, after the
            // current destroy has returned.
            post(new Runnable() {
                @Override
                public void run() {
                    setShouldUseSystemDestroySP(true);
                    useSystemDestroy = getShouldUseSystemDestroy();
                    if (debugEnabled) {
                        Log.d(TAG, "destroy-----> 3: " + useSystemDestroy);
                    }
                }
            });
        }

        // Runs whether or not the platform destroy ran.
        releaseReferences();
    }

    /**
     * Receives the calls that come in through the bridge handlers registered in initMagicWebView,
     * one method per handler.
     */
    public interface MagicWebViewListener {

        void login(String data, e_2 bridgeMessage);

        void openVideoDetail(String videoId);

        void share(String title, String defaultDes, String imgUrl, String link);

        void setTitle(String title);

        void download(String url);

        void openTaobao(String id);

        boolean openLink(String data);

        void downloadZip(String data, e_2 bridgeMessage);

        void showShare();

        void openBrowser(String url);

        void shareEmotion(String url);

        void enterSpace(String url);

        /**
         * The flag for closing after completion is true only when the page sent "1" for
         * completeclose. The e_2 argument is the bridge callback of that call, cast from
         * CallBackFunction.
         */
        void playVideo(@Nullable String id, String title, @NonNull String url, @NonNull String type, boolean autoExitAfterComplete, e_2 msg);

        @Deprecated
        void pay(String payId, int quantity, e_2 bridgeMessage);

        /**
         * quantity is 0 when the page omits it, because the order handler uses optInt with no
         * default.
         */
        void order(String goodsCode, String goodsId, String goodsName, String goodsPrice, String goodsType, String productId, int quantity, e_2 bridgeMessage);

        void reload2();

    }


    /**
     * Lets the host watch page loads. onPageStarted and onPageFinished are forwarded only for
     * non-file URLs that are not in an error state.
     */
    public interface WebViewClientListener {

        /**
         * 拦截所有的URL
         * 需要加载URL，返回false
         * 不需要加载，返回true
         */
        boolean shouldOverrideUrl(WebView view, String url);

        /**
         * Called for every load error, before the view records the error state.
         */
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    public boolean isInErrorState() {
        return isInError;
    }

    public String getErrorPageUrl() {
        return errorPageUrl;
    }


    /**
     * Writes the static field, so the setting applies to every instance in the process, not only
     * this one.
     */
    public void setDebug(boolean debugEnabled) {
        MagicWebView.debugEnabled = debugEnabled;
    }

    /**
     * Wraps the bridge client so that bridge URL handling runs first and the error tracking below
     * runs on top of it.
     */
    @Override
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // The bridge client gets first say; the host's shouldOverrideUrl is consulted only
                // for URLs the bridge did not consume.
                boolean shouldOverride = super.shouldOverrideUrlLoading(view, url);
                if (!shouldOverride) {
                    if (MagicWebView.this.webViewClientListener != null) {
                        shouldOverride = MagicWebView.this.webViewClientListener.shouldOverrideUrl(view, url);
                        if (shouldOverride) {
                            return true;
                        }
                    }
                    final int index = getHistoryIndex();
                }
                return shouldOverride;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                logPageState("onReceivedError", failingUrl);

                if (MagicWebView.this.webViewClientListener != null) {
                    MagicWebView.this.webViewClientListener.onReceivedError(view, errorCode, description, failingUrl);
                }

                // Keeps only the first failing URL when several errors arrive during one load.
                if (!MagicWebView.this.isInError) {
                    MagicWebView.this.isInError = true;
                    MagicWebView.this.errorPageUrl = failingUrl;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logPageState("onPageStarted", url);

                if (!url.startsWith("file://")) {
                    if (MagicWebView.this.isInError) {
                        MagicWebView.this.isInError = false;
                    }
                    MagicWebView.this.lastPageUrl = url;
                    MagicWebView.this.errorPageUrl = null;
                    if (MagicWebView.this.webViewClientListener != null) {
                        MagicWebView.this.webViewClientListener.onPageStarted(view, url, favicon);
                    }
                } else {
                    // Marks the error state while the local page is shown. If no failing URL was
                    // recorded, the last real page URL is used instead.
                    MagicWebView.this.isInError = true;
                    if (MagicWebView.this.errorPageUrl == null) {
                        MagicWebView.this.errorPageUrl = MagicWebView.this.lastPageUrl;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logPageState("onPageFinished", url);

                // Only the finish of the most recently started real page counts. For example, a
                // redirect that starts B after A makes a later finish of A do nothing.
                if (!url.startsWith("file://")) {
                    if (url.equals(MagicWebView.this.lastPageUrl)) {
                        if (MagicWebView.this.isInError) {
                            // Replaces a failed page with the bundled asset page. This adds a
                            // history entry above the failed one, which is why the back offset
                            // becomes -2 while isInError is set.
                            view.loadUrl("file:///android_asset/index.html");
                        } else {
                            if (MagicWebView.this.webViewClientListener != null) {
                                MagicWebView.this.webViewClientListener.onPageFinished(view, url);
                            }
                        }
                    }
                }
            }

        };
    }


    /**
     * The preferences must be opened first, because getShouldUseSystemDestroy reads them. After
     * that come the settings, the default handler and the named handlers.
     */
    private void initMagicWebView() {
        preferences = getContext().getSharedPreferences(MagicWebView.class.getSimpleName(), Context.MODE_PRIVATE);
        // Turns a false flag left over from an earlier destroy back to true, so each new view
        // starts with the platform destroy enabled.
        if (!getShouldUseSystemDestroy()) {
            setShouldUseSystemDestroySP(true);
        }
        initSettings();
        configureMixedContent();
        // Handles page messages whose handler name is not registered below.
        setDefaultHandler(new DefaultHandler());



        // Passes the raw JSON string on without parsing it; the listener uses the callback to
        // answer the page.
        registerHandler(loginHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    // Most handlers throw when the listener is missing. The pay, order and reload
                    // handlers instead return and do nothing.
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                } else {
                    magicWebViewListener.login(data, (e_2) bridgeMessage);
                }
            }

        });

        registerHandler(openVideoDetailHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }

                // Empty data is ignored. Malformed JSON is printed and swallowed, so the page gets
                // no error reply. A missing videoId gives "", which also skips the call.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String videoId = jsonObject.optString(videoIdKey, "");
                        if (!TextUtils.isEmpty(videoId)) {
                            magicWebViewListener.openVideoDetail(videoId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 分享
        registerHandler(shareHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                handleShare(data);
            }

        });

        // 设置标题
        registerHandler(setTitleHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(MagicWebView.TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // When the title key is absent, a fixed default title is used, so the
                        // listener always receives a non-empty string.
                        String title = jsonObject.optString(MagicWebView.titleKey, "魔力盒");
                        magicWebViewListener.setTitle(title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 下载
        registerHandler(downloadHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(MagicWebView.TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optString returns "" for a missing key, so the check below drops
                        // messages that have no url.
                        String url = jsonObject.optString(MagicWebView.urlKey);
                        if (!TextUtils.isEmpty(url)) {
                            magicWebViewListener.download(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 打开淘宝
        registerHandler(openTaobaoHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(MagicWebView.TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.optString(MagicWebView.idKey);
                        String type = jsonObject.optString(MagicWebView.typeKey);
                        magicWebViewListener.openTaobao(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });

        // 打开链接
        registerHandler(openLinkHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(MagicWebView.TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.optString(MagicWebView.urlKey);
                        if (!TextUtils.isEmpty(url)) {
                            magicWebViewListener.openLink(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 分享
        registerHandler(showShareHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                // Ignores the data the page sends and only signals the listener.
                magicWebViewListener.showShare();
            }

        });

        // 下载zip.
        registerHandler(downloadZipHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // This handler catches any Exception, so an exception thrown by the
                        // listener's downloadZip is also printed and swallowed.
                        String url = jsonObject.optString(urlKey);
                        if (!TextUtils.isEmpty(url)) {
                            magicWebViewListener.downloadZip(url, (e_2) bridgeMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 打开浏览器
        registerHandler(openBrowserHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.optString(pageUrlKey);
                        if (!TextUtils.isEmpty(url)) {
                            magicWebViewListener.openBrowser(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // 分享表情
        registerHandler(shareEmotionHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String imgUrl = jsonObject.optString(imgUrlKey);
                        if (!TextUtils.isEmpty(imgUrl)) {
                            magicWebViewListener.shareEmotion(imgUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // enterSpace
        registerHandler(enterSpaceHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String userId = jsonObject.optString(userIdKey);
                        if (!TextUtils.isEmpty(userId)) {
                            magicWebViewListener.enterSpace(userId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // videoPlayer
        registerHandler(videoPlayerHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    throw new IllegalArgumentException("mMagicWebViewListener is null");
                }
                if (!TextUtils.isEmpty(data)) {
                    MagicLog.verbose(TAG, "data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.optString(videoPlayerIdKey);
                        String title = jsonObject.optString(videoPlayerTitleKey);
                        String url = jsonObject.optString(videoPlayerUrlKey);
                        String type = jsonObject.optString(videoPlayerTypeKey);
                        String completeClose = jsonObject.optString(MagicWebView.completeCloseKey);
                        // Only url is required. id, title and type are passed as "" when the page
                        // leaves them out.
                        if (!TextUtils.isEmpty(url)) {
                            if (title == null) {
                                title = "";
                            }
                            // completeclose must be exactly the string "1"; any other value,
                            // including a missing one, gives false.
                            magicWebViewListener.playVideo(id, title, url, type, "1".equals(completeClose), (e_2) bridgeMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });


        // pay
        registerHandler(payHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                // With no listener, payment messages are dropped without a reply to the page.
                if (magicWebViewListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String payId = jsonObject.optString(payIdKey);
                        // quantity defaults to 1 when absent or not numeric.
                        int quantity = jsonObject.optInt(payQuantityKey, 1);
                        magicWebViewListener.pay(payId, quantity, (e_2) bridgeMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        registerHandler(orderHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String goodsCode = jsonObject.optString(goodsCodeKey);
                        String goodsId = jsonObject.optString(goodsIdKey);
                        String goodsName = jsonObject.optString(goodsNameKey);
                        String goodsPrice = jsonObject.optString(goodsPriceKey);
                        String goodsType = jsonObject.optString(goodsTypeKey);
                        String productId = jsonObject.optString(productIdKey);
                        // Unlike pay, quantity defaults to 0 here.
                        int quantity = jsonObject.optInt(orderQuantityKey);
                        magicWebViewListener.order(goodsCode, goodsId, goodsName, goodsPrice, goodsType, productId, quantity, (e_2) bridgeMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });


        registerHandler(reloadHandlerName, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction bridgeMessage) {
                if (magicWebViewListener == null) {
                    return;
                }

                // Calls the listener's reload2 instead of this view's reload, so the error-aware
                // back logic is not used.
                magicWebViewListener.reload2();
            }
        });
    }

    /**
     * Shared by the share bridge handler and the reply to notifyNativeShare. All four fields
     * become "" when missing, and the listener is still called as long as data is not empty.
     */
    private void handleShare(String data) {
        if (magicWebViewListener == null) {
            throw new IllegalArgumentException("mMagicWebViewListener is null");
        }

        if (!TextUtils.isEmpty(data)) {
            MagicLog.verbose(TAG, "data = " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String title = jsonObject.optString(shareTitleKey);
                String defaultDes = jsonObject.optString(shareDefaultDesKey);
                String imgUrl = jsonObject.optString(shareImgUrlKey);
                String link = jsonObject.optString(shareLinkKey);
                magicWebViewListener.share(title, defaultDes, imgUrl, link);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DOM storage is always on. An explicit database path in private app storage is set only below
     * KitKat.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabaseEnabled(true);
            String dir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(dir);
        }
    }

    /**
     * From Lollipop on, uses compatibility mode so that an HTTPS page can load some HTTP
     * subresources.
     */
    private void configureMixedContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = this.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Calls the page's loadCompleteAction with empty data and ignores the page's reply.
     */
    public void notifyLoadComplete() {
        callHandler(loadCompleteActionHandlerName, "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    public void notifyDownloadZipOver(boolean success) {
        // status "0" reports success and "1" reports failure.
        String data = success ? "{\"status\":\"0\"}" : "{\"status\":\"1\"}";
        callHandler(downloadZipOverHandlerName, data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * Asks the page for its share data; the page's reply is parsed by handleShare as if the page
     * had called share itself.
     */
    public void notifyNativeShare() {
        callHandler(nativeShareHandlerName, "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                handleShare(data);
            }
        });
    }

    /**
     * Replies on a callback that the listener received, for example from playVideo; playStatus "1"
     * means playing and "0" means stopped.
     */
    public void sendPlayStatus(@NonNull CallBackFunction bridgeMessage, boolean isPlaying) {
        String data = isPlaying ? "{\"playStatus\":\"1\"}" : "{\"playStatus\":\"0\"}";
        bridgeMessage.onCallBack(data);
    }

    /**
     * Builds {"status":..., "msg":...} and replies once on the given callback. A JSON error is
     * printed and no reply is sent.
     */
    public void sendStatusMessage(@NonNull CallBackFunction bridgeMessage, int status, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("msg", msg);
            String data = jsonObject.toString();
            if (!TextUtils.isEmpty(data)) {
                bridgeMessage.onCallBack(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMagicWebViewListener(MagicWebViewListener magicWebViewListener) {
        this.magicWebViewListener = magicWebViewListener;
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        this.webViewClientListener = webViewClientListener;
    }

    @Override
    public void reload() {
        // canGoBack is checked while isInError is still set, so it tests the -2 step.
        if (isInError && canGoBack()) {
            // Clearing the flag first makes goBack use an offset of -1. It then steps from the
            // local error page back one entry to the failed page, which loads it again.
            isInError = false;
            goBack();
        } else {
            super.reload();
        }
    }

    private void logPageState(String statusMsg, String url) {
        if (debugEnabled) {
            MagicLog.info(TAG, statusMsg + " isInError=" + isInError + ", errorUrl=" + errorPageUrl + ", currentUrl=" + url + ", history=" + getHistoryIndex());
        }
    }

    @Override
    public boolean canGoBack() {
        // Tests -2 steps while in the error state and -1 otherwise, so the local error page and
        // the failed entry under it count as one step.
        return super.canGoBackOrForward(getBackOrForwardOffset());
    }

    @Override
    public void goBack() {
        // Goes back by the same offset that canGoBack tested.
        super.goBackOrForward(getBackOrForwardOffset());
    }

    @Override
    public void goBackOrForward(int steps) {
        if (steps < 0) {
            // Backward steps gain one extra step in the error state. For example, -1 with offset
            // -2 gives -1 + -2 + 1 = -2, while with offset -1 it stays -1. Forward steps are
            // passed on unchanged.
            super.goBackOrForward(steps + getBackOrForwardOffset() + 1);
        } else {
            super.goBackOrForward(steps);
        }
    }

    /**
     * -2 skips the local error page and the failed entry; -1 is a normal single step.
     */
    private int getBackOrForwardOffset() {
        return isInError ? -2 : -1;
    }

    /**
     * Uses apply, so the in-memory value changes at once and the disk write happens later.
     */
    private void setShouldUseSystemDestroySP(boolean shouldUseSD) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(shouldUseSystemDestroyKey, shouldUseSD);
        editor.apply();
    }

    /**
     * Defaults to true when no value has been stored yet.
     */
    private boolean getShouldUseSystemDestroy() {
        return preferences.getBoolean(shouldUseSystemDestroyKey, true);
    }

    /**
     * Gives the current position in the back-forward list. It returns 0 when the list is null or
     * empty, or when the current index is 0 or negative.
     */
    public int getHistoryIndex() {

        int index = 0;
        final WebBackForwardList backForwardList = this.copyBackForwardList();
        if (backForwardList != null && backForwardList.getSize() > 0) {
            if (backForwardList.getCurrentIndex() > 0) {
                index = backForwardList.getCurrentIndex();
            }
        }

        return index;
    }

    /**
     * Each step throws on failure, and the single catch stops the remaining steps. An exception
     * while reading field b, for example, leaves the listeners and view fields untouched.
     */
    public void releaseReferences() {
        try {
            Field field = null;
            Object object = null;
            // Reads the superclass's declared fields b and c by reflection and clears any Map
            // found there. Access is switched back off after each one.
            field = BridgeWebView.class.getDeclaredField("b");
            field.setAccessible(true);
            object = field.get(this);
            if (object instanceof Map) {
                ((Map) object).clear();
            }
            field.setAccessible(false);

            field = BridgeWebView.class.getDeclaredField("c");
            field.setAccessible(true);
            object = field.get(this);
            if (object instanceof Map) {
                ((Map) object).clear();
            }
            field.setAccessible(false);

            // Drops the host listeners and both platform clients, so later callbacks no longer
            // reach any host code.
            setWebViewClientListener(null);
            setWebViewClient(null);
            setWebChromeClient(null);
            setMagicWebViewListener(null);

            // Sets View's own context field to the application context, so the view keeps no
            // reference to an Activity context after release.
            field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(this, getContext().getApplicationContext());  // 替换为ApplicationContext
            field.setAccessible(false);

            // Clears the parent and layout params fields directly, without going through a
            // removeView call on the parent.
            field = View.class.getDeclaredField("mParent");
            field.setAccessible(true);
            field.set(this, null);  // 移除对父布局的引用
            field.setAccessible(false);

            field = View.class.getDeclaredField("mLayoutParams");
            field.setAccessible(true);
            field.set(this, null);  // 移除布局参数的引用
            field.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
