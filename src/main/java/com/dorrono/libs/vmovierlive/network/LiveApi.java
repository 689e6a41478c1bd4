/*
 * Builds HttpRequest objects for the live-streaming endpoints but does not send them. init must
 * run first: it fills the static URL fields from the host plus paths read from ConfigReader. Every
 * builder reads one of those fields, so before init they all get null. Each builder returns a new
 * request with its parameters added, and the caller sends it.
 */
package com.dorrono.libs.vmovierlive.network;

import android.content.Context;

import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;

public class LiveApi {

    private static String createLiveTaskUrl;
    private static String getLiveTaskUrl;
    private static String getServerTokenUrl;
    private static String getTopConsumerByLiveUrl;
    private static String getTopConsumerByBroadcasterUrl;
    private static String gagUserUrl;
    private static String getAmountUrl;
    private static String consumeGiftUrl;

    /**
     * Reads one config value per endpoint; for example, the key getLiveTask gives the path that is
     * appended to host to form getLiveTaskUrl. The host is joined as it is, with no separator
     * added.
     */
    public static void init(Context context, String host) {
        createLiveTaskUrl = host + ConfigReader.getValue("createLiveTask", context);
        getLiveTaskUrl = host + ConfigReader.getValue("getLiveTask", context);
        getServerTokenUrl = host + ConfigReader.getValue("getServerToken", context);
        getTopConsumerByLiveUrl = host + ConfigReader.getValue("getTopConsumerByLive", context);
        getTopConsumerByBroadcasterUrl = host + ConfigReader.getValue("getTopConsumerByBroadcaster", context);
        gagUserUrl = host + ConfigReader.getValue("gagUser", context);
        getAmountUrl = host + ConfigReader.getValue("getAmount", context);
        consumeGiftUrl = host + ConfigReader.getValue("consumeGift", context);
    }

    public static HttpRequest createLiveTaskRequest() {
        // Endpoints that only read are built with get; those that send user, room or gift data use
        // post.
        return HttpRequest.get(createLiveTaskUrl);
    }

    /**
     * Sends the room id as the liveid parameter on a GET request.
     */
    public static HttpRequest getLiveTaskRequest(String liveid) {
        HttpRequest request = HttpRequest.get(getLiveTaskUrl);
        request.addParam("liveid", liveid);
        return request;
    }

    public static HttpRequest getServerTokenRequest() {
        return HttpRequest.get(getServerTokenUrl);
    }

    public static HttpRequest getTopConsumerByLiveRequest(String liveid) {
        HttpRequest request = HttpRequest.post(getTopConsumerByLiveUrl);
        request.addParam("liveid", liveid);
        return request;
    }

    public static HttpRequest getTopConsumerByBroadcasterRequest(String userid) {
        HttpRequest request = HttpRequest.post(getTopConsumerByBroadcasterUrl);
        request.addParam("userid", userid);
        return request;
    }

    /**
     * Sends the user id and the chatroom id together in one POST request.
     */
    public static HttpRequest gagUserRequest(String userid, String chatroomId) {
        HttpRequest request = HttpRequest.post(gagUserUrl);
        request.addParam("userid", userid);
        request.addParam("chatroomId", chatroomId);
        return request;
    }

    public static HttpRequest getAmountRequest() {
        return HttpRequest.get(getAmountUrl);
    }

    /**
     * Sends all three values, quantity included, as strings in one POST request; no numeric check
     * is made here.
     */
    public static HttpRequest consumeGiftRequest(String liveid, String giftid, String quantity) {
        HttpRequest request = HttpRequest.post(consumeGiftUrl);
        request.addParam("liveid", liveid);
        request.addParam("giftid", giftid);
        request.addParam("quantity", quantity);
        return request;
    }
}
