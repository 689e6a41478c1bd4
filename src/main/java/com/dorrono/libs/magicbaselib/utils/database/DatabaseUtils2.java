/*
 * Starts up the database layer and the modules that depend on it, and offers a helper that empties
 * a table. initialize runs its first stage through Promise.make with the given HandlerThread's
 * looper. That stage fills DatabaseConstants paths, sets up ApiUrls, opens the database, and then
 * initializes BaseContentStore, ErrorLogUtil and OptionStore. A second stage then initializes
 * LoginUtil and MagicSession on a Handler bound to the same looper. The static instance records
 * that the first stage has run.
 */
package com.dorrono.libs.magicbaselib.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.WorkerThread;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.option.OptionStore;
import com.dorrono.libs.magicbaselib.utils.stats.ErrorLogUtil;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

public class DatabaseUtils2
{
    public static final String TAG = "DatabaseUtils";

    private static DatabaseUtils2 instance = null;

    private DatabaseUtils2() {}

    /**
     * Returns null until the first stage of initialize has set the instance.
     */
    public synchronized static DatabaseUtils2 getInstance()
    {
        return instance;
    }

    public static Promise<Void> initialize(final Context context, final HandlerThread handlerThread) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            @WorkerThread
            public void run(Promise.Locker<Void> locker) {
                // A second initialize call finds the instance already set and rejects instead of
                // repeating the setup.
                if (null == instance)
                {
                    MagicLog.debug(TAG, " packageName: " + context.getPackageName());
                    // Runs before anything else here, so the URI fields in DatabaseConstants are
                    // non-null for the stores initialized below.
                    DatabaseConstants.initPaths(context);
                    ApiUrls.init(context);
                    instance = new DatabaseUtils2();
                    // getWritableDatabase opens the file here, which triggers onCreate or
                    // onUpgrade on this thread when they are needed.
                    MagicLog.debug("db", "database file exist: " + DatabaseHelper.getInstance(context).getWritableDatabase().getPath());
                    BaseContentStore.init(context, handlerThread);
                    ErrorLogUtil.init();
                    OptionStore.init(context);
                    locker.resolve();
                } else {
                    // The rejected promise skips the then stage, so LoginUtil and MagicSession are
                    // not initialized again.
                    locker.reject(new RuntimeException("DatabaseUtils初始化多次"));
                }
            }
        }, handlerThread.getLooper()).then(new SimplePromiseResolver() {
            @Override
            public Object resolve(Object o) {
                // Returns MagicSession's promise, so the promise from initialize settles only
                // after the session setup has settled.
                return initSession((Void)o);
            }

            public Promise<Void> initSession(Void ignored) {
                // A single Handler on the handler thread's looper is shared by LoginUtil and
                // MagicSession.
                Handler handler = new Handler(handlerThread.getLooper());
                LoginUtil.init(handler);
                return MagicSession.init(context, handler);
            }
        });
    }

    @WorkerThread
    public static void clearTable(Context context, String tableName)
    {
        String sql = "delete from " + tableName;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sql);
        // The cursor is closed in the finally block even if reading the count throws.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        try
        {
            MagicLog.debug("tony", "after clear table " + tableName + ": " + cursor.getCount());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
    }
}
