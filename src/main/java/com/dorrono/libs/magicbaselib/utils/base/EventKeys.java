/*
 * Shared string keys and values for statistics events and push payloads. Event parameter names
 * such as play, share, like and drag timing are grouped with the values allowed for the share
 * type.
 */
package com.dorrono.libs.magicbaselib.utils.base;

public class EventKeys {
    /**
     * These are the strings "true" and "false", not booleans, so they are meant for string-valued
     * parameters.
     */
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";
    public static final int VALUE_ONE = 1;
    /**
     * This is a fixed message string for failures when updating the liked-list state in the
     * database.
     */
    public static final String STATUS_TEXT = "更新数据库中喜欢列表状态出错";
    public static final String KEY_CATALOG = "catalog";
    public static final String KEY_ID = "id";
    /**
     * These name a push payload's content key, plus the two content types `web` and `video`.
     */
    public final static String KEY_PUSH_CONTENT = "pushContent";
    public final static String TYPE_WEB = "web";
    public final static String TYPE_VIDEO = "video";


    public final static String KEY_USER_ID = "userid";
    public final static String KEY_POST_ID = "postid";

    public final static String KEY_PLAY_TIME = "play_time"; //播放开始时间
    public final static String KEY_DELETE_TIME = "delete_time";//删除时间
    public final static String KEY_PLAY_DURATION = "play_duration"; //播放时长
    public final static String KEY_SHARE_TYPE = "share_type";//分享类型  wxtimeline：微信时间轴   wxsession：微信会话 qq：qq qzone：qq空间 sina：新浪微博
    public final static String KEY_SHARE_TIME = "share_time";//分享时间
    public final static String KEY_LIKE_TIME = "like_time";//喜欢时间
    public final static String KEY_START_TIME = "start_time";//开始时间
    public final static String KEY_END_TIME = "end_time";//结束时间
    public final static String KEY_DRAG_SECOND = "drag_second";//拖拽秒数
    public final static String KEY_CLOSE_SECOND = "close_second";//关闭秒数

    public final static String KEY_FROM_TYPE = "from_type";

    /**
     * These are the accepted values for `KEY_SHARE_TYPE`.
     */
    public final static String SHARE_WX_TIMELINE = "wxtimeline";
    public final static String SHARE_WX_SESSION = "wxsession";
    public final static String SHARE_QQ = "qq";
    public final static String SHARE_QZONE = "qzone";
    public final static String SHARE_SINA = "sina";


    public final static String KEY_SHARE_LINK = "share_link";
    /**
     * These are the parameter names for a barrage entry: its text, colour, font size and type.
     */
    public final static String KEY_BARRAGE_CONTENT = "barrage_content";
    public final static String KEY_BARRAGE_COLOR = "barrage_color";
    public final static String KEY_BARRAGE_FONT_SIZE = "barrage_font_size";
    public final static String KEY_BARRAGE_TYPE = "barrage_type";



}
