// Part of the stand-in for the app's HTTP backend (see BackendServer): magicbaselib's options,
// login and user routes.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Routes of magicbaselib's {@code ApiUrls} (settings keys {@code magicbase_*}), answered in the
 * newer half's envelope. Collections: {@code options} ({@code option_key}, {@code option_value},
 * {@code description}) and {@code users} (see {@link Users}).
 */
public final class MagicBaseRoutes {

    private MagicBaseRoutes() {
    }

    public static void register(BackendServer server) {
        // OptionStore.loadOptions: POST, no parameters; reads data as an array of options.
        server.route("magicbase_option_index", MagicBaseRoutes::optionIndex);
        server.route("magicbase_option_get", MagicBaseRoutes::optionGet);

        // LoginUtil.onThirdPartyLogin: POST access_token, openid; the key comes back in Set-AuthKey
        // and the profile in data.profile (UserUtil.parseUserProfile).
        server.route("magicbase_login_qq", call -> login(call, "qq"));
        server.route("magicbase_login_weibo", call -> login(call, "weibo"));
        server.route("magicbase_login_weixin", call -> login(call, "weixin"));
        // UserUtil.bindUniqueId: POST uniqid of an older install; answers like a login.
        server.route("magicbase_stats_exchange_auth_key", MagicBaseRoutes::exchangeAuthKey);
        // UserUtil.logoutRequest: POST with the Auth-Key; only success is read.
        server.route("magicbase_logout", MagicBaseRoutes::logout);

        // UserUtil.fetchUser / fetchUserFromNetwork: POST userid (absent = the caller).
        server.route("magicbase_user_getinfo", MagicBaseRoutes::userInfo);
        // UserUtil.updateProfile: POST username, gender, provinceid, cityid, areaid, birthday,
        // description and an optional avatar file part.
        server.route("magicbase_user_updateinfo", MagicBaseRoutes::updateInfo);
    }

    static Reply optionIndex(Call call) {
        List<JSONObject> options = new ArrayList<>();
        String only = call.paramOr(null, "option_key", "key");
        for (JSONObject option : call.store().list("options")) {
            if (only == null || Store.same(option.get("option_key"), only)) {
                options.add(option);
            }
        }
        return Reply.ok(options);
    }

    static Reply optionGet(Call call) {
        String key = call.paramOr(null, "option_key", "key");
        if (key == null) {
            return Reply.fail(Reply.BAD_REQUEST, "missing_option_key", "缺少参数 option_key");
        }
        JSONObject option = call.store().first("options", "option_key", key);
        if (option == null) {
            return Reply.fail(Reply.NOT_FOUND, "option_not_found", "没有这个参数: " + key);
        }
        return Reply.ok(option);
    }

    static Reply login(Call call, String platform) {
        String openId = call.param("openid");
        String token = call.param("access_token");
        JSONObject user;
        if (!Store.isBlank(openId)) {
            user = Users.findOrCreate(call.store(), platform, "openid", openId);
        } else if (!Store.isBlank(token)) {
            user = Users.findOrCreate(call.store(), platform, "access_token", token);
        } else {
            return Reply.fail(Reply.BAD_REQUEST, "missing_openid", "缺少参数 openid / access_token");
        }
        if (Store.same(user.get("banned"), "1")) {
            return Reply.fail(Reply.BAD_REQUEST, "user_banned", "该账号已被禁用");
        }
        if (!Store.isBlank(token)) {
            user.put("access_token", token);
        }
        user.put("last_login", System.currentTimeMillis() / 1000);
        String authKey = Users.issueAuthKey(user);
        return Reply.ok(Users.loginData(user, authKey), "登录成功")
                .header(Users.SET_AUTH_KEY_HEADER, authKey);
    }

    static Reply exchangeAuthKey(Call call) {
        String uniqid = call.requireParam("uniqid");
        JSONObject user = Users.findOrCreate(call.store(), null, "uniqid", uniqid);
        String authKey = Users.issueAuthKey(user);
        return Reply.ok(Users.loginData(user, authKey)).header(Users.SET_AUTH_KEY_HEADER, authKey);
    }

    static Reply logout(Call call) {
        JSONObject user = call.user();
        if (user != null) {
            user.remove("auth_key");
        }
        // An empty Set-AuthKey tells MagicSession the key it sent is no longer valid.
        return Reply.ok(null, "已退出").header(Users.SET_AUTH_KEY_HEADER, "");
    }

    static Reply userInfo(Call call) {
        String uid = call.paramOr(null, "userid", "uid");
        JSONObject user = uid == null ? call.requireUser() : Users.byId(call.store(), uid);
        if (user == null) {
            return Reply.fail(Reply.NOT_FOUND, "user_not_found", "用户不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("profile", Users.profile(user));
        return Reply.ok(data);
    }

    static Reply updateInfo(Call call) throws IOException {
        JSONObject user = call.requireUser();
        for (String field : new String[]{"username", "gender", "provinceid", "cityid", "areaid",
                "birthday", "description"}) {
            if (call.has(field)) {
                user.put(field, call.param(field));
            }
        }
        Call.Upload avatar = call.files().get("avatar");
        if (avatar != null) {
            String name = avatar.fileName == null ? "" : avatar.fileName.toLowerCase(Locale.ROOT);
            String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png";
            String path = "uploads/avatar_" + user.getString(Users.ID) + "_"
                    + System.currentTimeMillis() + extension;
            call.server().saveUpload(path, avatar.content);
            user.put("avatar", call.server().fileUrl(path));
        }
        JSONObject data = new JSONObject(true);
        data.put("profile", Users.profile(user));
        return Reply.ok(data, "修改成功");
    }
}
