/*
 * Holds the string constants used as statistics event and page names. The values are compile-time
 * constants, so Java copies them into each class that reads them, and a changed value only takes
 * effect in classes that are recompiled. Event values mostly join a screen prefix and an action
 * with an underscore, such as Home_Like or MoviePlayer_Rotate, while the page names near the end
 * use spaces, such as Home Page. Related events sit in runs by prefix, but some runs are split
 * across the class, as the Home share channels are.
 */
package com.dorrono.magicbox.c;

/**
 * 统计用的事件名和页面名
 */
public class TrackingEvents {
    // screen name
    public static final String LOGIN = "Login";
    /**
     * Share, like Login above, carries no screen prefix, so its value does not say which screen it
     * came from.
     */
    public static final String SHARE = "Share";
    /**
     * This value contains a space, matching the page names at the end rather than the
     * underscore-joined events.
     */
    public static final String WEB_ACTIVITY = "Web Activity";
    /**
     * The Home_ run covers actions on the home page; its share-to-channel members sit further
     * down, split between this run and the Home_ShareToQzone pair.
     */
    public static final String HOME_DELETE = "Home_Delete";
    public static final String HOME_SHARE = "Home_Share";
    //在首页点击喜欢
    public static final String HOME_LIKE = "Home_Like";
    //在首页点击取消喜欢
    public static final String HOME_CANCEL_LIKE = "Home_CancelLike";
    //在首页单条点击暂停
    public static final String HOME_PAUSE = "Home_Pause";
    public static final String HOME_CONTINUE = "Home_Continue";
    public static final String HOME_COMMENT = "Home_Comment";
    //在首页点击“播放”进入视频播放页面
    public static final String HOME_PLAY = "Home_Play";
    public static final String HOME_RELOAD = "Home_Reload";
    public static final String HOME_DELETE_WHEN_AUTO_DELETE = "Home_DeleteWhenAutoDelete";
    public static final String HOME_CANCEL_AUTO_DELETE = "Home_CancelAutoDelete";
    public static final String HOME_DOWNLOAD_3G = "Home_Download3G";
    /**
     * There is one TabBar_ value per tab: Molihe, Find and UserCenter.
     */
    public static final String TAB_BAR_MOLIHE = "TabBar_Molihe";
    public static final String TAB_BAR_FIND = "TabBar_Find";
    public static final String TAB_BAR_USER_CENTER = "TabBar_UserCenter";
    /**
     * The five share channels PYQ, Wechat, Weibo, Qzone and QQ recur as suffixes for MovieDetail_,
     * Home_ and MoviePlayer_, so a new channel would mean adding a value to each of the three runs
     * to keep them parallel.
     */
    public static final String MOVIE_DETAIL_SHARE_TO_PYQ = "MovieDetail_ShareToPYQ";
    public static final String MOVIE_DETAIL_SHARE_TO_WECHAT = "MovieDetail_ShareToWechat";
    public static final String MOVIE_DETAIL_SHARE_TO_WEIBO = "MovieDetail_ShareToWeibo";
    public static final String MOVIE_DETAIL_SHARE_TO_QZONE = "MovieDetail_ShareToQzone";
    public static final String MOVIE_DETAIL_SHARE_TO_QQ = "MovieDetail_ShareToQQ";
    /**
     * Only three Home_ channel values sit here; Home_ShareToQzone and Home_ShareToQQ come later,
     * after the MovieDetail appreciate events.
     */
    public static final String HOME_SHARE_TO_PYQ = "Home_ShareToPYQ";
    public static final String HOME_SHARE_TO_WECHAT = "Home_ShareToWechat";
    public static final String HOME_SHARE_TO_WEIBO = "Home_SharetToWeibo";

    /**
     * A standalone value with no prefix, grouped with neither the events above nor the page names
     * at the end.
     */
    public static final String ABOUT = "About";

