// Part of the stand-in for the app's HTTP backend (see BackendServer): the routes the older
// half (com.zalneno.magicbox) calls at start, under its fixed host magicapi.example
// (LZX_Constant.Base_API = http://magicapi.example/magicapi), answered in the shapes its parsers
// (JsonToObject, JsonUtils, MagicBoxApplication, OpenScreenView) read.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Collections read: {@code options}, {@code emotions} ({@code txt}, {@code url}, {@code is_show},
 * {@code uptime}), {@code videos}, {@code users} ({@code activated}: "0" for a banned user,
 * default "1"), {@code openscreen}. The older half reads a video as a "post" (see {@link #post}).
 */
public final class OlderHalfRoutes {

    private static final String BASE = "magicapi.example/magicapi/";
    /** How many posts the magic box holds (the app shows three cards). */
    private static final int MOLIHE_SIZE = 3;

    private OlderHalfRoutes() {
    }

    public static void register(BackendServer server) {
        // HttpCenter.getHuanxinOption (key=service_option, option_key) and HttpCenter.getEmotion
        // (key=emotion), both LZX_Constant.API_GET_OPTION / API_EMOTION.
        server.route(BASE + "option/get", OlderHalfRoutes::option);
        // HttpCenter.getOneMolihe (id): MagicBoxApplication.getJason, JsonToObject.getMoliheMovie.
        server.route(BASE + "index/getOneVideo", OlderHalfRoutes::oneVideo);
        // HttpCenter.getMolihe (cs): the magic box's posts, newest first.
        server.route(BASE + "index/molihe", OlderHalfRoutes::molihe);
        // HttpCenter.getOpenScreen: OpenScreenView.jsonToItemOpenScreen reads "data".
        server.route(BASE + "index/openScreen", OlderHalfRoutes::openScreen);
        // MagicHttpCenter.getUserInfo (uid): JsonUtils.parseInfoDorronoUser.
        server.route(BASE + "user/getUserInfoAll", OlderHalfRoutes::userInfo);
        // MagicHttpCenter.isBanUser (uid): MagicBoxApplication.parseIsban reads "activated".
        server.route(BASE + "user/isBan", OlderHalfRoutes::isBan);
    }

    private static JSONObject status(Object status) {
        JSONObject body = new JSONObject(true);
        body.put("status", status);
        return body;
    }

    static Reply option(Call call) {
        String key = call.paramOr("", "key");
        if (key.equals("emotion")) {
            JSONArray list = new JSONArray();
            long uptime = 0;
            for (JSONObject emotion : call.store().list("emotions")) {
                JSONObject item = new JSONObject(true);
                item.put("txt", Store.str(emotion, "txt", ""));
                item.put("url", Store.str(emotion, "url", ""));
                item.put("is_show", Store.str(emotion, "is_show", "1"));
                list.add(item);
                uptime = Math.max(uptime, Store.num(emotion, "uptime", 0));
            }
            JSONObject body = status(0);
            body.put("uptime", uptime);
            body.put("emotion", list);
            return Reply.json(body);
        }
        JSONObject option = call.store().first("options", "option_key", call.requireParam("option_key"));
        if (option == null) {
            return Reply.json(status("-1"));
        }
        JSONObject body = status("0");
        body.put("option_key", option.getString("option_key"));
        body.put("option_value", Store.str(option, "option_value", ""));
        return Reply.json(body);
    }

    static Reply oneVideo(Call call) {
        JSONObject video = call.store().first("videos", "id", call.requireParam("id"));
        if (video == null) {
            return Reply.json(status(-1));
        }
        JSONObject body = status(0);
        JSONArray posts = new JSONArray();
        posts.add(post(video));
        body.put("posts", posts);
        return Reply.json(body);
    }

    static Reply molihe(Call call) {
        List<JSONObject> videos = Store.sortByNumber(call.store().list("videos"), "addtime", true);
        JSONArray posts = new JSONArray();
        for (JSONObject video : Store.page(videos, 1, MOLIHE_SIZE)) {
            posts.add(post(video));
        }
        JSONObject body = status("0");
        body.put("posts", posts);
        return Reply.json(body);
    }

    static Reply openScreen(Call call) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject chosen = null;
        for (JSONObject item : call.store().list("openscreen")) {
            boolean open = Store.same(item.get("is_open"), "1")
                    && Store.num(item, "start_time", 0) <= now && now <= Store.num(item, "end_time", Long.MAX_VALUE);
            if (open && (chosen == null || Store.num(item, "start_time", 0) > Store.num(chosen, "start_time", 0))) {
                chosen = item;
            }
        }
        if (chosen == null) {
            return Reply.json(status(-1));
        }
        JSONObject body = status(0);
        body.put("data", chosen);
        return Reply.json(body);
    }

    static Reply userInfo(Call call) {
        JSONObject user = Users.byId(call.store(), call.requireParam("uid"));
        if (user == null) {
            return Reply.json(status(-1));
        }
        JSONObject body = status(0);
        body.put("huanxin_uid", Store.str(user, "huanxin_uid", ""));
        body.put("profile", Users.profile(user));
        return Reply.json(body);
    }

    static Reply isBan(Call call) {
        JSONObject user = Users.byId(call.store(), call.requireParam("uid"));
        if (user == null) {
            return Reply.json(status(-1));
        }
        JSONObject body = status(0);
        body.put("activated", Store.str(user, "activated", "1"));
        return Reply.json(body);
    }

    /** A video record in the older half's post fields (JsonToObject.getMoliheMovie). */
    static JSONObject post(JSONObject video) {
        JSONObject post = new JSONObject(true);
        String id = Store.str(video, "id", "");
        String title = Store.str(video, "title", "");
        post.put("id", id);
        post.put("pid", id);
        post.put("content_type", "0");
        post.put("pname", title);
        post.put("pfullname", title);
        post.put("pimg", Store.str(video, "cover", ""));
        post.put("pviewtime", Store.str(video, "duration_int", ""));
        post.put("ptime", Store.str(video, "addtime", ""));
        post.put("count_view", Store.str(video, "count_view", "0"));
        post.put("count_comment", Store.str(video, "count_comment", "0"));
        post.put("count_share", Store.str(video, "count_share", "0"));
        post.put("sharelink", Store.str(video, "sharelink", ""));
        post.put("videolink", Store.str(video, "source_link", ""));
        post.put("seriesid", Store.str(video, "seriesid", ""));
        post.put("is_recent_hot", Store.str(video, "is_recent_hot", "0"));
        JSONArray links = video.getJSONArray("pdownlink");
        post.put("pdownlink", links == null ? new JSONArray() : links);
        String md5 = "";
        if (links != null && !links.isEmpty() && links.get(0) instanceof JSONArray
                && !links.getJSONArray(0).isEmpty()) {
            md5 = Store.str(links.getJSONArray(0).getJSONObject(0), "md5", "");
        }
        post.put("md5", md5);
        return post;
    }
}
