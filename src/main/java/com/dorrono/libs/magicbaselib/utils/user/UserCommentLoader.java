/*
 * Loads a user's comments from the server into ContentItem objects and writes single comments into
 * the local user-comment table through the content resolver. loadComments posts the request and
 * parses the reply on handlerThread's looper through parseComments. It then hands the items and
 * the server's total to a CommentListener, or calls onLoadFailed when the request or the parsing
 * rejects. init must run once before getInstance returns the instance; init also sets the table
 * URI. formatTime turns a creation time in seconds into a relative Chinese label.
 */
package com.dorrono.libs.magicbaselib.utils.user;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.comment.CommentInfo;
import com.dorrono.libs.magicbaselib.utils.comment.CommentJsonParser;
import com.dorrono.libs.magicbaselib.utils.comment.PluginInfo;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.favorite.item.ContentItem;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

public class UserCommentLoader extends BaseContentStore implements Callback {

    private static final String TAG = "UserCommentUtil";

    private static UserCommentLoader sInstance = null;

    /**
     * Null until init has run.
     */
    public static synchronized UserCommentLoader getInstance() {
        return sInstance;
    }

    /**
     * Response keys read by parseComments: page_size goes into offset and total goes into limit.
     */
    protected String pageSizeKey2 = "page_size";
    protected String totalCountKey2 = "total";

    public static void init() {
        if (sInstance == null) {
            sInstance = new UserCommentLoader();
            sInstance.setUri(DatabaseConstants.USER_COMMENT_TABLE_URI);
        }
    }


    /**
     * Both times are formatted to minute precision and parsed back, so offset is a whole number of
     * minutes and seconds are ignored. Days and hours count fully elapsed 24-hour and 60-minute
     * spans, not calendar days. For example, 3 h 20 min gives "3小时前", 45 min gives "45分钟前", up to
     * 10 min gives "刚刚", and 24 to 47 h gives "昨天". Two to 365 days gives the date without the
     * year, and anything older keeps the full string. A time after now gives a negative offset and
     * falls into "刚刚".
     */
    public static String formatTime(long time) {
        Date date = new Date(time * 1000L);
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String createTime = dformat.format(date);
        String currentSTr = dformat.format(currentDate);
        String timeStr = createTime;
        try {
            Date createDate = dformat.parse(createTime);
            Date currentDate2 = dformat.parse(currentSTr);
            long offset = currentDate2.getTime() - createDate.getTime();
            long days = offset / (1000 * 60 * 60 * 24);
            long hours = offset / (1000 * 60 * 60);
            long minutes = offset / (1000 * 60);
            if (days <= 1) {
                if (days == 1) {
                    timeStr = "昨天";
                } else if (hours <= 23) {
                    if (hours >= 1) {
                        timeStr = hours + "小时前";
                    } else {
                        if (minutes <= 10) {
                            timeStr = "刚刚";
                        } else {
                            timeStr = minutes + "分钟前";
                        }
                    }
                } else {
                    timeStr = "今天";
                }
            } else {
                if (days <= 365) {
                    // substring(5) drops the four-digit year and 年, leaving "MM月dd日 HH:mm".
                    timeStr = createTime.substring(5);
                }
            }
        } catch (Exception e) {
            // If parsing fails, the full formatted creation time is returned.
            e.printStackTrace();
        }
        return timeStr;
    }

    /**
     * Of the Callback methods, only add has a body; the others leave the store untouched.
     */
    @Override
    public void put(Object object) {

    }

    @Override
    public void notifyItem(Object object) {

    }

    @Override
    public void remove(Object object) {

    }

    @Override
    public void replaceItem(Object object) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void bindSource(HttpResponse response) {

    }

    @Override
    public void add(Object object) {

        ContentValues values = buildContentValues(object);
        // The URI is rebuilt from the constant on every insert, so the insert does not depend on
        // the value init stored.
        uri = Uri.parse(DatabaseConstants.USER_COMMENT_TABLE_URI);
        MagicLog.debug(TAG, "cv: " + values.get("video_title") + " uri: " + uri.toString() + " resolver:" + contentResolver);
        contentResolver.insert(uri, values);
    }

    //region 封装ContentValues
    private ContentValues buildContentValues(Object object) {
        ContentValues cv = new ContentValues();
        // Anything but a ContentItem fails this cast with ClassCastException, and getPostUser and
        // getHolder must return non-null objects.
        ContentItem item = (ContentItem) object;
        cv.put("commentid", item.getCommentId());
        cv.put("uid", item.getPostUser().getUid());
        cv.put("post_id", item.getPostId());
        // The video_title column is filled from the holder's title.
        cv.put("video_title", item.getHolder().getTitle());
        cv.put("referfid", item.getReferFid());
        cv.put("referid", item.getReferId());
        cv.put("content", item.getContent());
        cv.put("count_approve", item.getCountApprove());
        cv.put("addtime", item.getAddtime());
        cv.put("content_type", item.getContentType());
        // The approve flag is stored as the string "1" or "0".
        if (item.isApprove()) {
            cv.put("isapprove", "1");
        } else {
            cv.put("isapprove", "0");
        }
        return cv;
    }