    //点击进度条
    public static final String MOVIE_PLAYER_DRAG_PROGRESS_BAR = "MoviePlayer_DragProgressBar";
    //双击播放
    public static final String MOVIE_PLAYER_DOUBLE_CLICK_PLAY = "MoviePlayer_DoubleClickPlay";
    //双击暂停
    public static final String MOVIE_PLAYER_DOUBLE_CLICK_PAUSE = "MoviePlayer_DoubleClickPause";
    //单击播放
    public static final String MOVIE_PLAYER_CLICK_PLAY = "MoviePlayer_ClickPlay";
    //单击暂停
    public static final String MOVIE_PLAYER_CLICK_PAUSE = "MoviePlayer_ClickPause";
    // 调整亮度
    public static final String MOVIE_PLAYER_ADJUST_BRIGHTNESS = "MoviePlayer_AdjustBrightness";
    // 调整音量
    public static final String MOVIE_PLAYER_ADJUST_VOLUME = "MoviePlayer_AdjustVolume";
    //喜欢
    public static final String MOVIE_PLAYER_LIKE = "MoviePlayer_Like";
    public static final String MOVIE_PLAYER_BACK = "MoviePlayer_Back";//返回
    public static final String MOVIE_PLAYER_LOCK_SCREEN = "MoviePlayer_LockScreen";//锁屏
    /**
     * This holds the same string as MOVIE_PLAYER_SHARE, so the two constants are interchangeable
     * and their events share one name.
     */
    public static final String MOVIE_PLAYER_SHARE_TAG = "MoviePlayer_Share";
    /**
     * There are three FindTab_ values: Hot, Category and M.
     */
    public static final String FIND_TAB_HOT = "FindTab_Hot";
    public static final String FIND_TAB_CATEGORY = "FindTab_Category";
    public static final String FIND_TAB_M = "FindTab_M";
    /**
     * FindHot_ values cover clicks inside Hot and FindCategory_ values cover clicks inside
     * Category, pairing each tab value above with its own actions.
     */
    public static final String FIND_HOT_CLICK_BANNER = "FindHot_ClickBanner";
    public static final String FIND_HOT_CLICK_VIDEO = "FindHot_ClickVideo";
    public static final String FIND_CATEGORY_CLICK_CATE = "FindCategory_ClickCate";
    public static final String FIND_CATEGORY_NEW = "FindCategory_New";
    public static final String FIND_CATEGORY_TOP10 = "FindCategory_Top10";
    public static final String FIND_CATEGORY_NEW_CLICK_VIDEO = "FindCategory_NewClickVideo";
    public static final String FIND_CATEGORY_TOP10_CLICK_VIDEO = "FindCategory_Top10ClickVideo";
    /**
     * This is the only value ending in an underscore; by its name it is a prefix, not a full event
     * name on its own.
     */
    public static final String CLICK_CATEGORY_PREFIX = "Click_Category_";
    /**
     * The MovieDetail_ comment events continue further down with emotion, reply, share and like
     * values.
     */
    public static final String MOVIE_DETAIL_CLICK_COMMENT_BAR = "MovieDetail_ClickCommentBar";
    // 完成一次评论
    public static final String MOVIE_DETAIL_SEND_COMMENT = "MovieDetail_SendComment";
    // 赞同一个评论
    public static final String MOVIE_DETAIL_APPRECIATE = "MovieDetail_Appreciate";
    // 取消赞同一个评论
    public static final String MOVIE_DETAIL_CANCEL_APPRECIATE = "MovieDetail_CancelAppreciate";
    public static final String HOME_SHARE_TO_QZONE = "Home_ShareToQzone";
    public static final String HOME_SHARE_TO_QQ = "Home_ShareToQQ";
    public static final String MOVIE_PLAYER_SHARE = "MoviePlayer_Share";
    public static final String MOVIE_PLAYER_SHARE_TO_PYQ = "MoviePlayer_ShareToPYQ";
    public static final String MOVIE_PLAYER_SHARE_TO_WECHAT = "MoviePlayer_ShareToWechat";
    public static final String MOVIE_PLAYER_SHARE_TO_WEIBO = "MoviePlayer_ShareToWeibo";
    public static final String MOVIE_PLAYER_SHARE_TO_QZONE = "MoviePlayer_ShareToQzone";
    public static final String MOVIE_PLAYER_SHARE_TO_QQ = "MoviePlayer_ShareToQQ";
    /**
     * The DetailPlayer_ run mostly repeats the MoviePlayer_ gesture set under its own prefix; it
     * adds FullScreen, uses Lock where MoviePlayer has LockScreen, and has no share values.
     */
    public static final String DETAIL_PLAYER_FULL_SCREEN = "DetailPlayer_FullScreen";
    public static final String DETAIL_PLAYER_ROTATE = "DetailPlayer_Rotate";
    public static final String DETAIL_PLAYER_FAST_BACKWARD = "DetailPlayer_FastBackward";
    public static final String DETAIL_PLAYER_FAST_FORWARD = "DetailPlayer_FastForward";
    public static final String DETAIL_PLAYER_DRAG_PROGRESS_BAR = "DetailPlayer_DragProgressBar";
    public static final String DETAIL_PLAYER_DOUBLE_CLICK_PLAY = "DetailPlayer_DoubleClickPlay";
    public static final String DETAIL_PLAYER_DOUBLE_CLICK_PAUSE = "DetailPlayer_DoubleClickPause";
    public static final String DETAIL_PLAYER_CLICK_PLAY = "DetailPlayer_ClickPlay";
    public static final String DETAIL_PLAYER_CLICK_PAUSE = "DetailPlayer_ClickPause";
    public static final String DETAIL_PLAYER_ADJUST_BRIGHTNESS = "DetailPlayer_AdjustBrightness";
    public static final String DETAIL_PLAYER_ADJUST_VOLUME = "DetailPlayer_AdjustVolume";
    public static final String DETAIL_PLAYER_LIKE = "DetailPlayer_Like";
    public static final String DETAIL_PLAYER_BACK = "DetailPlayer_Back";
    public static final String DETAIL_PLAYER_LOCK = "DetailPlayer_Lock";
    //竖屏播放
    public static final String SHARE_VERTICAL_PLAY = "ShareVerticalPlay";
    //旋转
    public static final String MOVIE_PLAYER_ROTATE = "MoviePlayer_Rotate";
    //快进
    public static final String MOVIE_PLAYER_FAST_FORWARD = "MoviePlayer_FastForward";
    //快退
    public static final String MOVIE_PLAYER_FAST_BACKWARD = "MoviePlayer_FastBackward";
    // 分类详情页面点击“最新”事件
    public static final String CATEGORY_LATEST = "Category Latest";
    /**
     * Market_Evaluate_ has three outcomes: Accept and Reject here, and Show further down near the
     * page names.
     */
    public static final String MARKET_EVALUATE_ACCEPT = "Market_Evaluate_Accept";
    public static final String MARKET_EVALUATE_REJECT = "Market_Evaluate_Reject";

