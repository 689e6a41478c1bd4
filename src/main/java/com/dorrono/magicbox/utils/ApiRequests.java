/*
 * Builds the app's login-required API calls. Each public factory creates a GET or POST HttpRequest
 * for one ApiUrls endpoint and fills a fresh HashMap with that endpoint's form fields. It then
 * passes both to dispatch, which copies the fields onto the request, marks it as needing login and
 * executes it with the callback. Callers supply the what id for the comment and notice calls,
 * while the later factories pass fixed ids of their own. Every factory returns the request it
 * started, except getLiveStatus, which returns null when nothing was sent.
 */
package com.dorrono.magicbox.utils;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static factories; the private constructor stops instances from being created.
 */
public class ApiRequests {
    private static final boolean enabled = true;

    /**
     * Shared final step of every factory. A null request returns before anything is copied or
     * sent. The parameters map must not be null because isEmpty is called on it; every caller
     * passes a fresh map, empty for endpoints without fields. Fields are copied in HashMap
     * iteration order, so no field order is guaranteed. Login is required for every request, even
     * those with a null callback.
     */
    private static void dispatch(HttpRequest request, int what, Map<String, String> parameters, ResponseCallback callback) {
        if (request == null) {
            return;
        }

        if (!parameters.isEmpty()) {
            Set<String> keys = parameters.keySet();
            for (String key : keys) {
                request.addParam(key, parameters.get(key));
            }
        }

        request.setNeedLogin(true);
        request.execute(callback, what, null);
    }

    private ApiRequests() {

    }

    /**
     * Fetches the first page of comments for a post, with p fixed to 1, sort to new and withHot to
     * 1. getPostNextPage sends lastid instead and omits sort, content_type and withHot.
     */
    public static HttpRequest getPostList(int what, String postId, String contentType, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_LIST_URL);
        parameters.put("postid", postId);
        parameters.put("sort", "new");
        parameters.put("p", "1");
        parameters.put("content_type", contentType);
        parameters.put("withHot", "1");

