// Part of the stand-in for the app's HTTP backend (see BackendServer): users and auth keys.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * The {@code users} collection and the auth keys of logged-in users.
 *
 * <p>A user record carries the profile fields the app reads ({@code uid}, {@code username},
 * {@code avatar}, {@code gender}, {@code birthday}, {@code description}, {@code provinceid},
 * {@code cityid}, {@code huanxin_uid}, {@code cate_preference}, {@code is_live}, {@code is_admin},
 * ...) and private fields that are never sent back in a profile: {@code auth_key} (the key of its
 * session; a test may seed it to start logged in), {@code platform} + {@code openid} (the
 * third-party account it logs in with), {@code access_token} and {@code uniqid}.
 *
 * <p>The app sends the key in the {@code Auth-Key} request header and learns a new one from the
 * {@code Set-AuthKey} response header (magicbaselib HttpRequest / MagicSession); an empty
 * {@code Set-AuthKey} withdraws the key it sent.
 */
public final class Users {

    public static final String COLLECTION = "users";
    public static final String ID = "uid";

    public static final String AUTH_KEY_HEADER = "Auth-Key";
    public static final String SET_AUTH_KEY_HEADER = "Set-AuthKey";

    private static final String[] PRIVATE_FIELDS = {
            "auth_key", "platform", "openid", "access_token", "uniqid", "password"
    };

    /** Profile fields the app reads, with the value a new user starts with. */
    private static final Object[][] PROFILE_DEFAULTS = {
            {"uid", ""}, {"username", ""}, {"avatar", ""}, {"gender", "0"}, {"birthday", ""},
            {"description", ""}, {"provinceid", ""}, {"cityid", ""}, {"areaid", ""},
            {"huanxin_uid", ""}, {"cate_preference", ""}, {"identity", "0"},
            {"is_live", 0}, {"is_admin", 0},
    };

    private Users() {
    }

    /** The user holding this auth key, or null (also for a null or empty key). */
    public static JSONObject byAuthKey(Store store, String authKey) {
        if (authKey == null || authKey.isEmpty()) {
            return null;
        }
        return store.first(COLLECTION, "auth_key", authKey);
    }

    public static JSONObject byId(Store store, String uid) {
        return uid == null ? null : store.first(COLLECTION, ID, uid);
    }

    /** The user's public profile: every field but the private ones, with defaults filled in. */
    public static JSONObject profile(JSONObject user) {
        JSONObject profile = new JSONObject(true);
        for (Object[] field : PROFILE_DEFAULTS) {
            profile.put((String) field[0], field[1]);
        }
        profile.putAll(Store.without(user, PRIVATE_FIELDS));
        return profile;
    }

    /** Returns the user's auth key, giving it a new one first when it has none. */
    public static String issueAuthKey(JSONObject user) {
        String key = Store.str(user, "auth_key", "");
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString().replace("-", "");
            user.put("auth_key", key);
        }
        return key;
    }

    /**
     * Finds the user with this {@code field} = {@code value} (and, when {@code platform} is not
     * null, that platform), or creates one with the next uid, a name made from the platform and
     * uid, and a chat id.
     */
    public static JSONObject findOrCreate(Store store, String platform, String field, String value) {
        for (JSONObject user : store.where(COLLECTION, field, value)) {
            if (platform == null || Store.same(user.get("platform"), platform)) {
                return user;
            }
        }
        JSONObject user = new JSONObject(true);
        String uid = String.valueOf(store.nextId(COLLECTION, ID));
        for (Object[] profileField : PROFILE_DEFAULTS) {
            user.put((String) profileField[0], profileField[1]);
        }
        user.put(ID, uid);
        user.put("username", (platform == null ? "user" : platform) + "_" + uid);
        user.put("huanxin_uid", "mb" + uid);
        if (platform != null) {
            user.put("platform", platform);
        }
        user.put(field, value);
        user.put("created", System.currentTimeMillis() / 1000);
        return store.insert(COLLECTION, ID, user);
    }

    /** The envelope data the login-like routes answer: the key and the profile. */
    public static JSONObject loginData(JSONObject user, String authKey) {
        JSONObject data = new JSONObject(true);
        data.put("auth_key", authKey);
        data.put("profile", profile(user));
        return data;
    }
}
