/*
 * Turns a notice-list JSON response into MeReceivePraiseAndCommentInfo rows. parseList reads
 * totalCount into instance state, walks the posts array and calls parseComment for each element.
 * parseComment copies that stored count into every row, so parseList must set it first. The
 * boolean picks the layout: the reply layout has reply_comment and comment objects, and the other
 * layout has an approve_comment object.
 */
package com.dorrono.magicbox.utils;

import android.text.TextUtils;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.comment.CommentInfo;
import com.dorrono.libs.magicbaselib.utils.comment.CommentJsonParser;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserCommentLoader;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.magicbox.databean.MeReceivePraiseAndCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentListParser {
    /**
     * Kept between parseList calls on one instance: a response without a valid count leaves the
     * previous value, which starts at 0.
     */
    private int totalCount;

    public static CommentListParser create(){
        return new CommentListParser();
    }

    public List<MeReceivePraiseAndCommentInfo> parseList(JsonObjectWrapper result, boolean isReplyList) {
        List<MeReceivePraiseAndCommentInfo> infoList = new ArrayList<>();
        if (result == null) {
            MagicLog.warn("result is null");
            return infoList;
        }

        // Only a non-empty digit string replaces the count, so "-3" or "12a" leave it unchanged. A
        // digit string beyond int range, such as "3000000000", makes parseInt throw
        // NumberFormatException.
        String totalCount = result.getStringOr("totalCount", "0");
        if(!TextUtils.isEmpty(totalCount) && TextUtils.isDigitsOnly(totalCount)) {
            this.totalCount = Integer.parseInt(totalCount);
        }

        JsonArrayWrapper posts = result.getChildArray("posts");
        if (posts == null) {
            MagicLog.warn("postArray is null");
            return infoList;
        }
        // Null elements are skipped, so the list can be shorter than posts.length(); each non-null
        // element yields exactly one row.
        for (int i = 0; i < posts.length(); i++) {
            JsonObjectWrapper postItem = posts.getObject(i);
            if (postItem == null) {
                continue;
            }
            MeReceivePraiseAndCommentInfo praiseAndCommentInfo = parseComment(postItem, isReplyList);
            infoList.add(praiseAndCommentInfo);
        }

        return infoList;
    }

    private MeReceivePraiseAndCommentInfo parseComment(JsonObjectWrapper comment, boolean isReplyList) {
        MeReceivePraiseAndCommentInfo info = new MeReceivePraiseAndCommentInfo();

        CommentInfo commentInfo = null;
        CommentInfo replyInfo = null;
        // In the reply layout, reply_comment fills commentInfo and comment fills replyInfo. The
        // other layout fills only commentInfo and leaves replyInfo null.
        if (isReplyList) {
            JsonObjectWrapper replyObj = comment.getChildObject("reply_comment");
            if (replyObj != null)
                commentInfo = CommentJsonParser.parseCommentInfoOnly(replyObj);
            JsonObjectWrapper childObject = comment.getChildObject("comment");
            if (childObject != null)
                replyInfo = CommentJsonParser.parseCommentInfoOnly(childObject);
        } else {
            JsonObjectWrapper childObject = comment.getChildObject("approve_comment");
            if (childObject != null)
                commentInfo = CommentJsonParser.parseCommentInfoOnly(childObject);
        }

        JsonObjectWrapper fromUserObject = comment.getChildObject("from_user");
        UserProfile userProfile = null;
        if (fromUserObject != null) {
            userProfile = new UserProfile();
            userProfile.setUid(fromUserObject.getStringOr("uid", ""));
            userProfile.setNickname(fromUserObject.getStringOr("username", ""));
            userProfile.setAvatar(fromUserObject.getStringOr("avatar", ""));
        }


        // video info
        String type = "";
        // The content type comes from the parsed comment, so without a comment object no content
        // type and no post details are set.
        if (commentInfo != null) {
            type = commentInfo.getContentType();
        }

        if (!TextUtils.isEmpty(type)) {

            info.setContentType(type);

            // object
            JsonObjectWrapper postObj = comment.getChildObject("post");
            // isTypeOne on the type just set picks the post parser. One branch delegates to
            // UserCommentLoader; the other builds a PlainVideoDetail from title and postid, each
            // defaulting to an empty string.
            if (info.isTypeOne()) {
                if (postObj != null) {
                    info.setWebH5Info(UserCommentLoader.parseSourceInfo(postObj));
                }
            } else {
                if (postObj != null) {
                    PlainVideoDetail base = new PlainVideoDetail();
                    String title = postObj.getStringOr("title", "");
                    String postid = postObj.getStringOr("postid", "");
                    base.setTitle(title);
                    base.setVideoId(postid);
                    info.setVideoInfo(base);
                }
            }
        }

        // time, read
        String addTime = comment.getStringOr("addtime", "");
        if (!TextUtils.isEmpty(addTime)) {
            info.setAddTime(addTime);
        }
        String isRead = comment.getStringOr("isread", "");
        // Any non-empty value other than "0" counts as read, e.g. "1" or "2"; a missing field
        // leaves the read flag untouched.
        if (!TextUtils.isEmpty(isRead)) {
            info.setRead(!isRead.equals("0"));
        }

        // userprofile commentinfo replyinfo
        info.setFromUser(userProfile);
        info.setCommentInfo(commentInfo);
        info.setReplyCommentInfo(replyInfo);
        info.setTotalCount(this.totalCount);
        return info;
    }
}
