/*
 * Builds form parameter lists for the user-related API endpoints in LZX_Constant and posts them
 * through HttpConnection.httpPost, returning the raw response text for parsers such as
 * JsonToObject.
 */
package com.zalneno.magicbox.http;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.info.DorronoUser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MagicHttpCenter {

    /**
     * Each call returns a new empty list, so every request adds its own fields without sharing
     * state with other requests.
     */
    public static ArrayList<NameValuePair> getBasicParams() {

        return new ArrayList<NameValuePair>();
    }

    /**
     * 通过用户UID获取用户相关信息
     * @param userId
     * @return
     */
    public static String getUserInfo(String userId) {
        String url = LZX_Constant.API_GET_USER_INFO_ALL;
        ArrayList<NameValuePair> nameValuePairs = getBasicParams();
        nameValuePairs.add(new BasicNameValuePair("uid", userId));

        return HttpConnection.httpPost(url, nameValuePairs);
    }

    /**
     * 通过用户UID获取用户喜欢视频信息
     * @param userId
     * @param p 页码
     * @return
     */
    public static String getFavoriteInfo(String userId, int p) {
        String url = LZX_Constant.API_GET_FAVORITE_INFO;
        ArrayList<NameValuePair> nameValuePairs = getBasicParams();
        nameValuePairs.add(new BasicNameValuePair("uid", userId));
        // The page number is sent as decimal text, e.g. 2 becomes "2".
        nameValuePairs.add(new BasicNameValuePair("p", Integer.toString(p)));

        return HttpConnection.httpPost(url, nameValuePairs);
    }

    /**
     * 通过用户UID获取评论信息
     * @param userId
     * @param p 页码
     * @return
     */
    public static String getUserCommentInfo(String userId, String p) {
        // The page is passed through as given, unlike getFavoriteInfo, which takes an int.
        String url = LZX_Constant.API_GET_USER_COMMENT;
        ArrayList<NameValuePair> nameValuePairs = getBasicParams();
        nameValuePairs.add(new BasicNameValuePair("uid", userId));
        nameValuePairs.add(new BasicNameValuePair("p", p));

        return HttpConnection.httpPost(url, nameValuePairs);
    }


    /**
     * 修改用户信息
     * @param user 用户相关信息
     * @return
     */
    public static String updateUserInfo(DorronoUser user) {
        // With a null user no request is made and null is returned, the same value callers would
        // see from a failed post only if httpPost returns null.
        String content = null;
        if (user != null) {
            String url = LZX_Constant.API_UPDATE_USER_INFO;
            ArrayList<NameValuePair> nameValuePairs = getBasicParams();

            nameValuePairs.add(new BasicNameValuePair("username", user.getUsername()));
            // The avatar comes from getPostAvater, the user's upload-ready avatar value, and the
            // region is sent as three ids: province, city, area.
            nameValuePairs.add(new BasicNameValuePair("avatar", user.getPostAvater()));
            nameValuePairs.add(new BasicNameValuePair("gender", user.getGenderId()));
            nameValuePairs.add(new BasicNameValuePair("provinceid", user.getProvinceId()));
            nameValuePairs.add(new BasicNameValuePair("cityid", user.getCityId()));
            nameValuePairs.add(new BasicNameValuePair("area", user.getAreaId()));
            nameValuePairs.add(new BasicNameValuePair("birthday", user.getBirthDay()));
            nameValuePairs.add(new BasicNameValuePair("description", user.getProfile()));

            content = HttpConnection.httpPost(url, nameValuePairs);
        }
        return content;

    }


    /**
     * 举报用户
     * @param TempmeUserId 举报者的UID
     * @param TempmePortUserId 被举报用户的UID
     * @param ReportType 举报类型
     * @param ReportText 举报原因
     * @return
     */
    public static String reportUser(String TempmeUserId, String TempmePortUserId,
                                    String ReportType, String ReportText) {
        String url = LZX_Constant.API_REPORT_USER;
        ArrayList<NameValuePair> nameValuePairs = getBasicParams();

        // Both the reporter's and the reported user's UIDs are sent, along with the report type
        // and the reason text.
        nameValuePairs.add(new BasicNameValuePair("userid", TempmeUserId));
        nameValuePairs.add(new BasicNameValuePair("report_userid", TempmePortUserId));
        nameValuePairs.add(new BasicNameValuePair("report_type", ReportType));
        nameValuePairs.add(new BasicNameValuePair("report_reason", ReportText));

        return HttpConnection.httpPost(url, nameValuePairs);
    }

    /**
     * 判断该用户是否被被拉黑
     * @param UserUid 该用户的UID
     * @return
     */
    public static String isBanUser(String UserUid) {
        String url = LZX_Constant.API_ISBAN_USER;
        ArrayList<NameValuePair> nameValuePairs = getBasicParams();

        // Only the UID is sent; how the ban state is encoded in the reply is left to the caller's
        // parser.
        nameValuePairs.add(new BasicNameValuePair("uid", UserUid));

        return HttpConnection.httpPost(url, nameValuePairs);
    }
}
