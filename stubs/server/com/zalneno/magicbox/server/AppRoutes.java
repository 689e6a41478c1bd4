// Part of the stand-in for the app's HTTP backend (see BackendServer): the app's own routes that
// no library part answers (the self-update check, the preference page, the channel and app pages).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection {@code app_versions}: the published versions ({@code version} like "1.2.0",
 * {@code url}, {@code size}, {@code description}, {@code force}).
 *
 * <p>The preference page lists {@code categories} (by sort); a choice is the chosen categories'
 * names as JSON array text (what UserInfo2.setPreference parses), kept as the user's
 * {@code cate_preference}, or for a caller without a user in {@code device_preferences}
 * ({@code device}, {@code cate_preference}).
 */
public final class AppRoutes {

    /** The app's version in its Magic-Agent header: "MagicBox 1.0(1) / Android ...". */
    private static final Pattern AGENT_VERSION = Pattern.compile("^\\S+ ([0-9][0-9.]*)\\(");

    private AppRoutes() {
    }

    public static void register(BackendServer server) {
        // UpdateManager.checkUpdate / fetchUpdate: POST, no parameters; the version comes in the
        // Magic-Agent header. data = {update: 1 and the newest version's fields, or update: 0}.
        server.route("update_version", AppRoutes::updateVersion);
        // H5UrlConfig.preferenceSettingUrl in PreferSettingFragment's web view (the settings'
        // 偏好设置 and the first run's preference step), loaded with MagicSession's headers: the
        // page saves the choice here, then calls the bridge handler closeView with
        // {"catesText": choice}, which the fragment hands back under request code 1005.
        server.route("h5_prefer_setting", call -> preferencePage(call, call.user(),
                "save('h5_prefer_setting/save', cates, function() {"
                        + " WebViewJavascriptBridge.callHandler('closeView', JSON.stringify({catesText: cates})); });"));
        // The page's save: POST cates, with the Auth-Key and Device-Id the page was loaded with.
        server.route("h5_prefer_setting/save", call -> {
            savePreference(call, call.user(), call.requireParam("cates"));
            return Reply.ok(null, "保存成功");
        });
        // H5UrlConfig.videoDetailChannelUrl + series id (DiscoveryVideoAdapter's channel, the
        // comment page's channel): the series' videos, each a link WebSchemeRouter opens.
        server.route("h5_videodetail_channel", AppRoutes::channelPage);
        // H5UrlConfig.appRecommendUrl (AboutUsFragment): the stored apps, as the older half's page.
        server.route("h5_app_recommend", OlderHalfRoutes::appsPage);
        // H5UrlConfig.mxingUrl (MXingWebFragment, discover page 4): the stored videos, newest first;
        // a tap hands magicbox://video/<id> to the bridge's openLink, which WebSchemeRouter opens.
        server.route("h5_mxing", call -> OlderHalfRoutes.videoPage("M星",
                Store.sortByNumber(call.store().list("videos"), "addtime", true), video -> "<p><a href=\"magicbox://video/"
                        + html(Store.str(video, "id", "")) + "\" onclick=\"WebViewJavascriptBridge.callHandler('openLink',"
                        + " JSON.stringify({url: this.href})); return false;\">", "</a></p>"));
    }

    /** The series' videos, as index/series gives them, each linking magicbox://video/<id>. */
    static Reply channelPage(Call call) {
        return OlderHalfRoutes.seriesPage(call,
                video -> "<p><a href=\"magicbox://video/" + html(Store.str(video, "id", "")) + "\">", "</a></p>");
    }

    /**
     * The caller's chosen categories as JSON array text ("" when none): the user's, else those
     * kept for its Device-Id.
     */
    static String preference(Call call, JSONObject user) {
        if (user != null) {
            return Store.str(user, "cate_preference", "");
        }
        JSONObject kept = call.store().first("device_preferences", "device", call.header("Device-Id"));
        return Store.str(kept, "cate_preference", "");
    }

