// Part of the stand-in for the app's HTTP backend (see BackendServer): the routes of the older
// half (com.zalneno.magicbox) under its fixed host magicapi.example (LZX_Constant.Base_API =
// http://magicapi.example/magicapi) and the other hosts it names (the year summary's, the legacy
// catalogue's, the push poll's): options, the magic box, the hot feed, its pages, the profile and
// the statistics posts, answered in the shapes its parsers (JsonToObject, JsonUtils,
// MagicBoxApplication, OpenScreenView, InfoPush) and its web views read.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Collections read: {@code options}, {@code emotions} ({@code txt}, {@code url}, {@code is_show},
 * {@code uptime}), {@code videos}, {@code users} ({@code activated}: "0" for a banned user,
 * default "1"), {@code openscreen}, {@code finds} (the hot feed, as MagicBaseStoreRoutes keeps
 * it), {@code categories}, {@code favorites}, {@code comments}, {@code apps} ({@code id, name,
 * img, link, descrip}: the recommended apps page), {@code notifications} ({@code ntitle, ncontent,
 * nlink, type} "0" update / "1" notice, {@code date}). Written: {@code molihe_served} (what each
 * caller was handed from the box), {@code stats} and {@code errorlogs} (the log posts, with
 * {@code route}, {@code time} and the caller; a device's watch records move to an account at
 * sign-in), {@code user_reports}, users' profile fields and
 * {@code cate_preference} (see AppRoutes). The older half reads a video as a "post" (see
 * {@link #post}).
 *
 * <p>The caller is the user of its Auth-Key (HttpConnection sends it once logged in), else the
 * user its uniqid names (the older half's web views send a Uniqid header, the account's openid),
 * else its Device-Id.
 */
public final class OlderHalfRoutes {

    private static final String BASE = "magicapi.example/magicapi/";
    /** The log post that tells of a film played, shared or deleted from the box. */
    private static final String MOLIHE_LOG = BASE + "log/moliheData";
    /** Hot-feed items a page (FragmentHot assumes ten). */
    private static final int HOT_PAGE_SIZE = 10;
    /** How many posts the magic box holds (the app shows three cards). */
    private static final int MOLIHE_SIZE = 3;

    private OlderHalfRoutes() {
    }

    public static void register(BackendServer server) {
        // HttpCenter.getHuanxinOption (key=service_option, option_key) and HttpCenter.getEmotion
        // (key=emotion), both LZX_Constant.API_GET_OPTION / API_EMOTION.
        server.route(BASE + "option/get", OlderHalfRoutes::option);
        // HttpCenter.getOneMolihe (id): MagicBoxApplication.getJason, JsonToObject.getMoliheMovie.
        server.route(BASE + "index/getOneVideo", call -> oneVideo(call, "id"));
        // HttpCenter.getArticle (testid): the pushed film, stored raw as the "Article" setting.
        server.route(BASE + "index/moliheByPost", call -> oneVideo(call, "testid"));
        // HttpCenter.getMolihe (cs, rand): the magic box's posts, handed out in turn.
        server.route(BASE + "index/molihe", OlderHalfRoutes::molihe);
        // FragmentHot.getDataFromServer posts json=1, p to Base_API/find (JsonUtils.parseHotItem);
        // its page address LZX_Constant.API_HOT_URL (find/hot) answers the same.
        server.route(BASE + "find", OlderHalfRoutes::hot);
        server.route(BASE + "find/hot", OlderHalfRoutes::hot);
        // ActivitySerial's web view: index/series?id=<seriesid>, a page of the series' films.
        server.route(BASE + "index/series", OlderHalfRoutes::seriesPage);
        // HttpCenter.getHomeYearIconStatus (HomeFragment): status 1 shows the summary icon.
        server.route(BASE + "index/checkSummary", call -> Reply.json(status(summary(call).isEmpty() ? 0 : 1)));
        // YearSummaryActivity's web view, under the host it names.
        server.route("service.test.magicbox.example/magicapi/index/summary2014", OlderHalfRoutes::summaryPage);
        // The preference page: UC_Prefer_SettingActivity (?uniqid=) saves from the page itself
        // (a request to saveCate, which its onLoadResource counts); Login_Prefer_SettingActivity
        // (?guide=1) hands the choice, or "pass" for none, to window.webview.jsAnd, then posts
        // it to saveCate (HttpCenter.postUserCate, JsonCheckSuccess).
        server.route(BASE + "user/cate", call -> AppRoutes.preferencePage(call, caller(call),
                "1".equals(call.param("guide")) ? "window.webview.jsAnd(cates == '[]' ? 'pass' : cates);"
                        : "save('saveCate', cates, function() { document.body.innerHTML = '<p>已保存</p>'; });"));
        server.route(BASE + "user/saveCate", call -> {
            AppRoutes.savePreference(call, caller(call), call.requireParam("cates"));
            return Reply.json(status(0));
        });
        // MagicHttpCenter.updateUserInfo (ActivityEditUserInfo reads only that an answer came).
        server.route(BASE + "user/updateUserInfo", OlderHalfRoutes::updateUserInfo);
        // MagicHttpCenter.reportUser (ChatOtherReportActivity): userid, report_userid,
        // report_type, report_reason.
        server.route(BASE + "user/report", OlderHalfRoutes::report);
        // The statistics posts of HttpCenter and RealstatusUtil, each kept as rows.
        for (String log : new String[]{"moliheData", "findData", "findView", "videoView", "share",
                "error", "php"}) {
            server.route(BASE + "log/" + log, OlderHalfRoutes::log);
        }
        // HttpCenter.postclearerrorlog: ids (comma list) of the caller's error rows to drop.
        server.route(BASE + "log/clearError", call -> {
            List<String> ids = Arrays.asList(call.paramOr("", "ids").split(","));
            call.store().remove("errorlogs", mine(call).and(r -> ids.contains(Store.str(r, "id", ""))));
            return Reply.json(status(0));
        });
        // WebAppActivity (UC_SettingActivity's recommended apps): the catalogue's app page.
        server.route("api.videosite.example/app/recommend.php", OlderHalfRoutes::appsPage);
        // The legacy catalogue's box (DataCenter.getMolihe, keys = post ids; jsonOfMolihe).
        server.route("portal.videosite.example/index.php", OlderHalfRoutes::moliheByKeys);
        // PushService's poll (DataCenter.getPush, uid; InfoPush reads the first entry).
        server.route("push.example/notification.php", OlderHalfRoutes::notifications);
        // HttpCenter.getOpenScreen: OpenScreenView.jsonToItemOpenScreen reads "data".
        server.route(BASE + "index/openScreen", OlderHalfRoutes::openScreen);
        // MagicHttpCenter.getUserInfo (uid): JsonUtils.parseInfoDorronoUser.
        server.route(BASE + "user/getUserInfoAll", OlderHalfRoutes::userInfo);
        // MagicHttpCenter.isBanUser (uid): MagicBoxApplication.parseIsban reads "activated".
        server.route(BASE + "user/isBan", OlderHalfRoutes::isBan);
        // HttpCenter.postCombineHistroy (plat_id = the account's openid, identity = the device):
        // LeadLoginActivity's merge at sign-in; JsonToCombineHistroy reads status.
        server.route(BASE + "user/combineHistory", OlderHalfRoutes::combineHistory);
        // The legacy catalogue's post (DataCenter.getPostInfo, id): JsonToSinglePost reads "post".
        server.route("api.videosite.example/post/info.php", call -> {
            JSONObject video = call.store().first("videos", "id", call.requireParam("id"));
            JSONObject body = new JSONObject(true);
            body.put("post", video == null ? null : post(video));
            return Reply.json(body);
        });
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

    static Reply oneVideo(Call call, String idParam) {
        JSONObject video = call.store().first("videos", "id", call.requireParam(idParam));
        if (video == null) {
            return Reply.json(status(-1));
        }
        JSONObject body = status(0);
        JSONArray posts = new JSONArray();
        posts.add(post(video));
        body.put("posts", posts);
        return Reply.json(body);
    }

    /**
     * The next {@link #MOLIHE_SIZE} videos, newest first, that the caller was not handed yet
     * ({@code molihe_served}) and did not delete from its box (a {@code log/moliheData} row of its
     * own with a {@code delete_time}); once fewer are left, a new round starts after them. The
     * request says nothing else about the caller's films ({@code cs} picks no films).
     */
    static Reply molihe(Call call) {
        Predicate<JSONObject> mine = mine(call);
        List<JSONObject> fresh = new ArrayList<>();
        List<JSONObject> given = new ArrayList<>();
        for (JSONObject video : Store.sortByNumber(call.store().list("videos"), "addtime", true)) {
            Object id = video.get("id");
            boolean deleted = !call.store().find("stats", mine.and(r -> Store.same(r.get("route"), MOLIHE_LOG)
                    && Store.same(r.get("id"), id) && !Store.isBlank(r.get("delete_time")))).isEmpty();
            if (!deleted) {
                boolean served = !call.store().find("molihe_served",
                        mine.and(r -> Store.same(r.get("postid"), id))).isEmpty();
                (served ? given : fresh).add(video);
            }
        }
        if (fresh.size() < MOLIHE_SIZE) {
            call.store().remove("molihe_served", mine);
            fresh.addAll(given);
        }
        JSONArray posts = new JSONArray();
        for (JSONObject video : Store.page(fresh, 1, MOLIHE_SIZE)) {
            posts.add(post(video));
            JSONObject served = mineRecord(call);
            served.put("postid", video.get("id"));
            call.store().insert("molihe_served", null, served);
        }
        JSONObject body = status("0");
        body.put("posts", posts);
        return Reply.json(body);
    }

    /** data = page p of the hot feed ({@code finds}, newest first): posts and web pages. */
    static Reply hot(Call call) {
        JSONArray data = new JSONArray();
        List<JSONObject> finds = Store.sortByNumber(call.store().list("finds"), "find_id", true);
        for (JSONObject find : Store.page(finds, call.intParam("p", 1), HOT_PAGE_SIZE)) {
            JSONObject item;
            if ("0".equals(Store.str(find, "content_type", "0"))) {
                JSONObject video = call.store().first("videos", "id", find.get("postid"));
                if (video == null) {
                    continue;
                }
                item = post(video);
            } else {
                item = new JSONObject(true);
                item.put("id", Store.str(find, "id", Store.str(find, "find_id", "")));
                item.put("title", Store.str(find, "title", ""));
                item.put("link", Store.str(find, "link", ""));
                item.put("pimg", Store.str(find, "cover", ""));
            }
            item.put("content_type", Store.str(find, "content_type", "0"));
            data.add(item);
        }
        JSONObject body = status(0);
        body.put("data", data);
        return Reply.json(body);
    }

    /** The series' films, oldest first; a tap hands [link, id, title] to window.webview.jsAnd. */
    static Reply seriesPage(Call call) {
        return seriesPage(call, video -> {
            JSONArray tap = new JSONArray();
            tap.add(Store.str(video, "source_link", ""));
            tap.add(Store.str(video, "id", ""));
            tap.add(Store.str(video, "title", ""));
            return "<p onclick=\"window.webview.jsAnd(" + AppRoutes.html(AppRoutes.script(tap)) + ")\">";
        }, "</p>");
    }

    /**
     * The films of the series {@code id} under its title, oldest first, each its cover and title
     * between open(film) and close.
     */
    static Reply seriesPage(Call call, Function<JSONObject, String> open, String close) {
        List<JSONObject> videos = Store.sortByNumber(call.store().where("videos", "seriesid",
                call.requireParam("id")), "addtime", false);
        return videoPage(videos.isEmpty() ? "" : Store.str(videos.get(0), "series_title", ""), videos, open, close);
    }

    /** A page of the films under the title, each its cover and title between open(film) and close. */
    static Reply videoPage(String title, List<JSONObject> videos, Function<JSONObject, String> open, String close) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(AppRoutes.html(title)).append("</title></head><body><h1>").append(AppRoutes.html(title))
                .append("</h1>");
        for (JSONObject video : videos) {
            page.append(open.apply(video)).append("<img src=\"").append(AppRoutes.html(Store.str(video, "cover", "")))
                    .append("\" width=\"160\">").append(AppRoutes.html(Store.str(video, "title", ""))).append(close);
        }
        return Reply.text(page.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    /** A watch record: a {@code stats} row of a film played (play_time or play_duration). */
    static boolean watched(JSONObject row) {
        return row.containsKey("play_time") || row.containsKey("play_duration");
    }

    /** The videos the caller played (a log row with play_time or play_duration) or liked, newest first. */
    private static List<JSONObject> summary(Call call) {
        Predicate<JSONObject> mine = mine(call);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject video : Store.sortByNumber(call.store().list("videos"), "addtime", true)) {
            Object id = video.get("id");
            if (!call.store().find("favorites", mine.and(r -> Store.same(r.get("postid"), id))).isEmpty()
                    || !call.store().find("stats", mine.and(r -> Store.same(r.get("id"), id)
                    && (r.containsKey("play_time") || r.containsKey("play_duration")))).isEmpty()) {
                out.add(video);
            }
        }
        return out;
    }

    /**
     * The caller's year: how many films it played or liked, with the share data the activity reads
     * (img#summery2014-shareImg, src a path under LZX_Constant.MyBaseAPI; div#share-tag).
     */
    static Reply summaryPage(Call call) {
        List<JSONObject> films = summary(call);
        long liked = call.store().find("favorites", mine(call)).size();
        String cover = films.isEmpty() ? "" : Store.str(films.get(0), "cover", "");
        String path = cover.isEmpty() ? "" : URI.create(cover).getPath();
        String text = "这一年我在魔力盒看过、喜欢过 " + films.size() + " 部短片，收藏了 " + liked + " 部";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的2014</title></head><body>"
                + "<h1>我的2014</h1><p>" + AppRoutes.html(text) + "</p>"
                + "<img id=\"summery2014-shareImg\" src=\"" + AppRoutes.html(path) + "\">"
                + "<div id=\"share-tag\" sharetitle=\"我的2014\" sharedefaultdes=\"" + AppRoutes.html(text)
                + "\" shareweibodes=\"" + AppRoutes.html(text) + "\" shareimg=\"" + AppRoutes.html(cover) + "\"></div>"
                + "</body></html>";
        return Reply.text(page, "text/html; charset=utf-8");
    }

    static Reply updateUserInfo(Call call) {
        JSONObject user = call.user();
        if (user == null) {
            JSONObject body = status(-1);
            body.put("msg", "请先登录");
            return Reply.json(body);
        }
        String[][] fields = {{"username", "username"}, {"gender", "gender"}, {"provinceid", "provinceid"},
                {"cityid", "cityid"}, {"area", "areaid"}, {"birthday", "birthday"}, {"description", "description"}};
        for (String[] field : fields) {
            if (call.has(field[0])) {
                user.put(field[1], call.param(field[0]));
            }
        }
        if (!Store.isBlank(call.param("avatar"))) {
            user.put("avatar", call.param("avatar"));
        }
        JSONObject body = status(0);
        body.put("msg", "修改成功");
        body.put("profile", Users.profile(user));
        return Reply.json(body);
    }

    static Reply report(Call call) {
        JSONObject row = new JSONObject(true);
        for (String field : new String[]{"userid", "report_userid", "report_type", "report_reason"}) {
            row.put(field, call.paramOr("", field));
        }
        row.put("time", System.currentTimeMillis() / 1000);
        call.store().insert("user_reports", "id", row);
        return Reply.json(status(0));
    }

    /**
     * data = [{identity, id, ...}] (or the form's own fields, e.g. log or id): one row each in
     * {@code stats} ({@code errorlogs} for log/error), with the route, the time and the caller; a
     * film's count_view grows with log/videoView (which names it as pid), its count_share with
     * log/share.
     */
    static Reply log(Call call) {
        JSONArray items = new JSONArray();
        Object data = null;
        try {
            data = call.has("data") ? JSON.parse(call.param("data")) : null;
        } catch (RuntimeException e) {
            // kept below as the form's fields
        }
        if (data instanceof JSONArray) {
            items = (JSONArray) data;
        } else {
            JSONObject item = new JSONObject(true);
            item.putAll(call.params());
            items.add(item);
        }
        boolean errors = call.route().equals(BASE + "log/error");
        for (int i = 0; i < items.size(); i++) {
            JSONObject row = mineRecord(call);
            row.put("route", call.route());
            row.put("time", System.currentTimeMillis() / 1000);
            row.putAll(items.getJSONObject(i));
            call.store().insert(errors ? "errorlogs" : "stats", errors ? "id" : null, row);
            boolean view = call.route().equals(BASE + "log/videoView");
            JSONObject video = call.store().first("videos", "id", row.get(view ? "pid" : "id"));
            String counter = view ? "count_view" : call.route().equals(BASE + "log/share") ? "count_share" : null;
            if (video != null && counter != null) {
                video.put(counter, String.valueOf(Store.num(video, counter, 0) + 1));
            }
        }
        return Reply.json(status(0));
    }

    /** Gives the device's (identity) watch records to the account whose openid is plat_id. */
    static Reply combineHistory(Call call) {
        JSONObject user = call.store().first(Users.COLLECTION, "openid", call.requireParam("plat_id"));
        if (user == null) {
            return Reply.json(status(-1));
        }
        call.store().update("stats", MagicBaseStoreRoutes.ownedBy(null, call.param("identity"))
                .and(OlderHalfRoutes::watched), row -> {
            row.remove("device");
            row.put("uid", user.getString(Users.ID));
        });
        return Reply.json(status(0));
    }

    /** The apps, by id, each a link with its picture and description. */
    static Reply appsPage(Call call) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>应用推荐</title></head><body>");
        for (JSONObject app : Store.sortByNumber(call.store().list("apps"), "id", false)) {
            page.append("<p><a href=\"").append(AppRoutes.html(Store.str(app, "link", ""))).append("\"><img src=\"")
                    .append(AppRoutes.html(Store.str(app, "img", ""))).append("\" width=\"64\">")
                    .append(AppRoutes.html(Store.str(app, "name", ""))).append("</a> ")
                    .append(AppRoutes.html(Store.str(app, "descrip", ""))).append("</p>");
        }
        return Reply.text(page.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    /** posts = the videos whose ids the keys name, in the keys' order. */
    static Reply moliheByKeys(Call call) {
        JSONArray posts = new JSONArray();
        for (String key : call.paramOr("", "keys").split(",")) {
            JSONObject video = call.store().first("videos", "id", key.trim());
            if (video != null) {
                posts.add(post(video));
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("posts", posts);
        return Reply.json(body);
    }

    /** notification_list = the notifications, newest first. */
    static Reply notifications(Call call) {
        JSONArray list = new JSONArray();
        for (JSONObject notification : Store.sortByNumber(call.store().list("notifications"), "date", true)) {
            list.add(notification);
        }
        JSONObject body = new JSONObject(true);
        body.put("notification_list", list);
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
        // Helper.parseLength reads the length as "M分S秒".
        long seconds = Store.num(video, "duration_int", 0);
        post.put("pviewtime", seconds / 60 + "分" + seconds % 60 + "秒");
        post.put("ptime", Store.str(video, "addtime", ""));
        post.put("count_view", Store.str(video, "count_view", "0"));
        post.put("count_comment", Store.str(video, "count_comment", "0"));
        post.put("count_share", Store.str(video, "count_share", "0"));
        post.put("sharelink", Store.str(video, "sharelink", ""));
        post.put("videolink", Store.str(video, "source_link", ""));
        // ItemCard reads "0" as "no series".
        post.put("seriesid", Store.isBlank(video.get("seriesid")) ? "0" : Store.str(video, "seriesid", ""));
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

    /**
     * The caller's user: the one of its Auth-Key, else the one its uniqid (parameter, else Uniqid
     * header) names as openid or uniqid; null for a device without an account.
     */
    static JSONObject caller(Call call) {
        JSONObject user = call.user();
        String uniqid = call.paramOr(call.header("Uniqid"), "uniqid");
        if (user != null || Store.isBlank(uniqid)) {
            return user;
        }
        for (JSONObject named : call.store().list(Users.COLLECTION)) {
            if (Store.same(named.get("openid"), uniqid) || Store.same(named.get("uniqid"), uniqid)) {
                return named;
            }
        }
        return null;
    }

    /** Records of the caller: its user's uid, else its Device-Id (device records have no uid). */
    static Predicate<JSONObject> mine(Call call) {
        return MagicBaseStoreRoutes.ownedBy(caller(call), call.header("Device-Id"));
    }

    /** A new record of the caller, as {@link #mine} matches it. */
    static JSONObject mineRecord(Call call) {
        return MagicBaseStoreRoutes.ownedRecord(call, caller(call));
    }
}
