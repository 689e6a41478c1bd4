/*
 * Keeps the signed-in user and a device identity for the app. The current uid lives in one
 * preference file, the full profile lives as a row in a content-provider table reached through the
 * inherited uri and resolver, and a UserProfile is cached in memory. Network calls send
 * HttpRequests and parse the responses on handlerThread's looper through parseUserProfile, which
 * inserts the profile row with add; saveCurrentUser then makes it current. Reads go through
 * readCurrentUid, which loads the cached user from the table only while it is null. init must run
 * once before getInstance, because it opens the preference files every other method reads or
 * writes.
 */
package com.dorrono.libs.magicbaselib.utils.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpException;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.history.HistoryUtil;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.ExceptionPromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

/**
 * Singleton built by init. As a Callback it maps add, replaceItem and remove onto insert, update
 * and delete against the user table uri, each matching rows on the "uid" column.
 */
public class UserUtil extends BaseContentStore implements Callback {
    /**
     * getUserType and clearUserType use 0, the value of USER_TYPE_NORMAL, as their default.
     */
    public static final int USER_TYPE_NORMAL = 0;
    public static final int USER_TYPE_VIP = 1;
    public static final int USER_TYPE_ADMIN = 2;
    public static final int USER_TYPE_STAFF = 3;
    public static final int USER_TYPE_BANNED = 99;
    public static final int USER_TYPE_GUEST = 100;

    public static final String IMEI_PREF = "imeiPref";
    public static final String USER_TYPE_PREF = "userTypePref";
    /**
     * PREF_FILE_NAME is the file that bindUniqueId reads and clearUniqueIdPrefs wipes; it is
     * separate from the three files opened in init.
     */
    public static final String PREF_FILE_NAME = "MagicBox_v2";

    private static final String LOG_TAG = "UserUtil";
    private static final String CURRENT_UID_PREF = "currentUidPref";
    /**
     * Written only by init, so getInstance returns null until init has run.
     */
    private static UserUtil instance = null;
    private SharedPreferences uidPrefs;
    private SharedPreferences imeiPrefs;
    private SharedPreferences userTypePrefs;
    /**
     * In-memory copy of the current user. saveCurrentUser sets it, readCurrentUid fills it from
     * the table when it is null, and logout clears it. Once set, it is not reloaded when the
     * stored uid changes.
     */
    private UserProfile currentUser;

    private UserUtil() {
        MagicLog.debug(LOG_TAG, "实例化UserUtil单例");
    }

    /**
     * appContext comes from the base store. The null check turns every call after the first into a
     * no-op.
     */
    public static void init() {
        if (instance == null) {
            instance = new UserUtil();
            instance.setUri(DatabaseConstants.USER_TABLE_URI);
            // Each preference file must be opened before logCurrentUser and getImei run below.
            // Both read from them, and logCurrentUser also queries the table through the uri set
            // just above.
            instance.uidPrefs = appContext.getSharedPreferences(CURRENT_UID_PREF, Context.MODE_PRIVATE);
            instance.imeiPrefs = appContext.getSharedPreferences(IMEI_PREF, Context.MODE_PRIVATE);
            instance.userTypePrefs = appContext.getSharedPreferences(USER_TYPE_PREF, Context.MODE_PRIVATE);
            // Besides logging, this fills currentUser from the table through readCurrentUid.
            instance.logCurrentUser();
            // Called for its side effect: on a fresh install it builds an identity and persists it
            // before any row is written.
            instance.getImei();
        }
    }

    /**
     * The log call is not just output: readCurrentUid loads currentUser as a side effect.
     */
    private void logCurrentUser() {
        MagicLog.debug(LOG_TAG, "initCurrentUser: " + readCurrentUid());
    }

    public static synchronized UserUtil getInstance() {
        return instance;
    }

    /**
     * Returns null when no uid is stored or no row matches it. The table is queried only while the
     * cache is empty.
     */
    public UserProfile getCurrentUser() {
        readCurrentUid();
        return currentUser;
    }

