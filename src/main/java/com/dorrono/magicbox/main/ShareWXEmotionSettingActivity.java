/*
 * Takes the WeChat handler from UMShareAPI, wraps the api value it returns in a WeChatConfig
 * tagged shareEmotionToWX, and posts that on EventBus for subscribers. It then uses reflection to
 * write a share listener with empty callbacks into the handler's field m. Finally it finishes at
 * once, so it never shows a screen of its own.
 */
package com.dorrono.magicbox.main;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.c.c_2;
import com.umeng.socialize.handler.UMWXHandler;
import com.dorrono.magicbox.databean.WeChatConfig;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class ShareWXEmotionSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!MainApp.isReady) {
            // Before MainApp is ready the activity closes right away. Null is passed so that no
            // saved state is restored into an activity that is about to finish.
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        UMWXHandler handler = (UMWXHandler) UMShareAPI.get(this).getHandler(c_2.WEIXIN);
        IWXAPI api = handler.e();

        final WeChatConfig config = new WeChatConfig("shareEmotionToWX");
        config.setApi(api);

        EventBus.getDefault().post(config);

        setResultListener(handler, new UMShareListener() {
            @Override
            public void onResult(c_2 platform) {
            }

            @Override
            public void onError(c_2 platform, Throwable t) {
            }

            @Override
            public void onCancel(c_2 platform) {
            }
        });
        finish();
    }

    /**
     * Reflection failures are printed and swallowed, and the listener is then not installed.
     */
    private static final void setResultListener(UMWXHandler handler, UMShareListener l) {
        if (handler == null || l == null) return;
        try {
            Field field = UMWXHandler.class.getDeclaredField("m");
            field.setAccessible(true);
            field.set(handler, l);
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
