/*
 * Wraps the comment HTTP endpoints (listing, sub-comment paging, approving, posting, deleting,
 * disabling users and reporting) behind callback methods on one shared instance that keeps no
 * state between calls. Most methods build a POST request, send it as a promise, and pass the
 * response to a resolve helper. That helper first runs checkResponse on unsuccessful responses,
 * then parses the data, and the last step hands the value or the exception's text to the caller's
 * callback. deleteReply and setUserDisabled use a plain response listener instead, and
 * reportComment reads the success flag directly. Parsing turns JSON wrappers into Comment,
 * CommentPageData and RecommendationInfo objects and returns null for entries that lack required
 * fields.
 */
package com.dorrono.magicbox.comment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.magicbox.databean.GoodsInfo;
import com.dorrono.magicbox.databean.RecommendationInfo;
import com.dorrono.magicbox.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

public class CommentService {
    /**
     * Created eagerly at class load. Together with the private constructor, this is the only
     * instance, and it carries no fields that calls could share.
     */
    private static CommentService instance = new CommentService();

    private CommentService() {
    }

    public static CommentService getInstance() {
        return instance;
    }

    /**
     * The two arguments are exclusive. On success error is null; on failure the page is null and
     * error holds the non-empty text from getErrorMessage.
     */
    public interface CommentsCallback {
        void onCommentsLoaded(@Nullable String error, @Nullable CommentPageData commentPageData);
    }

    public interface SubCommentsCallback {
        void onSuccess(List<Comment> subComments);

        void onError(Exception e);
    }

    public interface ApproveCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * sendComment ignores the int returned from onSuccess.
     */
    public interface SendCommentCallback {
        /**
         * @param comment 发送的评论
         */
        int onSuccess(Comment comment);

        void onError(String error);
    }

    public interface CommentActionCallback {
        void onSuccess();

        void onError(String msg);
    }