    //endregion


    //region 评论
    @MainThread
    public void loadComments(final Object uid, final CommentListener listener, Object fromIndex) {
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_USER_COMMENT);
        // A null uid, or one whose toString is empty, sends no userid. fromIndex likewise controls
        // lastid, so a caller with no previous page passes null.
        if (uid != null && !TextUtils.isEmpty(uid.toString())) {
            httpRequest.addParam("userid", uid.toString());
        }
        if (fromIndex != null && !TextUtils.isEmpty(fromIndex.toString())) {
            httpRequest.addParam("lastid", fromIndex.toString());
        }
        httpRequest.setNeedLogin(true);
        httpRequest.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, ArrayList<ContentItem>>() {
            @Override
            public Promise<ArrayList<ContentItem>> resolve(final HttpResponse response) {
                // Parsing runs on handlerThread's looper rather than on the thread delivering the
                // response; parseComments settles the promise through the locker.
                return Promise.make(new Promise.DirectFunction<ArrayList<ContentItem>>() {
                    @Override
                    public void run(Promise.Locker<ArrayList<ContentItem>> locker) {
                        parseComments(response, locker);
                    }
                }, handlerThread.getLooper());
            }
        }).then(new DirectResolver<ArrayList<ContentItem>, ArrayList<ContentItem>>() {
            @Override
            public ArrayList<ContentItem> resolve(ArrayList<ContentItem> contentItems) {
                if (listener != null) {
                    MagicLog.debug(TAG, "items size: " + contentItems.size());
                    // limit holds the server's total count as set by parseComments, not the page
                    // size.
                    listener.onCommentsLoaded(contentItems, limit);
                }
                return null;
            }

            @Override
            public ArrayList<ContentItem> reject(Exception e) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return null;
            }
        });
    }

    public void parseComments(HttpResponse resp, Promise.Locker<ArrayList<ContentItem>> locker) {
        MagicLog.debug(TAG, "resp: " + resp.data.getChildArray("comments").length());
        if (resp.success) {
            final ArrayList<ContentItem> items = new ArrayList<>();
            // page_size and total must be present and numeric, or Integer.parseInt throws
            // NumberFormatException.
            this.offset = Integer.parseInt(resp.data.getString(pageSizeKey2));
            this.limit = Integer.parseInt(resp.data.getString(totalCountKey2));
            JsonArrayWrapper commentsArray = resp.data.getChildArray("comments");
            MagicLog.debug(TAG, "mPageSize: " + offset + " mTotalCount: " + limit);
            for (int i = 0; i < commentsArray.length(); i++) {
                JsonObjectWrapper commentObj = commentsArray.getObject(i);
                ContentItem contentItem = new ContentItem();
                CommentInfo commentInfo = CommentJsonParser.parseCommentInfoOnly(commentObj);
                // The comment's own fields are copied in; a "post" object below becomes the holder
                // (a video) or the provider (a source).
                contentItem.copyFrom(commentInfo);
                MagicLog.debug(TAG, "commentUtil: " + contentItem.toString());

                // A missing content_type is treated as "0".
                String contentType = commentObj.getStringOr("content_type", "0");
                contentItem.setContentType2(contentType);

                JsonObjectWrapper postObj = commentObj.getChildObject("post");
                // A comment without a post object keeps neither a holder nor a provider.
                if (postObj != null) {
                    if (contentItem.isVideo()) {
                        // 解析资讯信息
                        PluginInfo sourceInfo = parseSourceInfo(postObj);
                        contentItem.setProvider(sourceInfo);
                    } else {
                        contentItem.setHolder(VideoInfoManager.getInstance().parseVideoInfo(postObj, true));
                    }
                }

                items.add(contentItem);
            }
            // The items keep the order of the server's comments array.
            locker.resolve(items);
        } else {
            locker.reject(new Exception("你愁啥，解析评论数据出错了，你想咋地\u301c\u301c"));
        }
    }


    public interface CommentListener {
        void onCommentsLoaded(ArrayList<ContentItem> items, int limit);

        void onLoadFailed();
    }


    /**
     * Missing pname, id, pimg or link values become empty strings rather than null.
     */
    public static PluginInfo parseSourceInfo(JsonObjectWrapper obj) {
        PluginInfo sourceInfo = new PluginInfo();
        String name = obj.getStringOr("pname", "");
        String id = obj.getStringOr("id", "");
        String url = obj.getStringOr("pimg", "");
        String link = obj.getStringOr("link", "");
        sourceInfo.setName(name);
        sourceInfo.setId(id);
        sourceInfo.setImage(url);
        sourceInfo.setLink(link);
        return sourceInfo;
    }
}
