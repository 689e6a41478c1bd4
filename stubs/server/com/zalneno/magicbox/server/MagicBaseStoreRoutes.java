// Part of the stand-in for the app's HTTP backend (see BackendServer): the routes that
// magicbaselib's stores call (videos, favorites, history, comments, categories, discovery, cards,
// MagicTV, open screen, stats, error log, danmaku, chat, activity pages).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Routes of magicbaselib's {@code ApiUrls} whose answers its stores parse, in the newer half's
 * envelope ({@link Reply#ok}). Every video goes out through {@link #video}, the shape
 * {@code VideoInfoManager.parseVideoInfo} reads.
 *
 * <p>Collections (records keep the field names below):
 * <ul>
 * <li>{@code videos}: {@code id, title, intro, cover, duration_int, addtime, count_*, sharelink,
 * source_link, seriesid, series_title, series_tag, is_recent_hot, episode, label, is_magictv,
 * is_show_barrage, cates[{id,name}], pdownlink[[{video,md5,type,resolution}]]}.</li>
 * <li>{@code categories}: {@code id, name, cover, sort}.</li>
 * <li>{@code favorites}: {@code uid} or {@code device}, {@code postid, like_time}.</li>
 * <li>{@code history}: {@code uid} or {@code device}, {@code postid, play_duration, uptime}.</li>
 * <li>{@code comments}: {@code commentid, postid, userid, content, addtime, count_approve,
 * content_type} ("1" = about a {@code sources} record {@code id, pname, pimg, link}).</li>
 * <li>{@code finds} (discovery feed, newest {@code find_id} first): {@code find_id, orderid,
 * content_type} with {@code postid} (type "0", a video) or {@code id, title, link, cover}.</li>
 * <li>{@code banners}: {@code place} ("find" or "magictv"), {@code id, cover, title, type}
 * ("1" = video id, "2" = url, "3" = external), {@code param{id|url}}.</li>
 * <li>{@code cards}: {@code postid, sort}; {@code cards_served} remembers what each caller got.</li>
 * <li>{@code openscreen}: {@code is_open, title, cover, option_type, option_link, start_time,
 * end_time} (epoch seconds).</li>
 * <li>{@code stats}, {@code errorlogs}, {@code danmaku}: written by their routes.</li>
 * <li>{@code activities}: {@code id, title, content} (HTML pages of {@code magicbase_magic_activity}).</li>
 * </ul>
 * A caller is its Auth-Key user ({@code uid}); without one, history and favorites belong to its
 * {@code Device-Id} ({@code device}), as the app sends both before login.
 */
public final class MagicBaseStoreRoutes {

    /** Page size of every list route (the app sends none; it reads it back as pageSize). */
    public static final int PAGE_SIZE = 10;

    private static final String[] VIDEO_DEFAULTS = {"id", "title", "cover", "duration_int", "episode",
            "intro", "is_recent_hot", "seriesid", "series_title", "count_share", "count_comment",
            "count_view", "count_like", "sharelink", "source_link", "series_tag"};

    private MagicBaseStoreRoutes() {
    }

    public static void register(BackendServer server) {
        server.route("magicbase_get_one_video", MagicBaseStoreRoutes::oneVideo);
        server.route("magicbase_favorite_get", MagicBaseStoreRoutes::favoriteGet);
        server.route("magicbase_favorite_set", MagicBaseStoreRoutes::favoriteSet);
        server.route("magicbase_favorite_check", MagicBaseStoreRoutes::favoriteCheck);
        server.route("magicbase_history_index", MagicBaseStoreRoutes::historyIndex);
        server.route("magicbase_history_add", MagicBaseStoreRoutes::historyAdd);
        server.route("magicbase_history_delete", MagicBaseStoreRoutes::historyDelete);
        server.route("magicbase_history_clear", call -> {
            int removed = call.store().remove("history", owner(call));
            return Reply.ok(obj("removed", removed));
        });
        server.route("magicbase_user_comment", MagicBaseStoreRoutes::userComments);
        server.route("magicbase_category_getlist", call ->
                Reply.ok(Store.sortByNumber(call.store().list("categories"), "sort", false)));
        server.route("magicbase_category_get_postlists", MagicBaseStoreRoutes::categoryPosts);
        server.route("magicbase_find", MagicBaseStoreRoutes::find);
        server.route("magicbase_magic_tv", MagicBaseStoreRoutes::magicTv);
        server.route("magicbase_card_recommand", MagicBaseStoreRoutes::cards);
        server.route("Open_Screen", MagicBaseStoreRoutes::openScreen);
        for (String route : new String[]{"magicbase_stats_card_play", "magicbase_stats_discovery_view",
                "magicbase_stats_detail", "magicbase_stats_share", "magicbase_stats_video_view",
                "magicbase_log_error"}) {
            server.route(route, MagicBaseStoreRoutes::stats);
        }
        server.route("magicbase_add_danmaku", MagicBaseStoreRoutes::addDanmaku);
        server.route("magicbase_chat_register", MagicBaseStoreRoutes::chatRegister);
        server.route("magicbase_chat_check_block", MagicBaseStoreRoutes::chatCheckBlock);
        server.route("magicbase_magic_activity", MagicBaseStoreRoutes::activity);
    }

    // ------------------------------------------------------------------ videos

    /** VideoInfoManager.requestVideoFromServer: POST id. data = the video, with related lists. */
    static Reply oneVideo(Call call) {
        JSONObject record = requireVideo(call, call.requireParam("id"));
        JSONObject out = video(record);
        List<JSONObject> related = call.store().find("videos", v -> v != record
                && Store.same(v.get("series_tag"), record.get("series_tag")));
        List<JSONObject> hot = Store.sortByNumber(call.store().find("videos", v -> v != record),
                "count_view", true);
        out.put("content_post", briefs(related));
        out.put("recommend_post", briefs(hot));
        return Reply.ok(out);
    }

    /** A stored video in the shape parseVideoInfo reads: every field present, private ones left out. */
    public static JSONObject video(JSONObject record) {
        JSONObject out = Store.without(record);
        for (String field : VIDEO_DEFAULTS) {
            if (out.get(field) == null) {
                out.put(field, "");
            }
        }
        for (String field : new String[]{"label", "is_magictv", "is_show_barrage"}) {
            if (out.get(field) == null) {
                out.put(field, "0");
            }
        }
        if (out.get("cates") == null) {
            out.put("cates", new JSONArray());
        }
        return out;
    }

    private static JSONArray briefs(List<JSONObject> videos) {
        JSONArray out = new JSONArray();
        for (JSONObject v : Store.page(videos, 1, 3)) {
            JSONObject brief = new JSONObject(true);
            brief.put("id", Store.str(v, "id", ""));
            brief.put("title", Store.str(v, "title", ""));
            brief.put("cover", Store.str(v, "cover", ""));
            out.add(brief);
        }
        return out;
    }

    private static JSONObject requireVideo(Call call, String id) {
        JSONObject record = call.store().first("videos", "id", id);
        if (record == null) {
            throw new Reply.Stop(Reply.fail(Reply.NOT_FOUND, "video_not_found", "视频不存在: " + id));
        }
        return record;
    }

    /** Checks, before anything changes, that each item's {@code idField} names a video. */
    private static JSONArray requireVideos(Call call, JSONArray items, String idField) {
        for (int i = 0; i < items.size(); i++) {
            requireVideo(call, items.getJSONObject(i).getString(idField));
        }
        return items;
    }

    /** Videos newest first. */
    private static List<JSONObject> newest(List<JSONObject> videos) {
        return Store.sortByNumber(videos, "addtime", true);
    }

    // ------------------------------------------------------------------ favorites

    /**
     * FavoriteManager.fetchLikePage: POST [userid] [lastid = post id of the last item]. data =
     * {pageSize, uid, posts:[{post: video, like_time}]}, newest like first.
     */
    static Reply favoriteGet(Call call) {
        String userId = call.param("userid");
        Predicate<JSONObject> whose = Store.isBlank(userId) ? owner(call) : r -> Store.same(r.get("uid"), userId);
        List<JSONObject> likes = sortDesc(call.store().find("favorites", whose), "like_time");
        JSONArray posts = new JSONArray();
        for (JSONObject like : page(after(likes, "postid", call.param("lastid")))) {
            JSONObject video = call.store().first("videos", "id", like.get("postid"));
            if (video != null) {
                JSONObject item = new JSONObject(true);
                item.put("post", video(video));
                item.put("like_time", Store.str(like, "like_time", ""));
                posts.add(item);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("pageSize", String.valueOf(PAGE_SIZE));
        data.put("uid", Store.isBlank(userId) ? uidOrEmpty(call) : userId);
        data.put("posts", posts);
        return Reply.ok(data);
    }

    /**
     * FavoriteManager.setLike: POST data = [{pid, is_like "1"|"0", like_time}]. Likes are added or
     * removed for the caller and the video's count_like follows. data = {is_like: {pid: state}}.
     */
    static Reply favoriteSet(Call call) {
        JSONArray items = requireVideos(call, jsonArray(call, "data"), "pid");
        JSONObject states = new JSONObject(true);
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String pid = item.getString("pid");
            JSONObject video = call.store().first("videos", "id", pid);
            Predicate<JSONObject> mine = owner(call).and(r -> Store.same(r.get("postid"), pid));
            boolean had = call.store().remove("favorites", mine) > 0;
            boolean like = !"0".equals(item.getString("is_like"));
            if (like) {
                JSONObject record = ownerRecord(call);
                record.put("postid", pid);
                record.put("like_time", Store.isBlank(item.get("like_time"))
                        ? String.valueOf(System.currentTimeMillis() / 1000) : item.getString("like_time"));
                call.store().insert("favorites", null, record);
            }
            if (had != like) {
                video.put("count_like", String.valueOf(Math.max(0, Store.num(video, "count_like", 0) + (like ? 1 : -1))));
            }
            states.put(pid, like ? "1" : "0");
        }
        return Reply.ok(obj("is_like", states));
    }

    /** FavoriteManager.checkLikeOnServer: POST postid (one id or a comma list); data = {is_like: {id: "1"|"0"}}. */
    static Reply favoriteCheck(Call call) {
        call.requireUser();
        JSONObject states = new JSONObject(true);
        for (String id : call.requireParam("postid").split(",")) {
            states.put(id.trim(), liked(call, id.trim()) ? "1" : "0");
        }
        return Reply.ok(obj("is_like", states));
    }

    private static boolean liked(Call call, String postId) {
        return !call.store().find("favorites", owner(call).and(r -> Store.same(r.get("postid"), postId))).isEmpty();
    }

    // ------------------------------------------------------------------ history

    /**
     * HistoryUtil.loadHistory: POST [lastid = video id of the last item]. data = {pageSize,
     * totalCount, posts:[{post: video, play_duration, uptime}]}, latest first.
     */
    static Reply historyIndex(Call call) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : sortDesc(call.store().find("history", owner(call)), "uptime")) {
            if (call.store().first("videos", "id", row.get("postid")) != null) {
                rows.add(row);
            }
        }
        JSONArray posts = new JSONArray();
        for (JSONObject row : page(after(rows, "postid", call.param("lastid")))) {
            JSONObject item = new JSONObject(true);
            item.put("post", video(call.store().first("videos", "id", row.get("postid"))));
            item.put("play_duration", Store.str(row, "play_duration", "0"));
            item.put("uptime", Store.str(row, "uptime", ""));
            posts.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("pageSize", String.valueOf(PAGE_SIZE));
        data.put("totalCount", String.valueOf(rows.size()));
        data.put("posts", posts);
        return Reply.ok(data);
    }

    /** HistoryUtil.addHistory: POST data = [{postid, play_duration, uptime}]; one row per caller and video. */
    static Reply historyAdd(Call call) {
        JSONArray items = requireVideos(call, jsonArray(call, "data"), "postid");
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String postId = item.getString("postid");
            call.store().remove("history", owner(call).and(r -> Store.same(r.get("postid"), postId)));
            JSONObject row = ownerRecord(call);
            row.put("postid", postId);
            row.put("play_duration", Store.str(item, "play_duration", "0"));
            row.put("uptime", Store.isBlank(item.get("uptime"))
                    ? String.valueOf(System.currentTimeMillis() / 1000) : item.getString("uptime"));
            call.store().insert("history", null, row);
        }
        return Reply.ok(obj("added", items.size()));
    }

    /** HistoryUtil.removeHistory: POST postid (one id or a comma list). */
    static Reply historyDelete(Call call) {
        List<String> ids = new ArrayList<>();
        for (String id : call.requireParam("postid").split(",")) {
            ids.add(id.trim());
        }
        int removed = call.store().remove("history", owner(call).and(r -> ids.contains(Store.str(r, "postid", ""))));
        return Reply.ok(obj("removed", removed));
    }

    // ------------------------------------------------------------------ comments

    /**
     * UserCommentLoader.loadComments: POST [userid] (else the caller) [lastid = commentid]. data =
     * {page_size, total, comments:[comment + user{uid,username,avatar} + post]}, newest first.
     */
    static Reply userComments(Call call) {
        String userId = call.paramOr(null, "userid");
        JSONObject user = userId == null ? call.requireUser() : Users.byId(call.store(), userId);
        if (user == null) {
            return Reply.fail(Reply.NOT_FOUND, "user_not_found", "用户不存在");
        }
        List<JSONObject> mine = call.store().where("comments", "userid", user.get(Users.ID));
        mine.sort(Comparator.comparingLong((JSONObject c) -> Store.num(c, "addtime", 0))
                .thenComparingLong(c -> Store.num(c, "commentid", 0)).reversed());
        JSONObject author = new JSONObject(true);
        for (String field : new String[]{"uid", "username", "avatar"}) {
            author.put(field, Store.str(user, field, ""));
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : page(after(mine, "commentid", call.param("lastid")))) {
            JSONObject out = Store.without(comment, "userid");
            out.putIfAbsent("content_type", "0");
            out.putIfAbsent("count_approve", "0");
            out.putIfAbsent("isapprove", "0");
            out.put("user", author);
            if ("1".equals(out.getString("content_type"))) {
                JSONObject source = call.store().first("sources", "id", comment.get("postid"));
                if (source != null) {
                    out.put("post", source);
                }
            } else {
                JSONObject video = call.store().first("videos", "id", comment.get("postid"));
                if (video != null) {
                    out.put("post", video(video));
                }
            }
            comments.add(out);
        }
        JSONObject data = new JSONObject(true);
        data.put("page_size", String.valueOf(PAGE_SIZE));
        data.put("total", String.valueOf(mine.size()));
        data.put("comments", comments);
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ lists of videos

    /**
     * CategoryListUtil / CategoryTopUtil: POST [cateid] sort=new|hot [lastid = video id]. new =
     * newest first, hot = most viewed first. data = {pageSize, totalCount, posts:[video]}.
     */
    static Reply categoryPosts(Call call) {
        String cateId = call.param("cateid");
        List<JSONObject> videos = call.store().find("videos", v -> Store.isBlank(cateId) || inCategory(v, cateId));
        videos = "hot".equals(call.param("sort")) ? Store.sortByNumber(newest(videos), "count_view", true) : newest(videos);
        return Reply.ok(videoPage(videos, call.param("lastid")));
    }

    private static boolean inCategory(JSONObject video, String cateId) {
        JSONArray cates = video.getJSONArray("cates");
        for (int i = 0; cates != null && i < cates.size(); i++) {
            if (Store.same(cates.getJSONObject(i).get("id"), cateId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * MagicTvDataLoader.loadData: POST [lastid = video id]. Videos with is_magictv "1", newest
     * first. data = {pageSize, totalCount, magictv_head (first "magictv" banner, when any), posts}.
     */
    static Reply magicTv(Call call) {
        JSONObject data = videoPage(newest(call.store().where("videos", "is_magictv", "1")), call.param("lastid"));
        List<JSONObject> heads = banners(call, "magictv");
        if (!heads.isEmpty()) {
            data.put("magictv_head", heads.get(0));
        }
        return Reply.ok(data);
    }

    private static JSONObject videoPage(List<JSONObject> videos, String lastId) {
        JSONArray posts = new JSONArray();
        for (JSONObject v : page(after(videos, "id", lastId))) {
            posts.add(video(v));
        }
        JSONObject data = new JSONObject(true);
        data.put("pageSize", String.valueOf(PAGE_SIZE));
        data.put("totalCount", String.valueOf(videos.size()));
        data.put("posts", posts);
        return data;
    }

    /**
     * DiscoveryUtil.fetchPage: POST withBanner=1|0, lastid (find_id of the last post, "0" = first
     * page). data = {pageSize, [banners], posts:[{find_id, orderid, content_type, link, + video
     * fields or id/title/cover}]}, highest find_id first.
     */
    static Reply find(Call call) {
        List<JSONObject> finds = Store.sortByNumber(call.store().list("finds"), "find_id", true);
        JSONArray posts = new JSONArray();
        for (JSONObject find : page(after(finds, "find_id", call.param("lastid")))) {
            JSONObject post;
            String type = Store.str(find, "content_type", "0");
            if ("0".equals(type)) {
                JSONObject video = call.store().first("videos", "id", find.get("postid"));
                if (video == null) {
                    continue;
                }
                post = video(video);
                post.putAll(Store.without(find, "postid", "id", "title", "cover"));
            } else {
                post = Store.without(find);
                post.putIfAbsent("id", Store.str(find, "find_id", ""));
            }
            post.put("content_type", type);
            post.putIfAbsent("orderid", "0");
            post.putIfAbsent("link", "");
            posts.add(post);
        }
        JSONObject data = new JSONObject(true);
        data.put("pageSize", String.valueOf(PAGE_SIZE));
        if ("1".equals(call.param("withBanner"))) {
            data.put("banners", banners(call, "find"));
        }
        data.put("posts", posts);
        return Reply.ok(data);
    }

    private static List<JSONObject> banners(Call call, String place) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject banner : Store.sortByNumber(call.store().where("banners", "place", place), "sort", false)) {
            out.add(Store.without(banner, "place", "sort"));
        }
        return out;
    }

    /**
     * CardUtil.fetchCards: POST get_num, check_like. data = [video + is_like], the next get_num
     * records of {@code cards} (by sort) that this caller has not been given yet; once all were
     * given, the round starts again.
     */
    static Reply cards(Call call) {
        int want = Math.max(1, call.intParam("get_num", 1));
        List<JSONObject> fresh = new ArrayList<>();
        List<JSONObject> given = new ArrayList<>();
        for (JSONObject card : Store.sortByNumber(call.store().list("cards"), "sort", false)) {
            Object postId = card.get("postid");
            if (call.store().first("videos", "id", postId) != null) {
                boolean served = !call.store().find("cards_served",
                        owner(call).and(r -> Store.same(r.get("postid"), postId))).isEmpty();
                (served ? given : fresh).add(card);
            }
        }
        if (fresh.size() < want) {
            // every card was given: a new round starts after the ones not given yet
            call.store().remove("cards_served", owner(call));
            fresh.addAll(given);
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : Store.page(fresh, 1, want)) {
            String postId = Store.str(card, "postid", "");
            JSONObject video = video(call.store().first("videos", "id", postId));
            video.put("is_like", liked(call, postId) ? "1" : "0");
            out.add(video);
            JSONObject served = ownerRecord(call);
            served.put("postid", postId);
            call.store().insert("cards_served", null, served);
        }
        return Reply.ok(out);
    }

    // ------------------------------------------------------------------ open screen

    /**
     * OpenScreenUtil.fetchConfig: POST, no parameters. data = {is_open, title, cover, option_type,
     * option_link, start_time, end_time}: the open record whose window is current or, failing
     * that, the next one to come; when none, is_open 0. The app checks the window itself.
     */
    static Reply openScreen(Call call) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject chosen = null;
        for (JSONObject item : Store.sortByNumber(call.store().where("openscreen", "is_open", "1"), "start_time", false)) {
            boolean current = seconds(item, "start_time") <= now && now <= seconds(item, "end_time");
            boolean upcoming = seconds(item, "start_time") > now;
            if (current || (upcoming && chosen == null)) {
                chosen = item; // the latest-started current one, else the first to come
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("is_open", chosen == null ? 0 : 1);
        data.put("title", Store.str(chosen, "title", ""));
        data.put("cover", Store.str(chosen, "cover", ""));
        data.put("option_type", (int) Store.num(chosen, "option_type", 0));
        data.put("option_link", Store.str(chosen, "option_link", ""));
        data.put("start_time", chosen == null ? 0 : seconds(chosen, "start_time"));
        data.put("end_time", chosen == null ? 0 : seconds(chosen, "end_time"));
        return Reply.ok(data);
    }

    /** A time field read as epoch seconds (13-digit milliseconds are cut to seconds). */
    private static long seconds(JSONObject record, String field) {
        long value = Store.num(record, field, 0);
        return value > 99999999999L ? value / 1000 : value;
    }

    // ------------------------------------------------------------------ stats, error log, danmaku

    /**
     * PostStatsUtil / ErrorLogUtil: POST data = [{postid, play_time | play_duration | like_time |
     * share_time | share_type | ..., from_type}] or postid / play_time alone. Each entry is kept in
     * {@code stats} ({@code errorlogs} for magicbase_log_error) with the route and the caller;
     * a video view counts in count_view, a share in count_share.
     */
    static Reply stats(Call call) {
        JSONArray items = call.has("data") ? jsonArray(call, "data") : new JSONArray();
        if (items.isEmpty()) {
            JSONObject item = new JSONObject(true);
            item.putAll(call.params());
            items.add(item);
        }
        boolean errors = call.route().equals("magicbase_log_error");
        for (int i = 0; i < items.size(); i++) {
            JSONObject record = ownerRecordOrAnonymous(call);
            record.put("route", call.route());
            record.put("time", System.currentTimeMillis() / 1000);
            record.putAll(items.getJSONObject(i));
            call.store().insert(errors ? "errorlogs" : "stats", null, record);
            JSONObject video = call.store().first("videos", "id", record.get("postid"));
            String counter = call.route().equals("magicbase_stats_video_view") ? "count_view"
                    : call.route().equals("magicbase_stats_share") ? "count_share" : null;
            if (video != null && counter != null) {
                video.put(counter, String.valueOf(Store.num(video, counter, 0) + 1));
            }
        }
        return Reply.ok(obj("saved", items.size()));
    }

    /**
     * DanmakuUtil.sendDanmaku: POST postid, play_time, barrage_content, barrage_color,
     * barrage_type, barrage_font_size. data = the kept record (id, uid, addtime added).
     */
    static Reply addDanmaku(Call call) {
        requireVideo(call, call.requireParam("postid"));
        call.requireParam("barrage_content");
        JSONObject record = new JSONObject(true);
        for (String field : new String[]{"postid", "play_time", "barrage_content", "barrage_color",
                "barrage_type", "barrage_font_size"}) {
            record.put(field, call.paramOr("", field));
        }
        JSONObject user = call.user();
        record.put("uid", user == null ? "" : user.getString(Users.ID));
        record.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        return Reply.ok(call.store().insert("danmaku", "id", record));
    }

    // ------------------------------------------------------------------ chat, activity

    /** UserUtil.fetchUser: POST userid (else the caller); gives the user a chat id if it has none. data = {profile}. */
    static Reply chatRegister(Call call) {
        String uid = call.paramOr(null, "userid", "uid");
        JSONObject user = uid == null ? call.requireUser() : Users.byId(call.store(), uid);
        if (user != null && Store.isBlank(user.get("huanxin_uid"))) {
            user.put("huanxin_uid", "mb" + user.getString(Users.ID));
        }
        return MagicBaseRoutes.userInfo(call);
    }

    /** UserUtil.checkBlockStatus: POST userid. data = {activated: "1" chat allowed, "0" blocked (user field chat_blocked = 1)}. */
    static Reply chatCheckBlock(Call call) {
        JSONObject user = Users.byId(call.store(), call.requireParam("userid"));
        if (user == null) {
            return Reply.fail(Reply.NOT_FOUND, "user_not_found", "用户不存在");
        }
        return Reply.ok(obj("activated", Store.same(user.get("chat_blocked"), "1") ? "0" : "1"));
    }

    /** WebSchemeRouter.buildActivityUrl: GET ?id= in a web view; an HTML page of the {@code activities} record. */
    static Reply activity(Call call) {
        JSONObject page = call.store().first("activities", "id", call.requireParam("id"));
        if (page == null) {
            return new Reply(404, "text/html; charset=utf-8",
                    "<html><body><p>活动不存在</p></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return Reply.text("<html><head><meta charset=\"utf-8\"><title>" + Store.str(page, "title", "")
                + "</title></head><body><h1>" + Store.str(page, "title", "") + "</h1>"
                + Store.str(page, "content", "") + "</body></html>", "text/html; charset=utf-8");
    }

    // ------------------------------------------------------------------ helpers

    /** Records of the caller: its user's uid, else its Device-Id (device records have no uid). */
    static Predicate<JSONObject> owner(Call call) {
        JSONObject user = call.user();
        String device = call.header("Device-Id");
        if (user == null && Store.isBlank(device)) {
            throw new Reply.Stop(Reply.fail(Reply.NOT_LOGGED_IN, "need_login", "请先登录"));
        }
        return ownedBy(user, device);
    }

    /** Records of that user, else (no user) of that device; a blank device owns nothing. */
    static Predicate<JSONObject> ownedBy(JSONObject user, String device) {
        if (user != null) {
            Object uid = user.get(Users.ID);
            return r -> Store.same(r.get("uid"), uid);
        }
        return r -> Store.isBlank(r.get("uid")) && !Store.isBlank(device) && Store.same(r.get("device"), device);
    }

    /** A new record owned by the caller ({@code uid} or {@code device}), as {@link #owner} matches. */
    private static JSONObject ownerRecord(Call call) {
        owner(call);
        return ownerRecordOrAnonymous(call);
    }

    private static JSONObject ownerRecordOrAnonymous(Call call) {
        return ownedRecord(call, call.user());
    }

    /** A new record of that user, else of the call's Device-Id, as {@link #ownedBy} matches it. */
    static JSONObject ownedRecord(Call call, JSONObject user) {
        JSONObject record = new JSONObject(true);
        if (user != null) {
            record.put("uid", user.getString(Users.ID));
        } else {
            record.put("device", call.header("Device-Id") == null ? "" : call.header("Device-Id"));
        }
        return record;
    }

    private static String uidOrEmpty(Call call) {
        JSONObject user = call.user();
        return user == null ? "" : user.getString(Users.ID);
    }

    /** A parameter holding a JSON array of objects, else BAD_REQUEST. */
    private static JSONArray jsonArray(Call call, String name) {
        try {
            Object parsed = JSON.parse(call.requireParam(name));
            if (parsed instanceof JSONArray) {
                return (JSONArray) parsed;
            }
        } catch (RuntimeException ignore) {
            // answered below
        }
        throw new Reply.Stop(Reply.fail(Reply.BAD_REQUEST, "bad_" + name, "参数 " + name + " 不是 JSON 数组"));
    }

    /** The records after the one whose field equals lastId; blank or "0" = from the start, unknown = none. */
    private static List<JSONObject> after(List<JSONObject> records, String field, String lastId) {
        if (Store.isBlank(lastId) || "0".equals(lastId.trim())) {
            return records;
        }
        for (int i = 0; i < records.size(); i++) {
            if (Store.same(records.get(i).get(field), lastId.trim())) {
                return records.subList(i + 1, records.size());
            }
        }
        return new ArrayList<>();
    }

    private static List<JSONObject> page(List<JSONObject> records) {
        return Store.page(records, 1, PAGE_SIZE);
    }

    private static List<JSONObject> sortDesc(List<JSONObject> records, String timeField) {
        return Store.sortByNumber(records, timeField, true);
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject data = new JSONObject(true);
        data.put(key, value);
        return data;
    }
}
