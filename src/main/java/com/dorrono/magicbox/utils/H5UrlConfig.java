/*
 * Fills the static URL fields from ConfigReader values on the looper of the given HandlerThread,
 * and resolves the returned Promise once the fields are assigned. Some URLs are the API server
 * base plus a configured suffix, some are used exactly as configured, and the video channel URL
 * joins two configured values. The fields stay null until this runs, so callers should wait on the
 * promise before reading them.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.os.HandlerThread;

import com.dorrono.android.lib.http.ConfigReader;

import me.tangye.utils.async.Promise;

public class H5UrlConfig {
    public static String preferenceSettingUrl;
    public static String mxingUrl;
    public static String appRecommendUrl;
    public static String aboutUsProblemUrl;
    public static String playerSettingUrl;
    public static String contactUsWechatUrl;
    public static String videoDetailChannelUrl;
    public static String apiServerUrl;
    public static String settingContributeUrl;
    public static String settingMcnUrl;

    private H5UrlConfig(){}

    public static Promise<Void> loadUrls(final Context context, HandlerThread thread){
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                // Read first because four of the URLs below are built by prefixing it.
                apiServerUrl = ConfigReader.getValue("Magic_Api_Server", context);

                preferenceSettingUrl = apiServerUrl + ConfigReader.getValue("h5_prefer_setting", context);

                //魔性
                mxingUrl = apiServerUrl + ConfigReader.getValue("h5_mxing", context);
                //好玩应用
                appRecommendUrl =  apiServerUrl + ConfigReader.getValue("h5_app_recommend", context);
                //关于我们问题反馈
                aboutUsProblemUrl = ConfigReader.getValue("h5_aboutus_problem", context);
                // Like the about-us, contribute and MCN URLs, this gets no server prefix and is
                // used exactly as configured.
                playerSettingUrl = ConfigReader.getValue("h5_player_setting", context);
                //关于我们 - 意见反馈 - 微信
                contactUsWechatUrl =  apiServerUrl + ConfigReader.getValue("h5_contactus_wechat", context);

                videoDetailChannelUrl = ConfigReader.getValue("h5_videodetail_channel_domain_name", context) + ConfigReader.getValue("h5_videodetail_channel", context);

                settingContributeUrl = ConfigReader.getValue("h5_setting_contribute", context);
                settingMcnUrl = ConfigReader.getValue("h5_setting_mcn", context);

                // Resolving after the last assignment lets chained callbacks read all ten fields.
                locker.resolve();
            }
        }, thread.getLooper());
    }
}