    /** Keeps a choice (JSON array text of category names; names of no stored category are dropped). */
    static void savePreference(Call call, JSONObject user, String cates) {
        JSONArray chosen = new JSONArray();
        try {
            for (Object name : JSON.parseArray(cates)) {
                if (call.store().first("categories", "name", name) != null && !chosen.contains(name)) {
                    chosen.add(name);
                }
            }
        } catch (RuntimeException e) {
            throw new Reply.Stop(Reply.fail(Reply.BAD_REQUEST, "bad_cates", "参数 cates 不是 JSON 数组"));
        }
        if (user != null) {
            user.put("cate_preference", chosen.toJSONString());
            return;
        }
        String device = call.header("Device-Id");
        if (Store.isBlank(device)) {
            throw new Reply.Stop(Reply.fail(Reply.NOT_LOGGED_IN, "need_login", "请先登录"));
        }
        call.store().remove("device_preferences", r -> Store.same(r.get("device"), device));
        JSONObject kept = new JSONObject(true);
        kept.put("device", device);
        kept.put("cate_preference", chosen.toJSONString());
        call.store().insert("device_preferences", null, kept);
    }

    /**
     * A plain page of the stored categories, the caller's choice ticked, and a 完成 button that
     * runs {@code onChoose} with {@code cates} (the ticked names as JSON array text). The page's
     * {@code save(url, cates, then)} posts the choice with the headers the page was loaded with.
     */
    static Reply preferencePage(Call call, JSONObject user, String onChoose) {
        JSONArray ticked;
        try {
            ticked = JSON.parseArray(preference(call, user));
        } catch (RuntimeException e) {
            ticked = null;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>偏好设置</title></head>"
                + "<body><p>选择你喜欢的分类</p>");
        for (JSONObject category : Store.sortByNumber(call.store().list("categories"), "sort", false)) {
            String name = Store.str(category, "name", "");
            page.append("<p><label><input type=\"checkbox\" name=\"cate\" value=\"").append(html(name))
                    .append(ticked != null && ticked.contains(name) ? "\" checked>" : "\">")
                    .append(html(name)).append("</label></p>");
        }
        JSONObject headers = new JSONObject(true);
        for (String name : new String[]{Users.AUTH_KEY_HEADER, "Device-Id", "Uniqid"}) {
            if (call.header(name) != null) {
                headers.put(name, call.header(name));
            }
        }
        page.append("<button id=\"done\" onclick=\"choose()\">完成</button><script>"
                + "var headers = ").append(script(headers)).append(";"
                + "function save(url, cates, then) {"
                + " var xhr = new XMLHttpRequest(); xhr.open('POST', url);"
                + " xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
                + " for (var name in headers) { xhr.setRequestHeader(name, headers[name]); }"
                + " xhr.onload = then; xhr.send('cates=' + encodeURIComponent(cates)); }"
                + "function choose() { var cates = [], boxes = document.getElementsByName('cate');"
                + " for (var i = 0; i < boxes.length; i++) { if (boxes[i].checked) { cates.push(boxes[i].value); } }"
                + " cates = JSON.stringify(cates); ").append(onChoose).append(" }"
                + "</script></body></html>");
        return Reply.text(page.toString(), "text/html; charset=utf-8");
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A value as a script literal that cannot end the script element. */
    static String script(Object value) {
        return BackendServer.toJson(value).replace("<", "\\u003c");
    }

    static Reply updateVersion(Call call) {
        String installed = "";
        String agent = call.header("Magic-Agent");
        if (agent != null) {
            Matcher matcher = AGENT_VERSION.matcher(agent);
            if (matcher.find()) {
                installed = matcher.group(1);
            }
        }
        JSONObject newest = null;
        for (JSONObject version : call.store().list("app_versions")) {
            if (newest == null || compare(Store.str(version, "version", ""), Store.str(newest, "version", "")) > 0) {
                newest = version;
            }
        }
        JSONObject data = new JSONObject(true);
        if (newest == null || compare(Store.str(newest, "version", ""), installed) <= 0) {
            data.put("update", 0);
            return Reply.ok(data);
        }
        data.put("update", 1);
        data.put("version", Store.str(newest, "version", ""));
        data.put("url", Store.str(newest, "url", ""));
        data.put("size", Store.num(newest, "size", 0));
        data.put("description", Store.str(newest, "description", ""));
        data.put("force", Store.same(newest.get("force"), "1") ? 1 : 0);
        return Reply.ok(data);
    }

    /** Compares dotted versions number by number: "1.10" is newer than "1.9". */
    static int compare(String a, String b) {
        String[] left = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] right = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parse(left[i]) : 0;
            long r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
