/*
 * Reads server-driven option values from OptionStore by fixed key and turns some of them into
 * switches. Each flag method compares the stored string with a literal, so a missing option reads
 * as false.
 */
package com.dorrono.magicbox.utils;

import android.text.TextUtils;

import com.dorrono.libs.magicbaselib.utils.option.OptionStore;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

public class MagicOptions {
    public static final String TAG = "MagicOptionParamsUtil";
    public static final String hideHuanxinVersions = "magic_andriod_hide_huanxin_versions";
    public static final String testUserVersion = "magic_android_test_user_version";
    public static final String newActivityCommentVersion = "magic_is_new_version_for_activity_comment_config_for_android";
    public static final String updateVersion = "magic_version_update_andriod";
    public static final String updateDownloadUrl = "magic_version_update_andriod_download_url";
    public static final String updateDescription = "magic_version_update_andriod_description";
    public static final String updateForce = "magic_version_update_andriod_force";
    public static final String updateIs = "magic_update_andriod_is";
    public static final String logoutAndroid = "magic_logout_android";
    public static final String appRecommend = "magic_app_recommend";
    public static final String marketComment = "magic_market_comment";
    public static final String showActivityOnCard = "showActivityOnCard";

    public static final String liveUserIds = "magic_live_userids";
    public static final String liveTag = "magic_live_tag";

    public static final String alipid = "alipid";


    /**
     * The showActivityOnCard option holds the banner name passed to AdBannerManager with the
     * listener; it is not checked for absence first.
     */
    public static void observeActivityCard(AdBannerManager.BannerListener jsonGetterListener) {
        String name = OptionStore.getInstance().getOption(showActivityOnCard);
        AdBannerManager.getInstance().requestBanner(name, jsonGetterListener);
    }

    /**
     * Mind the polarity: logout and app recommendation are on when the option is "0", while market
     * comments need "1". Any other value, including a missing one, gives false.
     */
    public static boolean isLogoutAllowed() {
        return "0".equals(OptionStore.getInstance().getOption(logoutAndroid));
    }

    public static boolean isRecommendEnabled() {
        return "0".equals(OptionStore.getInstance().getOption(appRecommend));
    }

    public static boolean isMarketCommentEnabled() {
        return "1".equals(OptionStore.getInstance().getOption(marketComment));
    }

    /**
     * The option is a comma-separated list of user ids compared to getUid without trimming, so
     * "12, 34" does not match user "34". An empty or missing list gives false.
     */
    public static boolean isLiveUser() {
        boolean isLiveUser = false;
        String liveIds = OptionStore.getInstance().getOption(MagicOptions.liveUserIds);
        if(!TextUtils.isEmpty(liveIds)){
            String[] split = liveIds.split(",");
            for(int i = 0; i < split.length; i++){
                if(UserUtil.getInstance().getUid().equals(split[i])){
                    return true;
                }
            }
        }
        return isLiveUser;
    }
    /**
     * Returns the raw option value with no default applied.
     */
    public static String getLiveTag(){
        return OptionStore.getInstance().getOption(MagicOptions.liveTag);
    }

    public static String getAliPid(){
        return OptionStore.getInstance().getOption(MagicOptions.alipid);
    }

}
