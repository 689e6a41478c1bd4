/*
 * Shared base for the library's data stores. A one-time static `init` keeps the application
 * context, the content resolver, a worker `HandlerThread` and a writable database, then
 * initialises each store singleton. Subclasses add a per-instance content `Uri` and paging
 * counters, plus cursor helpers that fall back to a default when a read throws `SQLException`.
 */
package com.dorrono.libs.magicbaselib.utils.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.HandlerThread;

import com.dorrono.libs.magicbaselib.utils.card.CardUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryListUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryTopUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryUtil;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseHelper;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryUtil;
import com.dorrono.libs.magicbaselib.utils.history.HistoryUtil;
import com.dorrono.libs.magicbaselib.utils.magictv.MagicTvDataLoader;
import com.dorrono.libs.magicbaselib.utils.user.FavoriteManager;
import com.dorrono.libs.magicbaselib.utils.user.UserCommentLoader;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

public abstract class BaseContentStore {
    public static final String EMPTY = "";
    protected static final String FALLBACK_TEXT = "你愁啥";
    /**
     * The static fields below are shared by every subclass and are set once, by the first `init`
     * call.
     */
    protected static Context appContext;
    protected static ContentResolver contentResolver;
    /**
     * Subclasses run their background work on this thread's looper, so it must be started and
     * non-null before they do that work.
     */
    protected static HandlerThread handlerThread;
    protected static DatabaseHelper databaseHelper;
    protected static SQLiteDatabase database = null;

    protected Uri uri;

    /**
     * The paging values default to 0 until `setPaging` stores the values of a page.
     */
    protected int offset = 0;
    protected int limit = 0;
    protected int total = 0;
    /**
     * These hold the key names `pageSize` and `totalCount`, kept per instance so that a subclass
     * can replace them.
     */
    protected String pageSizeKey = "pageSize";
    protected String totalCountKey = "totalCount";

    /**
     * Only the first call takes effect, because it is guarded by `appContext` being null. Later
     * calls, even with a different `HandlerThread`, change nothing. The static fields are assigned
     * before the store `init` calls run, so those calls can read them.
     */
    public static void init(Context context, HandlerThread ht) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            handlerThread = ht;
            databaseHelper = DatabaseHelper.getInstance(appContext);
            contentResolver = appContext.getContentResolver();
            database = databaseHelper.getWritableDatabase();
            UserUtil.init();
            VideoInfoManager.init();
            DiscoveryUtil.ensureInstance();
            CategoryUtil.init();
            CategoryListUtil.init();
            CategoryTopUtil.init();
            FavoriteManager.init();
            CardUtil.init();
            UserCommentLoader.init();
            HistoryUtil.init();
            MagicTvDataLoader.init();
        }
    }

    protected void setUri(String uriStr) {
        this.uri = Uri.parse(uriStr);
    }

    protected void setPaging(int offset, int limit, int total) {
        this.offset = offset;
        this.limit = limit;
        this.total = total;
    }

    /**
     * Returns `def` when the read throws `SQLException`. Otherwise it returns the column's int
     * value.
     */
    protected int getIntColumn(Cursor cursor, String name, int def) {
        try {
            return cursor.getInt(cursor.getColumnIndex(name));
        }catch (SQLException e) {

        }
        return def;
    }

    protected String getStringColumn(Cursor cursor, String name) {
        return getStringColumnOrDefault(cursor, name, null);
    }

    /**
     * Falls back to `def` in two cases: when the column value is null, and when the read throws
     * `SQLException`. For example, a NULL column with def "x" returns "x".
     */
    protected String getStringColumnOrDefault(Cursor cursor, String name, String def) {
        try {
            String str = cursor.getString(cursor.getColumnIndex(name));
            if (str != null) {
                return str;
            } else {
                return def;
            }
        }catch (SQLException e) {
            return def;
        }
    }

}