    public interface ReportCallback {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * lastId selects the page. Null or empty requests the first page sorted by "new", together
     * with hot comments and recommendations; any other value sends only lastid, so the request
     * continues after that comment. The callback may be null, and then the result is dropped.
     */
    public void loadComments(@Nullable final CommentsCallback callback, @NonNull final String postId
            , @NonNull final String contentType, @Nullable final String lastId) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_LIST_URL);
        request.addParam("postid", postId);
        request.addParam("content_type", contentType);
        if (TextUtils.isEmpty(lastId)) {
            request.addParam("sort", "new");
            request.addParam("p", "1");
            request.addParam("withHot", "1");
            request.addParam("withRecommend", "1");
        } else {
            request.addParam("lastid", lastId);
        }
        // resolveCommentPage runs inside Promise.make, so an exception raised there by
        // checkResponse surfaces as a rejection and is handled by reject below.
        request.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, CommentPageData>() {
            @Override
            public Promise<CommentPageData> resolve(final HttpResponse response) {
                return Promise.make(new Promise.DirectFunction<CommentPageData>() {
                    @Override
                    public void run(Promise.Locker<CommentPageData> locker) {
                        resolveCommentPage(response, locker);
                    }
                });
            }
        }).then(new DirectResolver<CommentPageData, Void>() {
            @Override
            public Void resolve(CommentPageData commentPageData) {
                if (callback != null) {
                    callback.onCommentsLoaded(null, commentPageData);
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    // The text comes from getErrorMessage, so a missing or empty exception message
                    // becomes the fixed fallback and the callback never receives an empty error
                    // string.
                    callback.onCommentsLoaded("" + getErrorMessage(e), null);
                }
                return null;
            }
        });
    }

    /**
     * Unlike loadComments, lastId is always sent, even when null or empty. Failures reach the
     * callback as the raw Exception, including SubCommentNullException when a successful response
     * carries no data. The callback may be null.
     */
    public void loadSubComments(final SubCommentsCallback callback, String commentId, String lastId) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_ONE_URL);
        request.addParam("commentid", commentId);
        request.addParam("lastid", lastId);
        request.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, List<Comment>>() {
            @Override
            public Promise<List<Comment>> resolve(final HttpResponse response) {
                return Promise.make(new Promise.DirectFunction<List<Comment>>() {
                    @Override
                    public void run(Promise.Locker<List<Comment>> locker) {
                        resolveSubComments(response, locker);
                    }
                });
            }
        }).then(new DirectResolver<List<Comment>, Void>() {
            @Override
            public Void resolve(List<Comment> comments) {
                if (callback != null) {
                    callback.onSuccess(comments);
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
                return null;
            }
        });
    }

    /**
     * The Boolean passed along the chain is always true when it resolves, so only success or
     * failure reaches the callback.
     */
    public void setCommentApproved(final ApproveCallback callback, String commentId, boolean approved) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_APPROVE_URL);
        request.addParam("commentid", commentId);
        // Example: approved true sends is_approve "1" and false sends "0".
        request.addParam("is_approve", "" + ((approved) ? 1 : 0));
        request.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, Boolean>() {
            @Override
            public Promise<Boolean> resolve(final HttpResponse response) {
                return Promise.make(new Promise.DirectFunction<Boolean>() {
                    @Override
                    public void run(Promise.Locker<Boolean> locker) {
                        resolveApproval(response, locker);
                    }
                });
            }
        }).then(new DirectResolver<Boolean, Void>() {
            @Override
            public Void resolve(Boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    callback.onError("" + getErrorMessage(e));
                }
                return null;
            }
        });
    }

    /**
     * referId is sent as the commentid parameter. isSubComment decides how the returned comment is
     * parsed: a sub-comment needs a replyuser object and a top-level comment needs a postid. When
     * those checks fail, resolveComment passes a null Comment through to onSuccess.
     */
    public void sendComment(final SendCommentCallback callback, final boolean isSubComment, String postId
            , String referId, String content, String commentType, String contentType) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_ADD_URL);
        request.addParam("postid", postId);
        request.addParam("commentid", referId);
        request.addParam("comment_type", commentType);
        request.addParam("content_type", contentType);
        request.addParam("content", content);
        request.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, Comment>() {
            @Override
            public Promise<Comment> resolve(final HttpResponse response) {
                return Promise.make(new Promise.DirectFunction<Comment>() {
                    @Override
                    public void run(Promise.Locker<Comment> locker) {
                        resolveComment(response, isSubComment, locker);
                    }
                });
            }
        }).then(new DirectResolver<Comment, Void>() {
            @Override
            public Void resolve(Comment comment) {
                if (callback != null) {
                    callback.onSuccess(comment);
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    callback.onError("" + getErrorMessage(e));
                }
                return null;
            }
        });
    }

    /**
     * Sends only the comment id. A successful response resolves true and calls onSuccess; any
     * rejection reports its text through getErrorMessage.
     */
    public void deleteComment(final CommentActionCallback callback, String commentId) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_DELETE_URL);
        request.addParam("commentid", commentId);
        request.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, Boolean>() {
            @Override
            public Promise<Boolean> resolve(final HttpResponse response) {
                return Promise.make(new Promise.DirectFunction<Boolean>() {
                    @Override
                    public void run(Promise.Locker<Boolean> locker) {
                        resolveDelete(response, locker);
                    }
                });
            }
        }).then(new DirectResolver<Boolean, Void>() {
            @Override
            public Void resolve(Boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    callback.onError("" + getErrorMessage(e));
                }
                return null;
            }
        });
    }

    /**
     * Sends the id under "id" rather than "commentid" to the admin delete endpoint. Both listener
     * methods dereference callback without a null check, so it must be non-null.
     */
    public void deleteReply(final CommentActionCallback callback, String commentId) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_ADMIN_DELETE_URL);
        request.addParam("id", commentId);
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int statusCode
                    , HttpResponse response, RequestParams requestParams) {
                if (response.success) {
                    callback.onSuccess();
                } else {
                    // A server-side refusal reports response.message as received. Unlike the
                    // promise-based methods, this text is not replaced by the getErrorMessage
                    // fallback.
                    callback.onError(response.message);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg, int errType, RequestParams requestParams) {
                // msg comes from the network layer's failure report; statusCode and errType are
                // discarded.
                callback.onError(msg);
            }
        });
    }

    /**
     * callback must not be null here either. disableType is sent under the "disable" parameter.
     */
    public void setUserDisabled(final CommentActionCallback callback, String disableType, String userId) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_ADMIN_DISABLE_DELETE_URL);
        request.addParam("disable", disableType);
        request.addParam("userid", userId);
        // Uses the same listener pattern as deleteReply: the success flag chooses onSuccess or
        // onError with the server message, and request failures pass msg on unchanged.
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response, RequestParams requestParams) {
                if (response.success) {
                    callback.onSuccess();
                } else {
                    callback.onError(response.message);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg, int errType, RequestParams requestParams) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Skips the resolve-helper step and reads the success flag directly in resolve. A refused
     * report reaches onError with the raw server message, while only rejections of the request
     * promise go through getErrorMessage.
     */
    public void reportComment(final ReportCallback callback, String commentId, String type, String reason) {
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_REPORT_URL);
        request.addParam("commentid", commentId);
        request.addParam("report_type", type);
        request.addParam("report_reason", reason);
        request.sendAsPromise().then(new DirectResolver<HttpResponse, Void>() {
            @Override
            public Void resolve(HttpResponse response) {
                if (callback != null) {
                    if (response.success) {
                        callback.onSuccess();
                    } else {
                        callback.onError(response.message);
                    }
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    callback.onError("" + getErrorMessage(e));
                }
                return null;
            }
        });
    }

    /**
     * Raises an exception carrying the server message through Promise.throwException when success
     * is false. Each resolve helper calls this before touching response.data.
     */
    private void checkResponse(HttpResponse response) {
        if (!response.success) {
            Promise.throwException(new Exception(response.message));
        }
    }

    private void resolveDelete(HttpResponse response, Promise.Locker<Boolean> locker) {
        checkResponse(response);
        locker.resolve(true);
    }

    private void resolveApproval(HttpResponse response, Promise.Locker<Boolean> locker) {
        checkResponse(response);
        locker.resolve(true);
    }

    /**
     * response.data goes straight to parseCommentPage, which reads from it without a null check,
     * so a successful list response must carry a data object.
     */
    private void resolveCommentPage(HttpResponse response, Promise.Locker<CommentPageData> locker) {
        checkResponse(response);
        locker.resolve(parseCommentPage(response.data));
    }

    /**
     * An inner, non-static class, so each instance belongs to a CommentService. resolveSubComments
     * raises it with the constant below as its message when a successful response has no data, and
     * callers of loadSubComments can match on that message.
     */
    public class SubCommentNullException extends Exception {
        public static final String subCommentNullException = "SubCommentNullException";

        public SubCommentNullException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Entries that parseComment rejects are skipped one by one, so a bad sub-comment does not hide
     * the ones after it. An absent or empty "subcomment" array resolves to an empty list, not
     * null. Unlike parseCommentList, sub-comments parsed here get no parent link.
     */
    private void resolveSubComments(HttpResponse response, Promise.Locker<List<Comment>> locker) {
        checkResponse(response);
        JsonObjectWrapper jsonObject = response.data;
        if (jsonObject == null) {
            Promise.throwException(new SubCommentNullException(SubCommentNullException.subCommentNullException));
            return;
        }
        JsonArrayWrapper subCommentsList = jsonObject.getChildArray("subcomment");
        List<Comment> subComments = new ArrayList<>();
        if (subCommentsList != null && subCommentsList.length() > 0) {
            for (int i = 0; i < subCommentsList.length(); i++) {
                Comment subComment = parseComment(subCommentsList.getObject(i), true);
                if (subComment != null) {
                    subComments.add(subComment);
                }
            }
        }
        locker.resolve(subComments);
    }

    private void resolveComment(HttpResponse response, boolean isSubComment, Promise.Locker<Comment> locker) {
        checkResponse(response);
        locker.resolve(parseComment(response.data, isSubComment));
    }

    /**
     * Numeric fields fall back to 0 when missing or not made only of digits. For example, total
     * "12" gives 12, while "-1" or "1.5" give 0. has_more defaults to "1", so a missing flag means
     * more pages; only the exact string "1" counts as true, so "true" gives false.
     */
    private CommentPageData parseCommentPage(JsonObjectWrapper jsonObject) {
        CommentPageData commentPageData = new CommentPageData();
        String strTotal = jsonObject.getStringOr("total", "0");
        int total = TextUtils.isDigitsOnly(strTotal) ? Integer.parseInt(strTotal) : 0;
        String strFirstTotal = jsonObject.getStringOr("first_total", "0");
        int firstTotal = TextUtils.isDigitsOnly(strFirstTotal) ? Integer.parseInt(strFirstTotal) : 0;
        String strPageSize = jsonObject.getStringOr("page_size", "0");
        int pageSize = TextUtils.isDigitsOnly(strPageSize) ? Integer.parseInt(strPageSize) : 0;
        String strPageNumber = jsonObject.getStringOr("page_number", "0");
        int pageNumber = TextUtils.isDigitsOnly(strPageNumber) ? Integer.parseInt(strPageNumber) : 0;
        String hasMore = jsonObject.getStringOr("has_more", "1");
        String lastCommentid = jsonObject.getStringOr("last_commentid", "0");

        JsonArrayWrapper recommend_array = jsonObject.getChildArray("recommend");
        // Empty or absent arrays become null rather than empty lists, so readers of
        // CommentPageData must handle null recommend, hotComments and comments.
        List<RecommendationInfo> recommend = (recommend_array == null || recommend_array.length() == 0) ? null : parseRecommends(recommend_array);

        JsonArrayWrapper hot_array = jsonObject.getChildArray("hotComments");
        // Hot comments are marked highlighted, and regular comments below get false.
        List<Comment> hotComments = (hot_array == null || hot_array.length() == 0) ? null : parseCommentList(hot_array, true);

        JsonArrayWrapper list = jsonObject.getChildArray("comments");
        List<Comment> comments = (list == null || list.length() == 0) ? null : parseCommentList(list, false);

        commentPageData.setTotal(total);
        commentPageData.setFirstTotal(firstTotal);
        commentPageData.setPageSize(pageSize);
        commentPageData.setPageNumber(pageNumber);
        commentPageData.setHasMore("1".equals(hasMore));
        commentPageData.setLastCommentId(lastCommentid);
        commentPageData.setRecommend(recommend);
        commentPageData.setHotComments(hotComments);
        commentPageData.setComments(comments);
        return commentPageData;
    }

    /**
     * Keeps only the items that parseContentItem accepts. The result may be empty but is never
     * null.
     */
    @NonNull
    private List<RecommendationInfo> parseRecommends(JsonArrayWrapper recommend_array) {
        List<RecommendationInfo> recommend = new ArrayList<>();
        for (int i = 0; i < recommend_array.length(); i++) {
            RecommendationInfo info = parseContentItem(recommend_array.getObject(i));
            if (info != null) {
                recommend.add(info);
            }
        }
        return recommend;
    }

    @NonNull
    private List<Comment> parseCommentList(JsonArrayWrapper commentArray, boolean highLight) {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < commentArray.length(); i++) {
            JsonObjectWrapper commentObject = commentArray.getObject(i);
            Comment comment = parseComment(commentObject, false);
            if (comment == null) {
                break;
            }
            JsonArrayWrapper sub_array = commentObject.getChildArray("subcomment");
            if (sub_array != null && sub_array.length() != 0) {
                List<Comment> subComments = new ArrayList<>();
                for (int j = 0; j < sub_array.length(); j++) {
                    Comment subComment = parseComment(sub_array.getObject(j), true);
                    if (subComment != null) {
                        // Links each sub-comment back to its top-level comment; lists from
                        // loadSubComments do not get this link.
                        subComment.setParent(comment);
                        subComments.add(subComment);
                    } else {
                        break;
                    }
                }
                comment.setSubComments(subComments);
            }
            comment.setHighlighted(highLight);
            comments.add(comment);
        }
        return comments;
    }

    @Nullable
    private RecommendationInfo parseContentItem(JsonObjectWrapper jsonObject) {
        RecommendationInfo data;
        String postId = jsonObject.getString("postid");
        if (TextUtils.isEmpty(postId)) {
            return null;
        }

        String title = jsonObject.getStringOr("title", "");
        String desc = jsonObject.getStringOr("description", "");
        String cover = jsonObject.getStringOr("cover", "");
        String type = jsonObject.getString("type");
        if (!java.util.Arrays.asList(RecommendationInfo.TYPE_1, RecommendationInfo.TYPE_2, RecommendationInfo.TYPE_3, RecommendationInfo.TYPE_4, RecommendationInfo.TYPE_5).contains(type)) {
            return null;
        }
        String scheme = jsonObject.getString("scheme");
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }

        // Type-5 items become GoodsInfo. They also need an extra_info object with a non-empty
        // unit_price, which is kept as the price string.
        if (RecommendationInfo.isType5(type)) {
            data = new GoodsInfo();
            JsonObjectWrapper extra_info = jsonObject.getChildObject("extra_info");
            if (extra_info == null) {
                return null;
            }
            String price = extra_info.getString("unit_price");
            if (TextUtils.isEmpty(price)) {
                return null;
            }
            GoodsInfo goodsInfo = (GoodsInfo) data;
            goodsInfo.setPrice(price);
        } else {
            data = new RecommendationInfo();
        }
        data.setPostId(postId);
        data.setTitle(title);
        data.setDescription(desc);
        data.setCover(cover);
        data.setType(type);
        data.setScheme(scheme);
        return data;
    }

    @Nullable
    private Comment parseComment(JsonObjectWrapper jsonObject, boolean isSubComment) {
        Comment comment = new Comment();
        comment.setDeleted(isSubComment);

        String commentId = jsonObject.getString("commentid");
        if (TextUtils.isEmpty(commentId)) {
            return null;
        }
        String referFid = jsonObject.getStringOr("referfid", "0");
        String referId = jsonObject.getStringOr("referid", "0");
        String content = jsonObject.getStringOr("content", "").trim();
        String v = jsonObject.getStringOr("count_approve", "0");
        // Follows the same digits-only rule as the page counts: "7" gives 7, and a missing or
        // signed value gives 0.
        int countApprove = TextUtils.isDigitsOnly(v) ? Integer.parseInt(v) : 0;
        String addTime = jsonObject.getStringOr("addtime", "");
        String isApprove = jsonObject.getStringOr("isapprove", "0");

        comment.setCommentId(commentId);
        comment.setReferFid(referFid);
        comment.setReferId(referId);

        // A comment is expanded when the two refer ids differ. Both default to "0", so a comment
        // lacking both is not expanded. For example, referfid "5" and referid "9" give true.
        comment.setExpanded(!referFid.equals(referId));

        comment.setContent(content);
        comment.setCountApprove(countApprove);
        comment.setAddTime(addTime);
        // Any isapprove value other than "0" counts as approved, for example "1". A missing field
        // defaults to "0" and gives false.
        comment.setApprove(!isApprove.equals("0"));

        UserProfile userProfile = new UserProfile();
        JsonObjectWrapper user = jsonObject.getChildObject("user");
        if (user == null) {
            return null;
        }
        String uid = user.getStringOr("uid", "");
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String username = user.getStringOr("username", "");
        String avatar = user.getStringOr("avatar", "");
        userProfile.setUid(uid);
        userProfile.setName(username);
        userProfile.setAvatar(avatar);
        comment.setUser(userProfile);

        if (isSubComment) {
            UserProfile replyUserProfile = new UserProfile();
            JsonObjectWrapper replyuser = jsonObject.getChildObject("replyuser");
            if (replyuser == null) {
                return null;
            }
            String replyuid = replyuser.getStringOr("uid", "");
            if (TextUtils.isEmpty(replyuid)) {
                return null;
            }
            String replyusername = replyuser.getStringOr("username", "");
            String replyavatar = replyuser.getStringOr("avatar", "");
            replyUserProfile.setUid(replyuid);
            replyUserProfile.setName(replyusername);
            replyUserProfile.setAvatar(replyavatar);
            comment.setReplyUser(replyUserProfile);
        } else {
            String postId = jsonObject.getString("postid");
            if (TextUtils.isEmpty(postId)) {
                return null;
            }
            String contentType = jsonObject.getStringOr("content_type", "0");
            String countText = jsonObject.getStringOr("subcomment_page_size", "0");
            // Each sub-comment count uses the digits-only rule and falls back to 0.
            int subCommentPageSize = TextUtils.isDigitsOnly(countText) ? Integer.parseInt(countText) : 0;
            countText = jsonObject.getStringOr("subcomment_total", "0");
            int subCommentTotal = TextUtils.isDigitsOnly(countText) ? Integer.parseInt(countText) : 0;
            comment.setPostId(postId);
            comment.setContentType(contentType);
            comment.setSubCommentPageSize(subCommentPageSize);
            comment.setSubCommentTotal(subCommentTotal);
            // Both totals start equal to the server's subcomment_total.
            comment.setServerSubCommentTotal(subCommentTotal);
        }
        return comment;
    }

    private String getErrorMessage(Exception e) {
        // Returns the fixed Chinese fallback text, meaning "an exception occurred", when the
        // exception or its message is null or empty, so every caller gets non-empty text.
        return (e == null || TextUtils.isEmpty(e.getMessage())) ? "出现异常" : e.getMessage();
    }
}
