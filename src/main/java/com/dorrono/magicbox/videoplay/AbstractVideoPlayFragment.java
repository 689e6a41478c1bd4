/*
 * Holds the constants that the video play fragments share. These are the Bundle keys for each
 * saved VideoDetail field, the argument keys a caller fills in, the numeric video type and like
 * state codes, and the type strings compared against a detail's type. It adds no behaviour to
 * MagicBaseFragment. Subclasses read their arguments and save state under these keys, so changing
 * a key string changes what existing bundles are read as.
 */
package com.dorrono.magicbox.videoplay;

import com.dorrono.magicbox.main.MagicBaseFragment;

public class AbstractVideoPlayFragment extends MagicBaseFragment {

    /** Video info key **/
    public static final String TITLE = "title"; //视频的标题
    public static final String DURATION = "duration";//视频的时长
    public static final String COMMENT_COUNT = "commentCount"; //评论数
    public static final String LIKE_COUNT = "likeCount";//喜欢数
    public static final String SHARE_COUNT = "shareCount";//分享数
    public static final String VIEW_COUNT = "viewCount";//观看数
    public static final String INTRO = "intro";//视频的描述
    public static final String RECENT_HOT = "recentHot";//当前热播字段
    public static final String COVER_URL = "coverUrl";//视频默认的覆盖画面路径
    public static final String SHARE_LINK = "shareLink";//视频的分享链接
    public static final String SOURCE_LINK = "sourceLink";
    public static final String CATEGORY = "category";//视频的分类
    public static final String LABEL = "label";//视频的标签
    public static final String MAGIC_TV = "magicTv";
    public static final String CONTENT_POST = "contentPost";
    public static final String RECOMMEND_POST = "recommandPost";
    public static final String VIDEO_TYPE_FIELD = "videoType";//视频的类型
    public static final String SHOW_BARRAGE = "showBarrage"; //是否显示弹幕


    /** Video Type key **/
    public static final int VIDEO_TYPE_UNKNOWN = 0;
    /**
     * Type code 0 means not yet known; BaseVideoPlayFragment.checkVideoType replaces 0, and any
     * value other than 1 to 3, with MP4 or M3U8.
     */
    public static final int VIDEO_TYPE_MP4 = 1;
    public static final int VIDEO_TYPE_M3U8 = 2;
    public static final int VIDEO_TYPE_OTHER = 3;

    /** VideoType Value **/
    public static final String MP4 = "mp4";
    /**
     * Both strings are used two ways: as exact matches for a detail's type, and as suffixes tested
     * against the video file URL.
     */
    public static final String M3U8 = "m3u8";

    //Like状态 0:喜欢 1:未喜欢 -1:未定
    public static final int LIKE_STATE_UNKNOWN = -1;
    /**
     * Liked is 0 and not liked is 1. -1 makes the fragment look up the like state asynchronously
     * once the video info is ready.
     */
    public static final int LIKE_STATE_LIKED = 0;
    public static final int LIKE_STATE_NOT_LIKED = 1;


    /** Video Param key **/
    public static final String VIDEO_ID = "video_id";
    /**
     * VIDEO_ID is also the key used when a VideoDetail is written to or read from a Bundle, so the
     * argument and the saved detail share that one key.
     */
    public static final String VIDEO_FILE_URL = "video_file_url";
    public static final String VIDEO_COVER_URL = "video_cover_url";
    public static final String VIDEO_TYPE_ARG = "video_type";
    public static final String VIDEO_WHERE_FROM = "video_where_from";
    public static final String VIDEO_LIKE_STATE = "video_like_state";
    public static final String VIDEO_HEADERS = "video_headers";

    /** Video Info key **/
    public static final String EPISODE_ID = "episodeId";
    /**
     * BaseVideoPlayFragment stores the detail's poster URL under SERIES_TITLE and its local path
     * under CATEGORY, not the values those names suggest.
     */
    public static final String SERIES_ID ="seriesId";
    public static final String SERIES_TITLE = "seriesTitle";
    public static final String SERIES_TAG = "seriesTag";

}
