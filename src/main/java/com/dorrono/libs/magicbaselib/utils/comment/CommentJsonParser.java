/*
 * Turns server JSON into CommentInfo objects and loads them into a CommentStore. parseCommentPage
 * reads the page counters and cursor, then parses each entry of the comment arrays through
 * parseRootComment. That path runs through parseCommentWithParent into parseCommentFull, which
 * also parses each root's nested replies and stores them in the store's sub-comment map keyed by
 * the root id. Numeric fields arrive as strings and are only parsed after an empty and digits-only
 * check. parseCommentInfoOnly handles a lone referenced comment and touches no store.
 */
package com.dorrono.libs.magicbaselib.utils.comment;

import android.text.TextUtils;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 *  JSON解析工具类, 把JSON对象转化为评论数据
 */
public class CommentJsonParser {

    public static final String TAG_COMMENT_JSON = "CommentJsonUtil";

    /**
     * 将评论列表 JSON对象解析到 CommentStore
     * @param response    JSON对象
     */
    public static void parseCommentPage(JsonObjectWrapper response, CommentStore commentStore) {
        // Only the hot list is emptied before refilling. The top list, the id map and the
        // sub-comment map keep entries from earlier calls on the same store.
        commentStore.getHotComments().clear();
        // The "-1" default contains '-', so it fails isDigitsOnly: a missing or non-numeric total
        // leaves the store's previous value. "25" becomes 25. A digit string beyond int range
        // makes parseInt throw NumberFormatException.
        String tmp = response.getStringOr(CommentStore.KEY_TOTAL, "-1");
        if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp))
            commentStore.setTotalCount(Integer.parseInt(tmp));

        tmp = response.getStringOr(CommentStore.KEY_FIRST_TOTAL, "-1");
        if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp))
            commentStore.setFirstTotal(Integer.parseInt(tmp));

        tmp = response.getStringOr(CommentStore.KEY_PAGE_SIZE, "-1");
        if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp))
            commentStore.setPageSize(Integer.parseInt(tmp));

        // An empty or missing cursor keeps whatever lastCommentId the store already had.
        String lastCommentId = response.getStringOr(CommentStore.KEY_LAST_COMMENT_ID, "");
        if (!TextUtils.isEmpty(lastCommentId))
            commentStore.setLastCommentId(lastCommentId);

        // Only the exact string "1" means more pages. "0" or any other text means none, and a
        // missing key keeps the previous value, which starts as true.
        tmp = response.getStringOr(CommentStore.KEY_HAS_MORE, "");
        if (!TextUtils.isEmpty(tmp))
            commentStore.setHasMore(tmp.equals("1"));

        JsonArrayWrapper commentsArray = response.getChildArray(CommentStore.KEY_COMMENTS);
        if (commentsArray != null && commentsArray.length() != 0) {
            // Counts every array entry. If the array is missing or empty, commentCount keeps its
            // previous value.
            commentStore.setCommentCount(commentsArray.length());

            for (int i = 0; i < commentsArray.length(); i++) {
                JsonObjectWrapper commentObject = commentsArray.getObject(i);
                CommentInfo commentInfo = parseRootComment(commentObject, commentStore);
                if (commentInfo == null) continue;
                commentStore.getHotComments().add(commentInfo);
                // Keyed by comment id, so a repeated id replaces the earlier entry in the map,
                // while the list keeps both objects.
                commentStore.getCommentsById().put(commentInfo.getCommentId(), commentInfo);
            }
        }

        // Entries under KEY_HOT_COMMENTS are appended to getTopComments(), which is never cleared
        // here, so repeated pages add to it.
        JsonArrayWrapper topCommentsArray = response.getChildArray(CommentStore.KEY_HOT_COMMENTS);
        if (topCommentsArray == null || topCommentsArray.length() == 0)
            return;

        for (int i = 0; i < topCommentsArray.length(); i++) {
            JsonObjectWrapper commentObject = topCommentsArray.getObject(i);
            CommentInfo commentInfo = parseRootComment(commentObject, commentStore);
            if (commentInfo == null) continue;
            commentStore.getTopComments().add(commentInfo);
            commentStore.getCommentsById().put(commentInfo.getCommentId(), commentInfo);
        }
    }

    /**
     * 将一级评论JsonObject转化为CommentInfo
     *
     * @param commentObject  一级评论JsonObject
     * @param commentStore
     * @return CommentInfo
     */
    public static CommentInfo parseRootComment(JsonObjectWrapper commentObject, CommentStore commentStore) {
        // Root comments get parent id "-1", the marker CommentStore tests to tell roots from
        // replies.
        return parseCommentWithParent(commentObject, false, "-1", commentStore);
    }

    /**
     * 生成二级评论info
     *
     * @param commentObject  二级评论JsonObject
     * @param commentStore
     * @return CommentInfo
     */
    public static CommentInfo parseCommentWithParent(JsonObjectWrapper commentObject, boolean isSubComment, String parentId, CommentStore commentStore) {
        // Passes false for updateSubCommentStore. Every comment with nested replies still has them
        // written to the store by parseCommentFull.
        return parseCommentFull(commentObject, isSubComment, false, parentId, commentStore);
    }

    /**
     * 将评论 JsonObject 转换为 CommentInfo, 一级评论的子评论会存入 commentStore
     *
     * @param commentObject  评论 JsonObject
     * @return CommentInfo
     */
    public static CommentInfo parseCommentFull(JsonObjectWrapper commentObject,
                                               boolean isSubComment,
                                               boolean updateSubCommentStore,
                                               String parentId, //父评论id
                                               CommentStore commentStore) {
        List<CommentInfo> subList = new ArrayList<>();
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.setCommentId(commentObject.getStringOr(CommentInfo.KEY_COMMENT_ID, ""));
        commentInfo.setContent(commentObject.getStringOr(CommentInfo.KEY_CONTENT, ""));
        // A missing or non-numeric count_approve leaves the count at its default.
        String approveCount = commentObject.getStringOr(CommentInfo.KEY_COUNT_APPROVE, "");
        if (!TextUtils.isEmpty(approveCount) && TextUtils.isDigitsOnly(approveCount))
            commentInfo.setCountApprove(Integer.parseInt(approveCount));
        // Only an explicit "0" means not approved. A missing key reads as "" and yields true,
        // unlike parseCommentInfoOnly, where a missing key leaves false.
        commentInfo.setApprove(!commentObject.getStringOr(CommentInfo.KEY_IS_APPROVE, "").equals("0"));
        commentInfo.setAddtime(commentObject.getStringOr(CommentInfo.KEY_ADDTIME, ""));
        // A profile is attached even when the user object is absent, so getPostUser() is non-null
        // for parsed comments, though its fields are then unset.
        UserProfile postUser = new UserProfile();
        JsonObjectWrapper user = commentObject.getChildObject(CommentStore.KEY_USER);
        if(user != null) {
            postUser.setUid(user.getStringOr("uid", ""));
            postUser.setName(user.getStringOr("username", ""));
            postUser.setAvatar(user.getStringOr("avatar", ""));
        }else{
            MagicLog.warn("parseCommentInfoOnly", "userObject is null");
        }
        commentInfo.setPostUser(postUser);
        commentInfo.setSubComment(isSubComment);
        commentInfo.setParentId(parentId);
        if(!isSubComment) { //一级评论才会有的字段
            commentInfo.setReferId(commentObject.getStringOr(CommentInfo.KEY_REFER_ID, ""));
            commentInfo.setPostId(commentObject.getStringOr(CommentInfo.KEY_POST_ID, ""));
            commentInfo.setContentType(commentObject.getStringOr(CommentInfo.KEY_CONTENT_TYPE, ""));
            final String defaultValue = "-1";
            String tmp = commentObject.getStringOr(CommentInfo.KEY_SUBCOMMENT_TOTAL, defaultValue);
            // A missing or non-numeric value falls back to "-1", so the count becomes -1 rather
            // than staying at 0; "8" becomes 8. This also sets subcommentTotal to the same number.
            commentInfo.setServerSubCommentTotal(Integer.parseInt(TextUtils.isEmpty(tmp) || !TextUtils.isDigitsOnly(tmp) ? defaultValue : tmp));
            tmp = commentObject.getStringOr(CommentInfo.KEY_SUBCOMMENT_PAGE_SIZE, defaultValue);
            commentInfo.setSubcommentPageSize(Integer.parseInt(TextUtils.isEmpty(tmp) || !TextUtils.isDigitsOnly(tmp) ? defaultValue : tmp));
            JsonArrayWrapper subCommentsArray = commentObject.getChildArray(CommentStore.KEY_SUBCOMMENT);
            if (subCommentsArray != null && subCommentsArray.length() != 0) {
                for (int i = 0; i < subCommentsArray.length(); i++) {
                    // Replies are parsed with isSubComment true, so they take the else branch and
                    // are not searched for further nesting. Their parent id is this comment's id.
                    CommentInfo subCommentInfo = parseCommentWithParent(subCommentsArray.getObject(i), true, commentInfo.getCommentId(), commentStore);
                    subList.add(subCommentInfo);
                }
                // Keyed by the id read again from JSON, which equals commentInfo's id. The put
                // replaces any earlier reply list for that root, and it only happens when at least
                // one reply is present.
                commentStore.getSubCommentsMap().put(commentObject.getStringOr(CommentInfo.KEY_COMMENT_ID, ""), subList);
            }
        } else { //二级评论才会有的字段
            JsonObjectWrapper replyUserObject = commentObject.getChildObject(CommentStore.KEY_REPLY_USER);
            // A reply always gets a non-null reply user, left blank when the replyuser object is
            // missing.
            UserProfile replyUser = new UserProfile();
            if (replyUserObject != null) {
                replyUser.setUid(replyUserObject.getStringOr("uid", ""));
                replyUser.setName(replyUserObject.getStringOr("username", ""));
                replyUser.setAvatar(replyUserObject.getStringOr("avatar", ""));
            }
            commentInfo.setReplyUser(replyUser);
            // Both ids default to "0", so when both are missing they match and needAt stays false.
            // For example, referfid "12" with referid "30" sets needAt true, and "12" with "12"
            // sets it false. A key present but empty skips the assignment.
            String replyfid = commentObject.getStringOr(CommentInfo.KEY_REFER_FID, "0");
            String refid = commentObject.getStringOr(CommentInfo.KEY_REFER_ID, "0");
            if (!TextUtils.isEmpty(replyfid) && !TextUtils.isEmpty(refid)) {
                commentInfo.setNeedAt(!replyfid.equals(refid));
            }
        }
        return commentInfo;
    }

    /**
     * 解析被回复的评论中包含的评论
     * @param commentObject  被回复的评论 JsonObject（即 referinfo 字段）
     * @return referinfo包含的评论
     */
    public static CommentInfo parseCommentInfoOnly(JsonObjectWrapper commentObject) {
        // Fills one comment with no store side effects and no reply parsing. It always treats the
        // comment as a root: parent "-1", not a reply.
        CommentInfo commentInfo = new CommentInfo();
        UserProfile postUser = new UserProfile();
        JsonObjectWrapper user = commentObject.getChildObject(CommentStore.KEY_USER);
        if(user != null) {
            postUser.setUid(user.getStringOr("uid", ""));
            postUser.setName(user.getStringOr("username", ""));
            postUser.setAvatar(user.getStringOr("avatar", ""));
        }else{
            MagicLog.warn("parseCommentInfoOnly", "userObject is null");
        }
        commentInfo.setPostUser(postUser);
        commentInfo.setCommentId(commentObject.getStringOr(CommentInfo.KEY_COMMENT_ID, ""));
        commentInfo.setContent(commentObject.getStringOr(CommentInfo.KEY_CONTENT, ""));
        // Unlike parseCommentFull, approval and counts are only written when the field is present,
        // so absent values keep the defaults: 0, false.
        String tmp = commentObject.getStringOr(CommentInfo.KEY_COUNT_APPROVE, ""); //被referinfo包围的评论无点赞数
        if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp))
            commentInfo.setCountApprove(Integer.parseInt(tmp));

        tmp = commentObject.getStringOr(CommentInfo.KEY_IS_APPROVE, ""); //被referinfo包围的评论无点赞数
        if (!TextUtils.isEmpty(tmp))
            commentInfo.setApprove(!tmp.equals("0"));
        commentInfo.setAddtime(commentObject.getStringOr(CommentInfo.KEY_ADDTIME, ""));
        commentInfo.setSubComment(false);
        commentInfo.setParentId("-1");
        commentInfo.setReferId(commentObject.getStringOr(CommentInfo.KEY_REFER_ID, ""));
        commentInfo.setPostId(commentObject.getStringOr(CommentInfo.KEY_POST_ID, ""));
        commentInfo.setContentType(commentObject.getStringOr(CommentInfo.KEY_CONTENT_TYPE, ""));
        // Missing totals stay 0 here rather than becoming -1 as in parseCommentFull, because the
        // "-1" default fails the digits check and the setter is skipped.
        tmp = commentObject.getStringOr(CommentInfo.KEY_SUBCOMMENT_TOTAL, "-1");
        if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp))
            commentInfo.setServerSubCommentTotal(Integer.parseInt(tmp));

        tmp = commentObject.getStringOr(CommentInfo.KEY_SUBCOMMENT_PAGE_SIZE, "-1");
        if (!TextUtils.isEmpty(tmp) && TextUtils.isDigitsOnly(tmp))
            commentInfo.setSubcommentPageSize(Integer.parseInt(tmp));

        return commentInfo;
    }
}
