/*
 * Holds two fixed endpoint URLs, each built once at class load by appending a path to the host.
 */
package com.dorrono.libs.vmovierlive.network;

public class ApiUrls {

    private static String host = "http://service.test.example";

    public static String createLiveTaskUrl = host + "/magicapiv2/live/createLiveTask";
    public static String getLiveTaskUrl = host + "/magicapiv2/live/getLiveTask";
}
