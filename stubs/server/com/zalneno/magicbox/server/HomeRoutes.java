// Part of the stand-in for the app's HTTP backend (see BackendServer): the routes of the home,
// discover, search and message-centre screens that magicbaselib's stores do not call (search,
// received replies and praises, their unread counts, and the image proxy the home cards fall back
// to).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Routes of the app's own ApiUrls (utils/ApiRequests) and ImageUrlBuilder.proxyUrl, in the newer
 * half's envelope.
 *
 * <p>Collections:
 * <ul>
 * <li>{@code hotwords}: {@code id, kw, sort, clicks} (search_addhotwordclicktimes counts clicks).</li>
 * <li>{@code videos} and {@code finds} (see MagicBaseStoreRoutes) are what search_data searches:
 * videos by title, intro, series tag or category name, then the finds of content type "1" (web
 * pages) by title.</li>
 * <li>{@code comments} and {@code comment_approves} (see CommentRoutes) are what the notices are
 * made of: a reply notice is a comment whose {@code referid} names a comment of the caller, a
 * praise notice a {@code comment_approves} row on a comment of the caller, each by someone
 * else.</li>
 * <li>{@code notices_read}: {@code uid, kind} ("reply" or "praise"), {@code key} (the reply's
 * commentid, or the praise's uid:commentid), written when the caller lists them.</li>
 * <li>{@code sources}: {@code id, pname, pimg, link}, the web pages comments of content type "1"
 * are about.</li>
 * </ul>
 */
public final class HomeRoutes {

    /** Notices a page. */
    public static final int NOTICE_PAGE_SIZE = 10;

    private static final String REPLY = "reply";
    private static final String PRAISE = "praise";

    private HomeRoutes() {
    }

    public static void register(BackendServer server) {
        server.route("search_hot_word", HomeRoutes::hotWords);
        server.route("search_addhotwordclicktimes", HomeRoutes::hotWordClicked);
        server.route("search_data", HomeRoutes::search);
        server.route("comment_getNotice", HomeRoutes::notices);
        server.route("comment_getunreadnotice_num", HomeRoutes::unreadCounts);
        server.route("tool_getimage", HomeRoutes::image);
    }

    // ------------------------------------------------------------------ search

    /** SearchFragment.requestHotwords: GET. data = [{id, kw}] by sort. */
    static Reply hotWords(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject word : Store.sortByNumber(call.store().list("hotwords"), "sort", false)) {
            JSONObject item = new JSONObject(true);
            item.put("id", Store.str(word, "id", ""));
            item.put("kw", Store.str(word, "kw", ""));
            out.add(item);
        }
        return Reply.ok(out);
    }

    /** SearchFragment.onLabelClick: POST id; the hot word's clicks go up by one. data = {clicks}. */
    static Reply hotWordClicked(Call call) {
        JSONObject word = call.store().first("hotwords", "id", call.requireParam("id"));
        if (word == null) {
            return Reply.fail(Reply.NOT_FOUND, "hotword_not_found", "热词不存在");
        }
        word.put("clicks", String.valueOf(Store.num(word, "clicks", 0) + 1));
        JSONObject data = new JSONObject(true);
        data.put("clicks", word.getString("clicks"));
        return Reply.ok(data);
    }

    /**
     * SearchFragment.requestSearch: GET kw, [mark] (where the page starts, as the last answer
     * gave it), limit. data = {count (all matches), mark (the next page's, "" after the last),
     * data_list:[{content_type, id, orderid, find_id, title, link, cover} + video fields for
     * content type "0"]}.
     */
    static Reply search(Call call) {
        String kw = call.paramOr("", "kw").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> matches = new ArrayList<>();
        if (!kw.isEmpty()) {
            for (JSONObject video : Store.sortByNumber(call.store().list("videos"), "addtime", true)) {
                if (videoMatches(video, kw)) {
                    JSONObject item = MagicBaseStoreRoutes.video(video);
                    item.put("content_type", "0");
                    item.put("find_id", "");
                    item.put("orderid", "0");
                    item.put("link", "");
                    matches.add(item);
                }
            }
            for (JSONObject find : Store.sortByNumber(call.store().where("finds", "content_type", "1"), "find_id", true)) {
                if (Store.str(find, "title", "").toLowerCase(Locale.ROOT).contains(kw)) {
                    JSONObject item = new JSONObject(true);
                    item.put("content_type", "1");
                    item.put("id", Store.str(find, "id", Store.str(find, "find_id", "")));
                    item.put("orderid", Store.str(find, "orderid", "0"));
                    item.put("find_id", Store.str(find, "find_id", ""));
                    item.put("title", Store.str(find, "title", ""));
                    item.put("link", Store.str(find, "link", ""));
                    item.put("cover", Store.str(find, "cover", ""));
                    matches.add(item);
                }
            }
        }
        int limit = Math.max(1, call.intParam("limit", 20));
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(call.paramOr("0", "mark").trim()));
        } catch (NumberFormatException ignore) {
            // an unknown mark starts from the beginning
        }
        int to = Math.min(matches.size(), from + limit);
        JSONObject data = new JSONObject(true);
        data.put("count", String.valueOf(matches.size()));
        data.put("mark", to < matches.size() ? String.valueOf(to) : "");
        data.put("data_list", from < to ? new JSONArray(new ArrayList<Object>(matches.subList(from, to))) : new JSONArray());
        return Reply.ok(data);
    }

    private static boolean videoMatches(JSONObject video, String kw) {
        for (String field : new String[]{"title", "intro", "series_tag", "series_title"}) {
            if (Store.str(video, field, "").toLowerCase(Locale.ROOT).contains(kw)) {
                return true;
            }
        }
        JSONArray cates = video.getJSONArray("cates");
        for (int i = 0; cates != null && i < cates.size(); i++) {
            if (Store.str(cates.getJSONObject(i), "name", "").toLowerCase(Locale.ROOT).contains(kw)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ notices

    /**
     * ApiRequests.getMessageList: POST p (page from 1), type ("0" replies to the caller's
     * comments, "1" praises of them). Newest first. data = {totalCount, posts:[{reply_comment (the
     * caller's comment) + comment (the reply) | approve_comment (the praised comment), from_user
     * {uid, username, avatar}, post, addtime, isread}]}. Listing marks what it lists as read.
     */
    static Reply notices(Call call) {
        JSONObject caller = call.requireUser();
        boolean replies = !"1".equals(call.paramOr("0", "type"));
        List<JSONObject> all = replies ? replyNotices(call, caller) : praiseNotices(call, caller);
        JSONArray posts = new JSONArray();
        for (JSONObject notice : Store.page(all, call.intParam("p", 1), NOTICE_PAGE_SIZE)) {
            String key = (String) notice.remove("_key");
            posts.add(notice);
            if (!"1".equals(notice.getString("isread"))) {
                JSONObject read = new JSONObject(true);
                read.put("uid", caller.get(Users.ID));
                read.put("kind", replies ? REPLY : PRAISE);
                read.put("key", key);
                call.store().insert("notices_read", null, read);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("totalCount", String.valueOf(all.size()));
        data.put("posts", posts);
        return Reply.ok(data);
    }

    /** UnReadService: POST. data = {notice_num (unread replies), praise_num (unread praises)}. */
    static Reply unreadCounts(Call call) {
        JSONObject caller = call.requireUser();
        JSONObject data = new JSONObject(true);
        data.put("notice_num", unread(replyNotices(call, caller)));
        data.put("praise_num", unread(praiseNotices(call, caller)));
        return Reply.ok(data);
    }

    private static int unread(List<JSONObject> notices) {
        int count = 0;
        for (JSONObject notice : notices) {
            if (!"1".equals(notice.getString("isread"))) {
                count++;
            }
        }
        return count;
    }

    private static List<JSONObject> replyNotices(Call call, JSONObject caller) {
        Object uid = caller.get(Users.ID);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject reply : Store.sortByNumber(call.store().list("comments"), "addtime", true)) {
            JSONObject mine = call.store().first("comments", "commentid", reply.get("referid"));
            if (mine == null || !Store.same(mine.get("userid"), uid) || Store.same(reply.get("userid"), uid)) {
                continue;
            }
            String key = Store.str(reply, "commentid", "");
            JSONObject notice = notice(call, caller, REPLY, key, reply.get("userid"), mine, Store.str(reply, "addtime", ""));
            notice.put("reply_comment", comment(call, mine));
            notice.put("comment", comment(call, reply));
            out.add(notice);
        }
        return out;
    }

    private static List<JSONObject> praiseNotices(Call call, JSONObject caller) {
        Object uid = caller.get(Users.ID);
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> approves = call.store().list("comment_approves");
        for (int i = approves.size() - 1; i >= 0; i--) {
            JSONObject approve = approves.get(i);
            JSONObject mine = call.store().first("comments", "commentid", approve.get("commentid"));
            if (mine == null || !Store.same(mine.get("userid"), uid) || Store.same(approve.get("uid"), uid)) {
                continue;
            }
            String key = Store.str(approve, "uid", "") + ":" + Store.str(mine, "commentid", "");
            JSONObject notice = notice(call, caller, PRAISE, key, approve.get("uid"), mine,
                    Store.str(approve, "addtime", Store.str(mine, "addtime", "")));
            notice.put("approve_comment", comment(call, mine));
            out.add(notice);
        }
        return out;
    }

    /** The fields every notice has; {@code _key} names it in notices_read and is not sent. */
    private static JSONObject notice(Call call, JSONObject caller, String kind, String key, Object fromUid,
                                     JSONObject about, String addtime) {
        JSONObject notice = new JSONObject(true);
        notice.put("_key", key);
        notice.put("from_user", brief(Users.byId(call.store(), String.valueOf(fromUid))));
        JSONObject post = post(call, about);
        if (post != null) {
            notice.put("post", post);
        }
        notice.put("addtime", addtime);
        boolean read = !call.store().find("notices_read", r -> Store.same(r.get("uid"), caller.get(Users.ID))
                && Store.same(r.get("kind"), kind) && Store.same(r.get("key"), key)).isEmpty();
        notice.put("isread", read ? "1" : "0");
        return notice;
    }

    private static JSONObject comment(Call call, JSONObject record) {
        JSONObject out = Store.without(record, "userid");
        out.putIfAbsent("content_type", "0");
        out.putIfAbsent("count_approve", "0");
        out.put("user", brief(Users.byId(call.store(), Store.str(record, "userid", ""))));
        return out;
    }

    /** What a comment is about: {title, postid} for a video, the sources record for a web page. */
    private static JSONObject post(Call call, JSONObject comment) {
        if ("1".equals(Store.str(comment, "content_type", "0"))) {
            return call.store().first("sources", "id", comment.get("postid"));
        }
        JSONObject video = call.store().first("videos", "id", comment.get("postid"));
        if (video == null) {
            return null;
        }
        JSONObject post = new JSONObject(true);
        post.put("title", Store.str(video, "title", ""));
        post.put("postid", Store.str(video, "id", ""));
        return post;
    }

    private static JSONObject brief(JSONObject user) {
        JSONObject out = new JSONObject(true);
        for (String field : new String[]{"uid", "username", "avatar"}) {
            out.put(field, Store.str(user, field, ""));
        }
        return out;
    }

    // ------------------------------------------------------------------ images

    /**
     * ImageUrlBuilder.proxyUrl: GET image=<url>. The image the url names among the data folder's
     * files (any host; the path without the image-service suffix that follows an "@"), as it is.
     */
    static Reply image(Call call) throws IOException {
        String path;
        try {
            path = URI.create(call.requireParam("image").trim()).getPath();
        } catch (IllegalArgumentException e) {
            return Reply.httpError(400, "bad image url");
        }
        if (path == null) {
            return Reply.httpError(400, "bad image url");
        }
        int at = path.indexOf('@');
        if (at >= 0) {
            path = path.substring(0, at);
        }
        Path root = call.store().dir();
        Path file = root.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return Reply.httpError(404, "no image " + path);
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
        return new Reply(200, type, Files.readAllBytes(file));
    }
}
