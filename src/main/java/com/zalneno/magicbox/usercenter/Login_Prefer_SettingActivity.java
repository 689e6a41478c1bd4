/*
 * Screen that shows a web page where the user picks preferred categories, then moves on to the
 * home screen. The page reports its choice through a JavaScript bridge: a skip sends the user home
 * at once, while a selection is posted to the server and postCatesHandler goes home only on
 * success. MyWebViewClient shows the loading animation while a page loads and, if loading fails,
 * skips straight to the home screen. Page views are reported to the analytics agent between
 * onResume and onPause.
 */
package com.zalneno.magicbox.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class Login_Prefer_SettingActivity extends BaseActivity {

    private static final String TAG = "Login_Prefer_SettingActivity";
    private Context context;
    private WebView webView;
    private RelativeLayout webErrorView;
    private ImageView animationImageView;
    private AnimationDrawable animationDrawable;
    /**
     * Built once with guide=1 in the query and reused by the retry tap.
     */
    private String loadUrl = LZX_Constant.Base_API + "/user/cate?guide=1";

    /**
     * Receives the result of postUserCate; arg1 of 0 means saved, any other value shows a network
     * message and leaves the user on this page to try again.
     */
    private Handler postCatesHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Login_Prefer_SettingActivity.this, ActivityHomeNew.class));
                finish();
            } else {
                Toast.makeText(context, getResources().getString(R.string.search_no_net), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_prefersetting);
        context = this;

        webView = (WebView) findViewById(R.id.login_prefer_webview);
        // JavaScript must be on for both the page and the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        // 页面回调：传入选中的分类，"pass" 或空表示跳过
        webView.addJavascriptInterface(new Object() {
            // Exposed to page script as window.webview; jsAnd runs on a WebView background thread,
            // not the UI thread.
            @JavascriptInterface
            public void jsAnd(String cates){
                Log.d("sss","111"+cates);
                if (TextUtils.isEmpty(cates) || cates.equals("pass")) {
                    MobclickAgent.onEvent(context, "SkipCatSelect");
                    startActivity(new Intent(Login_Prefer_SettingActivity.this, ActivityHomeNew.class));
                    finish();
                } else {
                    // Only this path waits for the server; the activity finishes later in
                    // postCatesHandler.
                    HttpCenter.postUserCate(cates, postCatesHandler);
                    MobclickAgent.onEvent(context, "save_in_select_cat");
                }
            }
        },"webview");
        // Extra request headers come from CommonUtil for this context.
        webView.loadUrl(loadUrl, CommonUtil.getInstance().loadWebviewHeader(context));

        webErrorView = (RelativeLayout) findViewById(R.id.webErrorView);
        animationImageView = (ImageView) findViewById(R.id.animationImageView);
        // The image's drawable must be an AnimationDrawable or this cast throws; starting it now
        // covers the first load.
        animationDrawable = (AnimationDrawable) animationImageView.getDrawable();
        animationDrawable.start();

        // Tapping the error view retries the same URL and swaps it for the loading animation.
        webErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(loadUrl, CommonUtil.getInstance().loadWebviewHeader(Login_Prefer_SettingActivity.this));
                animationImageView.setVisibility(View.VISIBLE);
                webErrorView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end pair up under TAG so the analytics agent can time this screen.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default lets the WebView load every link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading animation once any page finishes.
            animationImageView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Re-enabled for every page started, including ones reached by navigation.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
            animationImageView.setVisibility(View.VISIBLE);

        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // On a load error the guide is skipped and the user goes home, as with a skip from the
            // page.
            startActivity(new Intent(Login_Prefer_SettingActivity.this, ActivityHomeNew.class));
            finish();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


}