    /**
     * 判断用户是否登录
     *
     * @return 是否登录
     */
    public boolean isLoggedIn() {
        // A cached user short-circuits the check. Otherwise getCurrentUser tries to load the user
        // from storage before deciding.
        if (currentUser != null || getCurrentUser() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" when logged out. The second getCurrentUser call hits the cache that isLoggedIn
     * has just filled.
     */
    public String getAuthKey() {
        String authKey = "";
        if (isLoggedIn()) {
            MagicLog.debug("getAuthKey", "getAuthKey: " + currentUser.toString());
            authKey = getCurrentUser() != null ? getCurrentUser().getAuthKey() : "";
        }
        return authKey;
    }

    public String getImeiValue() {
        return getImei();
    }

    /**
     * 获取手机IMEI
     *
     * @return ime码
     */
    public String getImei() {
        // A stored value always wins. Otherwise the TelephonyManager device id is used unless it
        // is empty or a single repeated character. In that case the fallback is the current millis
        // plus three random digits, each 0 to 9: millis 1234567890123 with digits 4, 7, 2 gives
        // "1234567890123472".
        MagicLog.debug("imei", "getImei() start");
        String imei = readImei();
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            MagicLog.info(LOG_TAG, "getImei(): " + imei);
            if (TextUtils.isEmpty(imei) || isRepeatedChars(imei)) {
                MagicLog.info(LOG_TAG, "get2Imei() not correct ");
                imei = System.currentTimeMillis() + "" +
                        (int) (Math.random() * 10) + (int) (Math.random() * 10) +
                        (int) (Math.random() * 10);
                MagicLog.info(LOG_TAG, "getImei() new imei: " + imei);
            }
            // Whichever value was chosen is persisted, so later calls return the same identity
            // without asking the telephony service again.
            saveImei(imei);
        }
        return imei;
    }

    private void saveImei(String imei) {
        // apply writes asynchronously. An immediate readImei still sees the value through the
        // in-memory preference map.
        imeiPrefs.edit().putString("imei", imei).apply();
    }

    private String readImei() {
        String imei = imeiPrefs.getString("imei", "");
        MagicLog.debug(LOG_TAG, "readImei: " + imei);
        return imei;
    }

    /**
     * Returns true for null, empty and one-character strings, and for strings made of a single
     * repeated character. For example, "1111" gives true and "1121" gives false. getImei rejects
     * any device id for which this returns true.
     */
    public boolean isRepeatedChars(String str) {
        if (str != null && str.length() >= 2) {
            int len = str.length();
            char c = str.charAt(0);
            for (int i = 0; i < len; i++) {
                if (str.charAt(i) != c) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public String getAvatar() {
        return isLoggedIn() ? getCurrentUser().getAvatar() : "";
    }

    /**
     * Returns "" when logged out. fetchUserFromNetwork relies on this when it decides whether a
     * request is about the current user.
     */
    public String getUid() {
        String tempId = "";
        if (isLoggedIn()) {
            MagicLog.debug(LOG_TAG, "getUid(): " + getCurrentUser().getUid());
            tempId = getCurrentUser().getUid();
        }
        return tempId;
    }

    /**
     * Maps a profile onto table columns: location goes to "province", country to "city", and
     * booleans become 1 or 0, which queryUserById reads back by comparing with 1. auth_key is put
     * only when non-empty, so an update does not blank a stored key. identity is always the
     * device's current imei.
     */
    private ContentValues buildContentValues(UserProfile normalUser) {
        ContentValues cv = new ContentValues();
        cv.put("uid", normalUser.getUid());
        cv.put("name", normalUser.getName());
        if (!TextUtils.isEmpty(normalUser.getAuthKey())) {
            cv.put("auth_key", normalUser.getAuthKey());
        }
        cv.put("avatar", normalUser.getAvatar());
        cv.put("gender", normalUser.getGender());
        cv.put("birth", normalUser.getDateOfBirth());
        cv.put("province", normalUser.getLocation());
        cv.put("city", normalUser.getCountry());
        cv.put("intro", normalUser.getDescription());
        cv.put("identity", getImei());
        cv.put("chat_id", normalUser.getChatId());
        cv.put("preference", normalUser.getPreference());
        cv.put("is_live", normalUser.isLive() ? 1 : 0);
        cv.put("is_admin", normalUser.isAdmin() ? 1 : 0);
        return cv;
    }


    // ========================= 登录传值文件  ================================//
    public static final String USER_TYPE = "user_type";
    public static final String IS_ADMIN = "is_admin";
    /**
     * Keys read from the profile JSON by parseUserProfile; several also name request parameters in
     * updateProfile. KEY_UID is also the key under which uidPrefs holds the current uid.
     */
    public final static String KEY_UID = "uid";
    public final static String KEY_USERNAME = "username";
    public final static String KEY_AUTH_KEY = "auth_key";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_IDENTITY = "identity";
    public final static String KEY_GENDER = "gender";
    public final static String KEY_PROVINCE_ID = "provinceid";
    public final static String KEY_CITY_ID = "cityid";
    public final static String KEY_BIRTHDAY = "birthday";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_HUANXIN_UID = "huanxin_uid";
    public static final String KEY_CATE_PREFERENCE = "cate_preference";
    public static final String KEY_IS_LIVE = "is_live";


    /**
     * Clears the whole uid preference file and the cache, empties favorites and local history, and
     * posts a SelectionState(2) whose selected flag is isManual. The profile row stays in the
     * table, but with no uid stored, readCurrentUid passes "" to queryUserById, which returns
     * null, so getCurrentUser stays null. The user type and imei files are left alone. A
     * non-manual logout also reports the "KnockOut" stats event.
     */
    public void logout(boolean isManual) {
        uidPrefs.edit().clear().apply();
        currentUser = null;
        clearUserCaches();
        SelectionState state = new SelectionState(2);
        state.setSelected(isManual);
        EventBus.getDefault().post(state);
        if (!isManual && appContext != null) {
            PostStatsUtil.getInstance().reportEvent(appContext, "KnockOut");
        }
    }

    /**
     * Counts as non-manual, so the "KnockOut" event is reported.
     */
    public void logoutCurrent() {
        logout(false);
    }

    private void clearUserCaches() {
        FavoriteManager.getInstance().clearAll();
        HistoryUtil.getInstance().clearLocalHistory();
    }

    public void setUserType(int userType) {
        userTypePrefs.edit().putInt(USER_TYPE, userType).apply();
    }

    public int getUserType() {
        return userTypePrefs.getInt(USER_TYPE, 0);
    }

    public void clearUserType() {
        userTypePrefs.edit().putInt(USER_TYPE, 0).apply();
    }

    /**
     * Only the uid is persisted here; the profile row itself is written by add inside
     * parseUserProfile. setVisible(true) matches what queryUserById sets for the stored uid.
     */
    public void saveCurrentUser(@NonNull UserProfile normalUser) {
        uidPrefs.edit().putString(KEY_UID, normalUser.getUid()).apply();
        normalUser.setVisible(true);
        currentUser = normalUser;
    }


    /**
     * Returns the stored uid, or "" when none is stored. A cached user is kept as it is and is not
     * compared with this id.
     */
    private String readCurrentUid() {
        String id = uidPrefs.getString(KEY_UID, "");
        MagicLog.debug(LOG_TAG, "readPref: " + id);
        if (currentUser == null) {
            currentUser = queryUserById(id);
        }
        return id;
    }


    //==================Callback extends==============

    @Override
    public void clear() {
    }

    /**
     * The cast throws ClassCastException for anything other than a UserProfile.
     */
    @Override
    public void add(Object normalUser) {
        ContentValues cv = buildContentValues((UserProfile) normalUser);
        MagicLog.debug(LOG_TAG, "cv: " + cv.get("uid") + " uri: " + uri.toString() + " resolver:" + contentResolver);
        contentResolver.insert(uri, cv);
    }

    @Override
    @Deprecated
    public void put(Object data) {

    }

    /**
     * Updates rows whose uid matches. A profile with an empty uid is only logged, because "uid=?"
     * would match nothing useful.
     */
    @Override
    public void replaceItem(Object obj) {
        UserProfile normalUser = (UserProfile) obj;
        if (!TextUtils.isEmpty(normalUser.getUid())) {
            ContentValues cv = buildContentValues(normalUser);
            String[] strs = {normalUser.getUid()};
            contentResolver.update(uri, cv, "uid=?", strs);
        } else {
            MagicLog.warn(LOG_TAG, "update failed while user id is empty");
        }
    }

    /**
     * data.toString() is used as the uid, so a null argument throws NullPointerException.
     */
    @Override
    public void remove(Object data) {
        String id = data.toString();
        String[] strs = {id};
        contentResolver.delete(uri, "uid=?", strs);
    }

    /**
     * statusCode 1 counts as success even when the success flag is false. parseUserProfile returns
     * null only when response.data is null, so that is the only case the null check filters out.
     */
    @Override
    @WorkerThread
    public void bindSource(HttpResponse response) {
        if (response.success || response.statusCode == 1) {
            UserProfile normalUser = parseUserProfile(response, null);
            if (normalUser != null) {
                saveCurrentUser(normalUser);
            }
        } else {
            MagicLog.error(LOG_TAG, "parseUserInfo bad status: " + response.statusCode + " msg: " + response.message);
        }
    }

    /**
     * Same acceptance rule as bindSource. After saving the parsed profile as the current user, the
     * locker is resolved; a bad status rejects it.
     */
    public void parseUpgradeResponse(HttpResponse response, Promise.Locker<Void> locker) {
        if (response.success || response.statusCode == 1) {
            UserProfile normalUser = parseUserProfile(response, null);
            if (normalUser != null) {
                saveCurrentUser(normalUser);
                MagicLog.debug(LOG_TAG, "parseUpgradeJsonData success");
                locker.resolve();
            }
        } else {
            MagicLog.error(LOG_TAG, "parseUserInfo bad status: " + response.statusCode + " msg: " + response.message);
            locker.reject(new Exception("parseUpgradeJsonData fail"));
        }
    }

    @WorkerThread
    public UserProfile parseUserProfile(HttpResponse response, UserProfile normalUser) {
        JsonObjectWrapper jsonData = response.data;
        if (jsonData != null) {
            try {
                if (normalUser == null) {
                    normalUser = new UserProfile();
                } else {
                    MagicLog.debug(LOG_TAG, "parseJsonData normalUser 已经存在");
                    MagicLog.debug(LOG_TAG, "NormalUser=" + normalUser);
                }
                if (!TextUtils.isEmpty(response.authKey)) {
                    normalUser.setAuthKey(response.authKey);
                } else if (!TextUtils.isEmpty(jsonData.getString(KEY_AUTH_KEY))) {
                    // 数据中的 auth_key 不写入
                }
                JsonObjectWrapper profile = jsonData.getChildObject("profile");
                if (profile == null) {
                    // 没有 profile 节点时直接读取外层数据
                    profile = jsonData;
                }
                normalUser.setName(profile.getString(KEY_USERNAME));
                // The nickname always mirrors the name, both here and in queryUserById.
                normalUser.setNickname(normalUser.getName());
                normalUser.setUid(profile.getString(KEY_UID));
                normalUser.setChatId(profile.getString(KEY_HUANXIN_UID));
                normalUser.setAvatar(profile.getString(KEY_AVATAR));
                normalUser.setDateOfBirth(profile.getString(KEY_BIRTHDAY));
                normalUser.setDescription(profile.getString(KEY_DESCRIPTION));
                normalUser.setGender(profile.getString(KEY_GENDER));
                normalUser.setLocation(profile.getString(KEY_PROVINCE_ID));
                normalUser.setCountry(profile.getString(KEY_CITY_ID));
                normalUser.setPreference(profile.getString(KEY_CATE_PREFERENCE));
                // A missing key reads as 0, which means false.
                normalUser.setLive(profile.getInt(KEY_IS_LIVE, 0) == 1);
                normalUser.setAdmin(profile.getInt(IS_ADMIN, 0) == 1);
                // The row is inserted for every parsed profile, including other users' profiles
                // and updates of the current user. This is what lets getUserLocalOrCache find them
                // later.
                add(normalUser);
                //插入到数据表之后就可以读取出来使用
                MagicLog.debug(LOG_TAG, "用户登录成功, 并写入数据库成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return normalUser;
    }

    /**
     * 解析用户信息
     *
     * @param response  HttpResponse
     * @param isUpdate  true 表示更新 false表示获取
     * @param promiseer Promiseer
     */
    @WorkerThread
    public void parseProfileResponse(HttpResponse response, boolean isUpdate, Promise.Locker<UserProfile> promiseer) {
        // When updating, the object is the cached currentUser itself, so the in-memory user
        // changes in place. Fields the parser leaves alone, such as the auth key when the response
        // carries none, survive. Unlike bindSource, only the success flag counts. The reject
        // message tells an update apart from a fetch.
        UserProfile normalUser = null;
        if (isUpdate) {
            normalUser = getCurrentUser();
        } else {
            normalUser = null;
        }
        if (response.success) {
            normalUser = parseUserProfile(response, normalUser);
            if (normalUser != null) {
                MagicLog.debug(LOG_TAG, (isUpdate ? "更新" : "获取") + "userInfo: " + normalUser);
                promiseer.resolve(normalUser);
                return;
            }
        }
        if (isUpdate) {
            promiseer.reject(new Exception("更新用户数据失败"));
        } else {
            promiseer.reject(new Exception("获取服务器用户数据失败"));
        }

    }

    /**
     * Always throws; it never notifies.
     */
    @Override
    @Deprecated
    public void notifyItem(Object data) {
        throw new IllegalArgumentException("UserUtil.getData 此方法已废弃, 请使用UserUtil.getUserInfo");
    }

    @WorkerThread
    public UserProfile queryUserById(String userId) {
        Cursor cursor = null;
        UserProfile normalUser = null;
        if (!TextUtils.isEmpty(userId)) {
            try {
                String[] args = {userId};
                cursor = contentResolver.query(uri, null, "uid=?", args, null);
                if (cursor != null) {
                    MagicLog.debug(LOG_TAG, "getUserInfo: " + cursor.getCount());
                    while (cursor.moveToNext()) {
                        normalUser = new UserProfile();
                        normalUser.setUid(getStringColumnOrDefault(cursor, "uid", ""));
                        normalUser.setAuthKey(getStringColumnOrDefault(cursor, "auth_key", ""));
                        normalUser.setName(getStringColumnOrDefault(cursor, "name", ""));
                        normalUser.setNickname(normalUser.getName());
                        normalUser.setAvatar(getStringColumnOrDefault(cursor, "avatar", ""));
                        normalUser.setDateOfBirth(getStringColumnOrDefault(cursor, "birth", ""));
                        normalUser.setDescription(getStringColumnOrDefault(cursor, "intro", ""));
                        normalUser.setGender(getStringColumnOrDefault(cursor, "gender", ""));
                        normalUser.setLocation(getStringColumnOrDefault(cursor, "province", ""));
                        normalUser.setCountry(getStringColumnOrDefault(cursor, "city", ""));
                        normalUser.setChatId(getStringColumnOrDefault(cursor, "chat_id", ""));
                        normalUser.setPreference(getStringColumnOrDefault(cursor, "preference", ""));
                        normalUser.setAdmin(getIntColumn(cursor, "is_admin", 0) == 1);
                        normalUser.setLive(getIntColumn(cursor, "is_live", 0) == 1);
                        if (normalUser.getUid().equals(uidPrefs.getString(KEY_UID, ""))) {
                            normalUser.setVisible(true);
                        }
                        MagicLog.debug(LOG_TAG, "getUserInfo: " + normalUser.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return normalUser;
    }

    @MainThread
    public Promise<UserProfile> fetchUserFromNetwork(String userId) {
        final HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_USER_INFO);
        // isSelf is computed before the request parameters are set. An empty userId counts as self
        // and adds no "userid" parameter. It also counts as self when logged out, because getUid
        // then returns "" as well. Self responses are merged into the current user; others are
        // parsed into a new object.
        final boolean isSelf = UserUtil.getInstance() != null &&
                (UserUtil.getInstance().getUid().equals(userId) ||
                        TextUtils.isEmpty(userId));
        if (!TextUtils.isEmpty(userId)) {
            httpRequest.addParam("userid", userId);
        }
        Promise<HttpResponse> future = httpRequest.sendAsPromise();
        return future.then(new SimplePromiseResolver<HttpResponse, UserProfile>() {
            @Override
            public Promise<UserProfile> resolve(final HttpResponse ret) {
                return Promise.make(new Promise.DirectFunction<UserProfile>() {
                    @Override
                    public void run(Promise.Locker<UserProfile> locker) {
                        parseProfileResponse(ret, isSelf, locker);
                    }
                }, handlerThread.getLooper());
            }
        });
    }

    /**
     * The table lookup runs on handlerThread's looper and is cloned onto the main looper. It
     * rejects with "uid: <id> Not Found" when no row exists.
     */
    @MainThread
    public Promise<UserProfile> getUserLocalOrCache(@NonNull final String userId) {
        return Promise.make(new Promise.DirectFunction<UserProfile>() {
            @Override
            public void run(Promise.Locker<UserProfile> locker) {
                resolveLocalUser(userId, locker);
            }
        }, handlerThread.getLooper()).clone(Looper.getMainLooper());
    }

    /**
     * Any rejection from the local lookup, not only a missing row, starts a network fetch. The
     * exception itself is dropped.
     */
    @MainThread
    public Promise<UserProfile> getUserWithFallback(@NonNull final String userId) {
        return getUserLocalOrCache(userId).exception(new ExceptionPromiseResolver<UserProfile, Exception>() {
            @Override
            public Promise<UserProfile> onCatch(Exception exception) {
                return fallbackToNetwork(exception);
            }

            public Promise<UserProfile> fallbackToNetwork(Exception e) {
                return fetchUserFromNetwork(userId);
            }
        });
    }

    /**
     * Starts the network and table lookups together and resolves with whichever succeeds first.
     * The counter starts at 2 and drops on each failure, so the promise rejects only once both
     * fail, with the last error. For example, if the network fails first the count goes 2→1 and
     * nothing happens; if the table then fails, it goes 1→0 and the table's exception rejects the
     * promise.
     */
    @MainThread
    public Promise<UserProfile> getUserFromBoth(@NonNull final String userId) {
        return Promise.make(new Promise.DirectFunction<UserProfile>() {
            @Override
            public void run(final Promise.Locker<UserProfile> locker) {
                final AtomicInteger usersNeedToFetch = new AtomicInteger(2);

                DirectResolver<UserProfile, Void> resolver = new DirectResolver<UserProfile, Void>() {
                    @Override
                    public Void resolve(UserProfile normalUser) {
                        return locker.resolve(normalUser);
                    }

                    @Override
                    public Void reject(Exception e) {
                        if (usersNeedToFetch.decrementAndGet() == 0) {
                            locker.reject(e);
                        }
                        return null;
                    }
                };
                fetchUserFromNetwork(userId).then(resolver);
                getUserLocalOrCache(userId).then(resolver);
            }
        });
    }

    /**
     * Runs on handlerThread's looper through getUserLocalOrCache and turns a null query result
     * into a rejection.
     */
    @WorkerThread
    private void resolveLocalUser(String userId, Promise.Locker<UserProfile> promiseer) {
        UserProfile normalUser = queryUserById(userId);
        if (normalUser != null) {
            promiseer.resolve(normalUser);
        } else {
            promiseer.reject(new Exception("uid: " + userId + " Not Found"));
        }
    }


    // ======================================================
    // ================== 更新用户信息(服务器) ================
    // ======================================================

    @MainThread
    public void updateProfile(UserProfile newUser, File avatarFile, final UploadCallback callback) {
        // Requires login. Of the profile's fields, null or empty ones are skipped, except
        // description, which is sent whenever it is not null, even when empty. The nickname value
        // goes out as "areaid", and the avatar file is attached only if it exists. The response is
        // merged into the current user via parseProfileResponse with isUpdate true. A null newUser
        // fails at once without a request.
        final HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_USER_UPDATE);
        httpRequest.setNeedLogin(true);
        if (newUser != null) {
            String name = newUser.getName();
            String gender = newUser.getGender();
            String provinceId = newUser.getLocation();
            String cityId = newUser.getCountry();
            String areaId = newUser.getNickname();
            String birthday = newUser.getDateOfBirth();
            String description = newUser.getDescription();
            if (name != null && !TextUtils.isEmpty(name)) {
                httpRequest.addParam(KEY_USERNAME, name);
            }
            if (avatarFile != null && avatarFile.exists()) {
                httpRequest.addFile(KEY_AVATAR, avatarFile);
            }
            if (!TextUtils.isEmpty(gender)) {
                httpRequest.addParam(KEY_GENDER, gender);
            }
            if (!TextUtils.isEmpty(provinceId)) {
                httpRequest.addParam(KEY_PROVINCE_ID, provinceId);
            }
            if (!TextUtils.isEmpty(cityId)) {
                httpRequest.addParam(KEY_CITY_ID, cityId);
            }
            if (!TextUtils.isEmpty(areaId)) {
                httpRequest.addParam("areaid", areaId);
            }
            if (!TextUtils.isEmpty(birthday)) {
                httpRequest.addParam(KEY_BIRTHDAY, birthday);
            }
            if (description != null) {
                httpRequest.addParam(KEY_DESCRIPTION, description);
            }
            Promise<HttpResponse> future = httpRequest.sendAsPromise();
            future.then(new SimplePromiseResolver<HttpResponse, UserProfile>() {
                @Override
                public Promise<UserProfile> resolve(final HttpResponse ret) {
                    return Promise.make(new Promise.DirectFunction<UserProfile>() {
                        @Override
                        public void run(Promise.Locker<UserProfile> locker) {
                            parseProfileResponse(ret, true, locker);
                        }
                    }, handlerThread.getLooper());
                }
            }).then(new DirectResolver<UserProfile, UserProfile>() {
                @Override
                public UserProfile resolve(UserProfile result) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return null;
                }

                @Override
                public UserProfile reject(Exception e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return null;
                }
            });
        } else {
            MagicLog.warn(LOG_TAG, "更新用户NormalUser为null");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    // ======================================================
    // ================== 获取用户信息(服务器) ================
    // ======================================================
    public void fetchUser(String userId, final UserInfoCallback callback) {
        // Sends userid to URL_CHAT_REGISTER and parses the answer as a fetch, not an update, so a
        // fresh UserProfile is built, inserted into the table and handed to callback.onSuccess.
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_CHAT_REGISTER);
        httpRequest.addParam("userid", userId);
        Promise<HttpResponse> future = httpRequest.sendAsPromise();
        future.then(new SimplePromiseResolver<HttpResponse, UserProfile>() {
            @Override
            public Promise<UserProfile> resolve(final HttpResponse ret) {
                return Promise.make(new Promise.DirectFunction<UserProfile>() {
                    @Override
                    public void run(Promise.Locker<UserProfile> locker) {
                        parseProfileResponse(ret, false, locker);
                    }
                }, handlerThread.getLooper());
            }
        }).then(new DirectResolver<UserProfile, UserProfile>() {
            @Override
            public UserProfile resolve(UserProfile result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                return null;
            }

            @Override
            public UserProfile reject(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
                return null;
            }
        });
    }

    // ======================================================
    // ================== 注销请求 ========================
    // ======================================================

    /**
     * 注销请求该方法返回一个攒已包含处理正常逻辑的Promise，
     */
    public Promise<Void> logoutRequest() {
        // Sends through sendWithOptions with a RequestParams flag instead of sendAsPromise,
        // adapting the listener into a promise by hand. A failure with a null message becomes an
        // InterruptedException; any other failure becomes an HttpException carrying the status.
        // This method clears no local state; the session is dropped only by logout.
        final HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_LOGOUT);
        final RequestParams params = new RequestParams();
        params.put("optionsLogoutRequest", true);
        Promise<HttpResponse> future = Promise.make(new Promise.DirectFunction<HttpResponse>() {
            @Override
            public void run(final Promise.Locker<HttpResponse> locker) {
                httpRequest.sendWithOptions(new ApiRequest.ResponseListener<HttpResponse>() {
                    @Override
                    public void onSuccess(int requestId, HttpResponse response, RequestParams params) {
                        locker.resolve(response);
                    }

                    @Override
                    public void onFailure(int requestId, String message, int statusCode, RequestParams params) {
                        if (message == null) {
                            locker.reject(new InterruptedException("该请求被取消"));
                        } else {
                            locker.reject(new HttpException(message, statusCode));
                        }
                    }
                }, params);
            }
        });

        return future.then(new SimplePromiseResolver<HttpResponse, Void>() {
            @Override
            public Promise<Void> resolve(final HttpResponse ret) {
                return Promise.make(new Promise.DirectFunction<Void>() {
                    @Override
                    public void run(Promise.Locker<Void> locker) {
                        parseLogout(ret, locker);

                    }
                });
            }
        });
    }

    /**
     * Resolves only when the success flag is set.
     */
    private void parseLogout(HttpResponse response, Promise.Locker<Void> locker) {
        MagicLog.debug(LOG_TAG, "parseLogout: " + response.toString());
        if (response.success) {
            locker.resolve();
        } else {
            locker.reject(new Exception("解析checkBlcokStatus数据返回值出错了，你想和地〜〜"));
        }
    }

    public interface UserListener {
        void onSuccess();

        void onSuccess(UserProfile normalUser);

        void onFailure();

        void onFailure(UserProfile normalUser);
    }

    /**
     * updateProfile calls onSuccess after the response has been merged into the current user. It
     * calls onFailure for a null profile or when the chain rejects.
     */
    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    public interface BlockStatusCallback {
        void onResult(boolean isSuccess);

        void onFailure();
    }

    /**
     * fetchUser passes the parsed, newly inserted profile to onSuccess.
     */
    public interface UserInfoCallback {
        void onSuccess(UserProfile normalUser);

        void onFailure();
    }

    public interface OperationCallback {
        void onSuccess();

        void onFailure();
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The result is true when the data's "activated" value is "0", and a missing key defaults to
     * "0". So {"activated":"1"} gives false, and {"activated":"0"} or no key gives true. A failed
     * response or missing data signals an error with Promise.throwException instead of a result,
     * and the chain routes that to onFailure.
     */
    @MainThread
    public void checkBlockStatus(String userId, final BlockStatusCallback callback) {
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_CHAT_CHECK_BLOCK);
        httpRequest.addParam("userid", userId);
        Promise<HttpResponse> future = httpRequest.sendAsPromise();
        future.then(new SimpleResolver<HttpResponse, Boolean>() {
            @Override
            public Boolean resolve(final HttpResponse ret) {
                boolean isResultSuccess = false;
                if (ret.success && ret.data != null) {
                    String status = ret.data.getStringOr("activated", "0");
                    if (status.equals("0")) {
                        isResultSuccess = true;
                    }
                } else {
                    Promise.throwException(new Exception("解析checkBlcokStatus数据返回值出错了，你想和地〜〜"));
                }
                return isResultSuccess;
            }
        }).then(new DirectResolver<Boolean, Void>() {
            @Override
            public Void resolve(Boolean result) {
                if (callback != null) {
                    callback.onResult(result);
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
                return null;
            }
        });
    }


    // ================================================
    // ==================== Stats ====================
    // ================================================

    /**
     * 读取安装ID
     */
    public void bindUniqueId() {
        // Reads the install id stored under uniqueIdKey in PREF_FILE_NAME and does nothing when it
        // is missing or empty. Otherwise it sends the id as "uniqid", and parseUpgradeResponse
        // saves the returned profile as the current user on handlerThread's looper. The resulting
        // promise is not returned, so callers cannot observe the outcome.
        String uniqueId = appContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getString(uniqueIdKey, null);
        if (!TextUtils.isEmpty(uniqueId)) {
            final HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_STATS_AUTH_KEY);
            httpRequest.addParam("uniqid", uniqueId);
            Promise<HttpResponse> future = httpRequest.sendAsPromise();
            future.then(new SimplePromiseResolver<HttpResponse, Void>() {
                @Override
                public Promise<Void> resolve(final HttpResponse ret) {
                    return Promise.make(new Promise.DirectFunction<Void>() {
                        @Override
                        public void run(Promise.Locker<Void> locker) {
                            parseUpgradeResponse(ret, locker);
                        }
                    }, handlerThread.getLooper());
                }
            });
        }
    }

    /**
     * Clears every entry in PREF_FILE_NAME, not only the uniqueIdKey entry.
     */
    public void clearUniqueIdPrefs() {
        // 清空所有的设置
        appContext.getSharedPreferences(UserUtil.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Mutable and read by bindUniqueId at call time, so reassigning it before the call changes
     * which entry is read.
     */
    public static String uniqueIdKey = "temp";

}