    /**
     * The LoginFrom values join their words with no separator, unlike the underscore-joined
     * events. There are nine, and LoginFromOther covers any screen not listed.
     */
    public static final String LOGIN_FROM_LIKE = "LoginFromLike";//登陆喜欢
    public static final String LOGIN_FROM_COMMENT = "LoginFromComment";//登陆评论
    public static final String LOGIN_FROM_APPROVE = "LoginFromApprove";//登陆支持
    public static final String LOGIN_FROM_HOME_PAGE = "LoginFromHomePage";//首页登陆
    public static final String LOGIN_FROM_CHAT = "LoginFromChat";//聊天登陆
    public static final String LOGIN_FROM_WEB = "LoginFromWeb";//web页登陆
    public static final String LOGIN_FROM_DANMU = "LoginFromDanmu";//弹幕登陆
    public static final String LOGIN_FROM_LIVE = "LoginFromLive";//直播登陆
    public static final String LOGIN_FROM_OTHER = "LoginFromOther";//其他页面登陆

    /**
     * Danmu_ values keep lowercase words after the prefix, with a vertical and a horizontal value
     * for both switch and send.
     */
    public static final String DANMU_SWITCH_VERTICAL = "Danmu_switch_vertical";//切换竖屏弹幕
    public static final String DANMU_SWITCH_HORIZONTAL = "Danmu_switch_horizontal";//切换横屏弹幕
    public static final String DANMU_SEND_VERTICAL = "Danmu_send_vertical";//竖屏发射弹幕
    public static final String DANMU_SEND_HORIZONTAL = "Danmu_send_horizontal";//横屏发射弹幕

    public static final String MOVIE_DETAIL_OPEN_EMOTION = "MovieDetail_OpenEmotion";
    public static final String MOVIE_DETAIL_SELECT_EMOTION = "MovieDetail_SelectEmotion";
    public static final String MOVIE_DETAIL_COMMENT_TO_REPLY = "MovieDetail_CommenttoReply";
    //进入留言回复模式，完成一次回复
    public static final String MOVIE_DETAIL_SEND_REPLY = "MovieDetail_SendReply";
    /**
     * MovieDetail_Share is the generic share value; the per-channel MovieDetail_ShareTo values sit
     * near the top.
     */
    public static final String MOVIE_DETAIL_SHARE = "MovieDetail_Share";
    /**
     * Like and CancelLike form a pair, as Home_Like and Home_CancelLike do for the home page.
     */
    public static final String MOVIE_DETAIL_LIKE = "MovieDetail_Like";
    public static final String MOVIE_DETAIL_CANCEL_LIKE = "MovieDetail_CancelLike";

