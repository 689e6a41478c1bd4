/*
 * Builds analytics events and sends them through StatisticsUtil. EventReporter takes an event name
 * plus parallel key and value arrays and logs them as one JSON object. The string constants are
 * the event names, parameter names and value labels. Static helpers turn app codes (page ids,
 * share keys, player types, login origins, network state) into those labels, with a fallback for
 * unknown input. uploadUserInfo reads the logged-in user's profile, login platform and coin
 * balance from UserUtil and LiveChatKit and logs them, with ageFromBirthday supplying the age.
 */
package com.dorrono.magicbox.utils;

import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtil {

  /**
   * Rounds a percentage up to the top of its ten-point bucket and appends "%": 15 gives "20%", 40
   * gives "40%", 95 gives "99%", and 100 or more gives "100%"; the 91 to 99 bucket tops out at 99,
   * so only values of at least 100 report 100.
   */
  public static String formatPercent(int percent) {
    // This is the result for every input of 10 or less, negatives included, since the branches
    // below run only above 10.
    int floorPercent = 10;
    if (percent > 10) {
      if (percent > 10 && percent <= 20) {
        floorPercent = 20;
      } else if (percent > 20 && percent <= 30) {
        floorPercent = 30;
      } else if (percent > 30 && percent <= 40) {
        floorPercent = 40;
      } else if (percent > 40 && percent <= 50) {
        floorPercent = 50;
      } else if (percent > 50 && percent <= 60) {
        floorPercent = 60;
      } else if (percent > 60 && percent <= 70) {
        floorPercent = 70;
      } else if (percent > 70 && percent <= 80) {
        floorPercent = 80;
      } else if (percent > 80 && percent <= 90) {
        floorPercent = 90;
      } else if (percent > 90 && percent <= 99) {
        floorPercent = 99;
      } else if (percent >= 100) {
        floorPercent = 100;
      }
    }
    return floorPercent + "%";
  }

  /**
   * Fluent builder: create it with an event name, optionally set keys and values, then call send.
   * Each send rebuilds the JSON from the arrays held at that moment, so one reporter can be sent
   * more than once.
   */
  public static class EventReporter {

    /**
     * Shared by every reporter and sent whenever no keys were set, so events without parameters
     * reuse one object instead of allocating a new one.
     */
    private static final JSONObject emptyJson  = new JSONObject();
    private              String     eventName;
    /**
     * Parallel arrays: keys[i] is sent with values[i].
     */
    private              String[]   keys, values;

    public EventReporter(String eventName) {
      this.eventName = eventName;
    }

    /**
     * Replaces any earlier keys rather than appending to them; calling it with no arguments gives
     * an empty array, which sends a fresh empty object instead of the shared one.
     */
    public EventReporter withKeys(String... keys) {
      this.keys = keys;
      return this;
    }

    /**
     * When send runs, values must hold at least as many entries as keys, or the pairing loop
     * indexes past its end; any extra values are ignored.
     */
    public EventReporter withValues(String... values) {
      this.values = values;
      return this;
    }

    public void send() {
      sendEvent(eventName, keys, values);
    }

    private void sendEvent(String eventName, String[] keys, String[] values) {
      JSONObject json = emptyJson;

      if (keys != null) {
        json = new JSONObject();
        // A JSONException from put ends the loop early, but the entries already added are still
        // sent below.
        try {
          for (int i = 0; i < keys.length; i++) {
            json.put(keys[i], values[i]);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      StatisticsUtil.getInstance().logEventWithParams(eventName, json);
    }
  }

  /* 事件 */
  public static final String eventVideoShare = "影片分享";
  public static final String eventLogin = "登录";
  public static final String eventActivityShare = "活动分享";
  public static final String eventPlayBehavior = "播放行为";
  public static final String eventPlay = "播放";
  public static final String eventLike = "喜欢";
  public static final String eventDanmaku = "弹幕";
  public static final String eventDanmakuSwitch = "弹幕开关";
  public static final String eventActivityDetail = "活动详情页";
  public static final String eventEnterDetail = "进入详情页";
  public static final String eventComment = "评论";
  public static final String eventSearchEntryClick = "搜索入口点击";
  public static final String eventSearchTagClick = "点击搜索标签";

  /* 参数及取值 */
  public static final String valueYes = "是";
  public static final String valueNo = "否";
  public static final String valueSeries = "系列";
  public static final String valueNotSeries = "非系列";
  public static final String paramVideoId = "影片id";
  public static final String paramVideoName = "影片名";
  public static final String paramVideoCategory = "影片分类";
  public static final String paramActivityId = "活动id";
  public static final String paramActivityName = "活动名";
  public static final String paramPlayDuration = "播放时长";
  public static final String paramSource = "来源";
  public static final String paramIsSeries = "是否是系列";
  public static final String paramIsMagicTv = "是否是MagicTv";
  public static final String paramAllowDanmaku = "是否允许弹幕";

  /* 网络 */
  public static final String paramNetwork = "网络";
  /**
   * These three labels are the only results of getNetworkType.
   */
  public static final String wifiNetworkType = "wifi";
  public static final String mobileNetworkType = "流量";
  public static final String noNetworkType = "无网";

  public static final String sendDanmaku = "发弹幕";

  /* 屏幕方向 */
  public static final String orientationPortrait = "竖屏";
  public static final String orientationLandscape = "横屏";
  /**
   * These share their strings with the orientation constants above. Several labels in this class
   * share a value (the category page and the category source, for example), so a receiver cannot
   * tell them apart by value alone.
   */
  public static final String screenPortrait = "竖屏";
  public static final String screenLandscape = "横屏";

  /* 开关 */
  public static final String switchOn = "开";
  public static final String switchOff = "关";

  /* 来源 */
  public static final String sourceDiscoverRecommendBanner = "发现推荐Banner";
  public static final String sourceRecommendList = "推荐列表";
  public static final String sourceCategory = "分类";
  public static final String sourceMStar = "M星";
  public static final String sourceSplash = "开屏";
  public static final String sourcePush = "推送";
  public static final String sourceH5 = "H5";

  /* 页面 */
  public static final String pageHome = "首页";
  public static final String pageDiscover = "发现";
  public static final String pageCategory = "分类";
  public static final String pageCategoryTop10 = "分类TOP10";
  public static final String pagePush = "推送";
  public static final String pageSplash = "开屏";
  public static final String h5Page = "H5";
  public static final String pageHistory = "历史";
  public static final String pageDiscoverBanner = "发现Banner";
  public static final String appNameMagicTv = "MagicTV";
  public static final String pageApproveList = "点赞列表";
  public static final String pageReplyList = "回复列表";
  public static final String pageMyComments = "我的评论";
  public static final String pageLikeList = "喜欢列表";
  public static final String appNameMXing = "MXing";
  public static final String pageSearch = "搜索";
  public static final String pageActivity = "活动";
  public static final String pageMessageReplyList = "消息回复列表";

  /* 搜索 */
  public static final String searchResult = "搜索结果";
  public static final String searchRecommend = "搜索推荐";

  /* 影片分享来源 */
  public static final String paramShareSource = "影片分享来源";
  public static final String shareFromHome = "首页";
  public static final String shareFromDetail = "详情页";
  public static final String shareFromHomePlayer = "首页播放器";
  public static final String shareFromPortraitPlayer = "竖屏播放器";
  public static final String shareFromFullscreenPlayer = "全屏播放器";
  public static final String shareFromPlayComplete = "播放完分享";

  /* 登录来源 */
  public static final String paramLoginSource = "登录来源";
  public static final String loginFromLike = "喜欢";
  public static final String loginFromLive = "直播";
  public static final String loginFromComment = "评论";
  public static final String loginFromApprove = "点赞";
  public static final String loginFromHomePage = "个人中心";
  public static final String loginFromDanmaku = "弹幕";
  public static final String h5Source = "H5";
  public static final String loginFromChat = "私信他人";
  public static final String loginFromOther = "其他";

  /* 播放器 */
  public static final String playFromHome = "首页";
  public static final String playFromDetail = "详情页";
  public static final String playFromHomePlayer = "首页播放器";
  public static final String playFromFullscreenPlayer = "全屏播放器";

  /* 平台 */
  public static final String paramLoginPlatform = "登录平台";
  public static final String paramSharePlatform = "分享平台";
  /**
   * The QQ, Weibo and WeChat labels double as the login-platform values chosen in uploadUserInfo.
   */
  public static final String qqPlatform = "QQ";
  public static final String qzonePlatform = "QQ空间";
  public static final String weiboPlatform = "微博";
  public static final String wechatPlatform = "微信";
  public static final String wechatMomentsPlatform = "朋友圈";

  /* 个人信息 */
  public static final String loginPlatformKey = "登录平台";
  /**
   * avatarKey through ageKey, along with deviceIdKey, loginPlatformKey and coinBalanceKey, are the
   * property names uploadUserInfo writes into the profile JSON.
   */
  public static final String deviceIdKey = "Device ID";
  public static final String avatarKey  = "avatar";
  public static final String nameKey     = "name";
  public static final String birthdayKey = "birthday";
  public static final String genderKey   = "gender";
  public static final String ageKey = "年龄";
  public static final String preferenceKey = "偏好";
  public static final String coinBalanceKey = "虚拟币余额";
  public static final String pointsKey = "积分";
  public static final String genderMale = "男";
  public static final String genderFemale = "女";
  public static final String genderUnknown = "未知";

  /**
   * Ids are matched as exact strings, so "2", "05", any id above 16 and null all fall through to
   * an empty string.
   */
  public static String pageNameFromId(String pageId) {
    String pageName = "";
    if ("0".equals(pageId)) {
      pageName = pageHome;
    } else if ("1".equals(pageId)) {
      pageName = pageDiscover;
    } else if ("3".equals(pageId)) {
      pageName = pageSplash;
    } else if ("4".equals(pageId)) {
      pageName = pagePush;
    } else if ("5".equals(pageId)) {
      pageName = pageDiscoverBanner;
    } else if ("6".equals(pageId)) {
      pageName = pageCategory;
    } else if ("7".equals(pageId)) {
      pageName = pageCategoryTop10;
    } else if ("8".equals(pageId)) {
      pageName = pageLikeList;
    } else if ("9".equals(pageId)) {
      pageName = pageHistory;
    } else if ("10".equals(pageId)) {
      pageName = pageApproveList;
    } else if ("11".equals(pageId)) {
      pageName = pageReplyList;
    } else if ("12".equals(pageId)) {
      pageName = pageMyComments;
    } else if ("13".equals(pageId)) {
      pageName = h5Page;
    } else if ("14".equals(pageId)) {
      pageName = appNameMagicTv;
    } else if ("15".equals(pageId)) {
      pageName = appNameMXing;
    } else if ("16".equals(pageId)) {
      pageName = pageSearch;
    }
    return pageName;
  }

  /**
   * Maps a share-origin key to a share-source label; unknown or null keys give an empty string.
   */
  public static String pageNameFromKey(String pageKey) {
    String pageName = "";
    if ("card".equals(pageKey)) {
      pageName = shareFromHome;
    } else if ("detail".equals(pageKey)) {
      pageName = shareFromDetail;
    } else if ("card_play".equals(pageKey)) {
      pageName = shareFromHomePlayer;
    } else if ("portrait_play".equals(pageKey)) {
      pageName = shareFromPortraitPlayer;
    } else if ("landscape_play".equals(pageKey)) {
      pageName = shareFromFullscreenPlayer;
    } else if ("complete_play".equals(pageKey)) {
      pageName = shareFromPlayComplete;
    }
    return pageName;
  }

  /**
   * Only "0" means the home player; every other value, null included, counts as the fullscreen
   * player.
   */
  public static String playerNameFromType(String playerType) {
    return "0".equals(playerType) ? playFromHomePlayer : playFromFullscreenPlayer;
  }

  /**
   * Unrecognised or null identifiers keep the loginFromOther default; "LoginFromWeb" maps to the
   * H5 label.
   */
  public static String loginSourceName(String loginFrom) {
    String sourceName = loginFromOther;
    if ("LoginFromLike".equals(loginFrom)) {
      sourceName = loginFromLike;
    } else if ("LoginFromComment".equals(loginFrom)) {
      sourceName = loginFromComment;
    } else if ("LoginFromHomePage".equals(loginFrom)) {
      sourceName = loginFromHomePage;
    } else if ("LoginFromApprove".equals(loginFrom)) {
      sourceName = loginFromApprove;
    } else if ("LoginFromChat".equals(loginFrom)) {
      sourceName = loginFromChat;
    } else if ("LoginFromWeb".equals(loginFrom)) {
      sourceName = h5Source;
    } else if ("LoginFromDanmu".equals(loginFrom)) {
      sourceName = loginFromDanmaku;
    } else if ("LoginFromLive".equals(loginFrom)) {
      sourceName = loginFromLive;
    }
    return sourceName;
  }

  /**
   * Mobile is checked before Wi-Fi, so if both report true the mobile label wins; when neither
   * does, the no-network label is returned.
   */
  public static String getNetworkType() {
    String networkType = noNetworkType;
    if (ConnectionUtils.isMobile()) {
      networkType = mobileNetworkType;
    } else if (ConnectionUtils.isWifi()) {
      networkType = wifiNetworkType;
    }
    return networkType;
  }

  /**
   * Does nothing unless a user is logged in. Any exception while gathering or logging, such as a
   * null current profile, is caught and printed, and in that case no profile is sent.
   */
  public static void uploadUserInfo() {
    boolean isUserLogin     = UserUtil.getInstance().isLoggedIn();
    try {
      if (isUserLogin) {
        String uid             = UserUtil.getInstance().getUid();
        String deviceId        = UserUtil.getInstance().getImeiValue();
        String loginPlatform   = "";
        // User type 1 maps to QQ, 2 to WeChat and 3 to Weibo; any other type leaves the platform
        // as an empty string.
        if (UserUtil.getInstance().getUserType() == 1) {
          loginPlatform = qqPlatform;
        } else if (UserUtil.getInstance().getUserType() == 3) {
          loginPlatform = weiboPlatform;
        } else if (UserUtil.getInstance().getUserType() == 2) {
          loginPlatform = wechatPlatform;
        }
        UserProfile userProfile = UserUtil.getInstance().getCurrentUser();
        String avatarURL = userProfile.getAvatar();
        String name = userProfile.getName();
        String birthday = userProfile.getDateOfBirth();
        // The age is 0 when the birthday is missing, "0", not eight characters long or
        // unparseable.
        int age = ageFromBirthday(birthday);
        String genderType = userProfile.getGender();
        String finalGenderValue = genderUnknown;
        // Gender code "2" is female and "1" is male; anything else, null included, is reported as
        // unknown.
        if ("2".equals(genderType)) {
          finalGenderValue = genderFemale;
        } else if ("1".equals(genderType)) {
          finalGenderValue = genderMale;
        }
        // The balance falls back to 0 when there is no live chat user and is sent as a string, for
        // example "0".
        String coinCount = (LiveChatKit.getInstance().getLiveChatUser() != null
            ? LiveChatKit.getInstance().getLiveChatUser().getAmount() : 0L) + "";

        JSONObject userProfileJson = new JSONObject();
        userProfileJson.put(avatarKey, avatarURL);
        userProfileJson.put(nameKey, name);
        userProfileJson.put(birthdayKey, birthday);
        userProfileJson.put(genderKey, finalGenderValue);
        userProfileJson.put(ageKey, age + "");
        userProfileJson.put(deviceIdKey, deviceId);
        userProfileJson.put(loginPlatformKey, loginPlatform);
        userProfileJson.put(coinBalanceKey, coinCount);
        // The profile is logged with the user's uid as the first argument to logEvent, not a fixed
        // event name.
        StatisticsUtil.getInstance().logEvent(uid, userProfileJson);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //根据生日字符串计算年龄
  private static int ageFromBirthday(String birthday) {
    int age = 0;
    // Empty, null and "0" birthdays skip the calculation and return 0.
    if (!TextUtils.isEmpty(birthday) && !"0".equals(birthday)) {
      // Only eight-character strings are parsed as yyyyMMdd; any other length also returns 0.
      if (birthday.length() == 8) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        // Locale.US makes digit parsing independent of the device locale. The formatter is lenient
        // by default, so an out-of-range month or day rolls over into a later date instead of
        // failing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
          Date birthDate = formatter.parse(birthday);
          birth.setTime(birthDate);
          now.setTime(new Date());//设置为当前系统时间
          // Less one before this year's birthday: someone born 20001231 gets 23 in 2024 until
          // December 31, then 24.
          age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
          // Calendar.MONTH is zero-based, so March 5 compares as 2*100+5=205. Against a June 10
          // birthday (5*100+10=510), the birthday is still ahead this year, so one is taken off.
          if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
          }
        } catch (ParseException e) {
          // On a parse failure the age stays 0.
          MagicLog.error(e.getMessage());
        }
      }
    }
    return age;
  }
}