        dispatch(request, what, parameters, callback);
        return request;
    }

    public static HttpRequest getPostNextPage(int what, String postId, String lastId, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_LIST_URL);
        parameters.put("postid", postId);
        parameters.put("lastid", lastId);

        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * is_approve is always sent as 1.
     */
    public static HttpRequest getCommentApprove(int what, String commentId, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_APPROVE_URL);
        parameters.put("commentid", commentId);
        parameters.put("is_approve", "1");

        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * pCommentId goes out under the commentid field, and comment_type is fixed to 0.
     */
    public static HttpRequest postComment(int what, String postId, String pCommentId, String comment, String contentType, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_ADD_URL);
        parameters.put("postid", postId);
        parameters.put("commentid", pCommentId);
        parameters.put("comment_type", "0");
        parameters.put("content_type", contentType);
        parameters.put("content", comment);

        dispatch(request, what, parameters, callback);
        return request;
    }

    public static HttpRequest deleteComment(int what, String commentId, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_DELETE_URL);
        parameters.put("commentid", commentId);

        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * Pages through the replies under one comment on COMMENT_ONE_URL, with lastid passed through
     * as given, in the same shape as getPostNextPage.
     */
    public static HttpRequest getCommentReplies(int what, String commentId, String lastId, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_ONE_URL);
        parameters.put("commentid", commentId);
        parameters.put("lastid", lastId);

        dispatch(request, what, parameters, callback);
        return request;
    }

    public static HttpRequest reportComment(int what, String commentId, String reportType, String reportReason, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_REPORT_URL);
        parameters.put("commentid", commentId);
        parameters.put("report_type", reportType);
        parameters.put("report_reason", reportReason);

        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * Uses the same report fields as reportComment, but keyed by report_userid and posted to
     * VCHAT_REPORT_URL.
     */
    public static HttpRequest reportUser(int what, String userId, String reportType, String reportReason, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.VCHAT_REPORT_URL);
        parameters.put("report_userid", userId);
        parameters.put("report_type", reportType);
        parameters.put("report_reason", reportReason);

        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * The boolean picks the list: true sends type=0 and false sends type=1. page goes out
     * unchanged as text, e.g. "2".
     */
    public static HttpRequest getMessageList(int what, String page, boolean isReplyList, ResponseCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_NOTICE_URL);
        String type = isReplyList ? "0" : "1";
        parameters.put("p", page);
        parameters.put("type", type);

        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * Sends no fields; dispatch skips its copy loop for the empty map but still requires login.
     */
    public static HttpRequest getUnreadCounts(int what, ResponseCallback callback) {
        HashMap<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.COMMENT_UNREAD_NOTICE_NUM_URL);

        dispatch(request, what, parameters, callback);
        return request;
    }

    public static HttpRequest getFavoriteList(int what, ResponseCallback callback) {
        HashMap<String, String> parameters = new HashMap<>();
        HttpRequest request = HttpRequest.post(ApiUrls.SETTING_CATE_CHECKSELECTED_URL);
        dispatch(request, what, parameters, callback);
        return request;
    }

    /**
     * Sent as a GET only for a logged-in user, with the current uid as userid. Otherwise no
     * request is made and null is returned. The callback is null, so no result reaches a listener,
     * and what is fixed at 13.
     */
    @MainThread
    @Nullable
    public static HttpRequest getLiveStatus() {
        HttpRequest request = null;
        if (UserUtil.getInstance().isLoggedIn()) {
            String uuid = UserUtil.getInstance().getUid();
            Map<String, String> params = new HashMap<>();
            params.put("userid", uuid);
            request = HttpRequest.get(ApiUrls.CHECK_USER_ID_URL);
            dispatch(request, 13, params, null);
        }
        return request;
    }

    /**
     * quantity becomes text by string concatenation, e.g. 3 becomes "3", and what is fixed at 14
     * rather than chosen by the caller.
     */
    public static HttpRequest addToCart(@NonNull String id, int quantity, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.PAYMENT_CREATE_URL);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", id);
        parameters.put("quantity", quantity + "");

        dispatch(request, 14, parameters, callback);
        return request;
    }

    /**
     * All seven fields go out as strings under their camelCase names; quantity is converted as in
     * addToCart, and what is fixed at 15.
     */
    public static HttpRequest createOrder(@NonNull String goodsCode, @NonNull String goodsId, @NonNull String goodsName,
                                          @NonNull String goodsPrice, @NonNull String goodsType, @NonNull String productId,
                                          @NonNull int quantity, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.PAYMENT_CREATE_NEW_URL);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("goodsCode", goodsCode);
        parameters.put("goodsId", goodsId);
        parameters.put("goodsName", goodsName);
        parameters.put("goodsPrice", goodsPrice);
        parameters.put("goodsType", goodsType);
        parameters.put("productId", productId);
        parameters.put("quantity", quantity + "");

        dispatch(request, 15, parameters, callback);
        return request;
    }

    public static HttpRequest getHotWords(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.SEARCH_HOT_WORD_URL);
        dispatch(request, 16, new HashMap<String, String>(), callback);
        return request;
    }

    /**
     * limit is sent as decimal text, e.g. 20 becomes "20"; keyword and mark are passed as given.
     */
    public static HttpRequest searchGoods(String keyword, String mark, int limit, ResponseCallback callback){
        HttpRequest request = HttpRequest.get(ApiUrls.SEARCH_DATA_URL);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("kw", keyword);
        parameters.put("mark", mark);
        parameters.put("limit", limit +"");

        dispatch(request, 17, parameters, callback);
        return request;
    }

    /**
     * Fire and forget: the callback is null, so the caller learns nothing about the outcome.
     */
    public static HttpRequest countHotWordClick(String id){
        HttpRequest request = HttpRequest.post(ApiUrls.SEARCH_ADD_HOT_WORD_CLICK_URL);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", id);

        dispatch(request, 18, parameters, null);
        return request;
    }

    /**
     * Narrows the library listener to HttpResponse results so callers implement one type;
     * onFailure is redeclared with the parent's signature.
     */
    public interface ResponseCallback extends ApiRequest.ResponseListener<HttpResponse> {

        @Override
        void onFailure(int requestId, String exception, int promptRes, RequestParams request);

        void onSuccess(int requestId, HttpResponse result, RequestParams requestParams);
    }
}