    //点击查看更多评论
    public static final String CLICK_HOT_COMMENT_SUB = "ClickHotCommentSub";

    /**
     * Like Login and About, this value has no screen prefix.
     */
    public static final String KNOCK_OUT = "KnockOut";

    //点击播放器帮助
    public static final String CLICK_PLAYER_HELP = "ClickPlayerHelp";

    //点击播放器切换
    public static final String CLICK_PLAYER_SWITCH = "Click_PlayerSwitch";

    //播放结束分享
    //点击播放结束分享
    public static final String SHARE_END_MOVIE = "ShareEndMovie";
    //播放结束分享展示
    public static final String SHARE_END_MOVIE_SHOW = "ShareEndMovieShow";
    //播放结束分享 qq
    public static final String SHARE_END_MOVIE_QQ = "ShareEndMovie_QQ";
    //播放结束分享 qq空间
    public static final String SHARE_END_MOVIE_QZONE = "ShareEndMovie_QZone";
    //播放结束分享 新浪微博
    public static final String SHARE_END_MOVIE_SINA = "ShareEndMovie_Sina";
    //播放结束分享 微信
    public static final String SHARE_END_MOVIE_WEIXIN= "ShareEndMovie_WeiXin";
    //播放结束分享 朋友圈
    public static final String SHARE_END_MOVIE_CIRCLE= "ShareEndMovie_Circle";

    //横屏分享
    //点击横屏分享
    public static final String SHARE_HORIZONTAL_MOVIE = "ShareHorizontalMovie";
    //横屏分享展示
    public static final String SHARE_HORIZONTAL_MOVIE_SHOW = "ShareHorizontalMovieShow";
    //横屏分享 qq
    public static final String SHARE_HORIZONTAL_MOVIE_QQ = "ShareHorizontalMovie_QQ";
    //横屏分享 qq空间
    public static final String SHARE_HORIZONTAL_MOVIE_QZONE = "ShareHorizontalMovie_QZone";
    //横屏分享 新浪微博
    public static final String SHARE_HORIZONTAL_MOVIE_SINA= "ShareHorizontalMovie_Sina";
    //横屏分享 微信
    public static final String SHARE_HORIZONTAL_MOVIE_WEIXIN= "ShareHorizontalMovie_WeiXin";
    //横屏分享 朋友圈
    public static final String SHARE_HORIZONTAL_MOVIE_CIRCLE= "ShareHorizontalMovie_Circle";

    /**
     * This is the third Market_Evaluate_ value, placed apart from Accept and Reject.
     */
    public static final String MARKET_EVALUATE_SHOW = "Market_Evaluate_Show";
    /**
     * From here to the end the values are page names with words joined by spaces. Category Top10
     * goes with Category Latest above rather than with FindCategory_Top10.
     */
    public static final String CATEGORY_TOP10 = "Category Top10";
    public static final String MAGIC_TV = "MagicTV";
    public static final String CONTACT_US = "ContactUs";
    /**
     * The Message pages split into Chat, Approve and Comment.
     */
    public static final String MESSAGE_CHAT = "Message Chat";
    public static final String MESSAGE_APPROVE = "Message Approve";
    public static final String MESSAGE_COMMENT = "Message Comment";
    public static final String DISCOVERY = "Discovery";
    public static final String FAVORITE = "Favorite";
    public static final String PERSONAL_COMMENT = "Personal Comment";
    public static final String PERSONAL_EDIT = "Personal Edit";
    /**
     * Homepage is one word in My Homepage and Someone Homepage but two in Home Page, so the
     * spellings are not interchangeable.
     */
    public static final String MY_HOMEPAGE = "My Homepage";
    public static final String HOME_PAGE = "Home Page";
    public static final String M_STAR = "M Star";
    public static final String SOMEONE_HOMEPAGE = "Someone Homepage";
    public static final String SOMEONE_DETAIL = "Someone Detail";
    public static final String HISTORY = "History";
    public static final String SETTING = "Setting";
    public static final String PREFERENCE_SETTING = "Preference Setting";
    public static final String VIDEO_DETAIL = "Video Detail";
    public static final String CARD_VIDEO_PLAY = "Card Video Play";
    public static final String CHATTING = "Chatting";
    public static final String SUB_COMMENT = "Sub Comment";
    public static final String REPORT = "Report";
    public static final String REPORT_OTHER_REASON = "Report Other Reason";
}
