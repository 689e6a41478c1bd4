/*
 * Keeps the list of video categories. It fetches them from the category-list endpoint, stores each
 * as a row of category_tb through the content resolver, and reads them back from the database.
 * requestCategories, notifyItem and fetchCategories each run parseCategories on handlerThread's
 * looper. When the response has entries, parseCategories clears the table and inserts each item
 * through add and toContentValues. queryCategoriesAsync reads the table on the same looper, and
 * fetchCategoriesWithCache races the network promise against that cached read. init must run
 * before getInstance returns a non-null instance.
 */
package com.dorrono.libs.magicbaselib.utils.category;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.MainThread;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseUtils2;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

import java.util.ArrayList;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.PromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class CategoryUtil extends BaseContentStore implements Callback {

    private static final String TAG = "CategoryUtil";

    private static CategoryUtil instance = null;

    /**
     * JSON keys read from each category object in the list response.
     */
    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String COVER_KEY = "cover";

    public synchronized static CategoryUtil getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call and sets its URI to the category table; repeat calls
     * are no-ops.
     */
    public static void init() {
        if (instance == null) {
            instance = new CategoryUtil();
            instance.setUri(DatabaseConstants.CATEGORY_TABLE_URI);
        }
    }

    @Override
    public void add(Object obj) {
        // uri is reparsed from the category table constant on every insert, so any other URI set
        // on the instance is overwritten here.
        uri = Uri.parse(DatabaseConstants.CATEGORY_TABLE_URI);
        // toContentValues casts obj to CategoryItem, so any other type throws ClassCastException.
        ContentValues cv = toContentValues(obj);
        MagicLog.debug(TAG, "cv: " + cv.get("name") + " uri: " + uri.toString() + " resolver:" + contentResolver);
        contentResolver.insert(uri, cv);
    }

    @Override
    public void replaceItem(Object newItem) {

    }

    @Override
    public void remove(Object key) {

    }

    @Override
    @Deprecated
    public void put(Object obj) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void bindSource(HttpResponse data) {
        // Walks the same JSON shape as parseCategories and inserts each item, but does not clear
        // category_tb first and settles no promise; a failed response or missing array does
        // nothing.
        if (data.success && data.dataArray != null) {
            JsonArrayWrapper categories = data.dataArray;
            ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
            for (int i = 0; i < categories.length(); i++) {
                CategoryItem item = new CategoryItem();
                JsonObjectWrapper jsonCategory = categories.getObject(i);
                // Missing keys fall back to id "0", name "1" and an empty cover URL.
                item.setCategoryId(jsonCategory.getStringOr(ID_KEY, "0"));
                item.setName(jsonCategory.getStringOr(NAME_KEY, "1"));
                item.setCoverUrl(jsonCategory.getStringOr(COVER_KEY, ""));

                MagicLog.debug(TAG, "category info: " + item.toString());

                add(item);
                categoryItems.add(item);
            }
        }
    }

    public void parseCategories(HttpResponse data
            , final Promise.Locker<ArrayList<CategoryItem>> locker) {
        if (data.success && data.dataArray != null) {
            MagicLog.debug(TAG, "categoryList: " + data.dataArray);

            JsonArrayWrapper categories = data.dataArray;
            ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
            // The table is cleared only when the response holds at least one category, so an empty
            // array keeps the stored rows. With three categories: clear, three inserts, then the
            // locker resolves a list of three.
            if (categories.length() > 0) {
                DatabaseUtils2.clearTable(appContext, "category_tb");
            }
            for (int i = 0; i < categories.length(); i++) {
                CategoryItem item = new CategoryItem();
                JsonObjectWrapper jsonCategory = categories.getObject(i);
                item.setCategoryId(jsonCategory.getStringOr(ID_KEY, "0"));
                item.setName(jsonCategory.getStringOr(NAME_KEY, "1"));
                item.setCoverUrl(jsonCategory.getStringOr(COVER_KEY, ""));

                MagicLog.debug(TAG, "category info: " + item.toString());

                // Each item is written to the table before it is added to the returned list.
                add(item);
                categoryItems.add(item);
            }
            locker.resolve(categoryItems);
        } else {
            // A failed response or a null dataArray leaves the table untouched.
            locker.reject(new Exception("你愁啥，解析分类数据出错了，你想咋地〜〜"));
        }
    }

    public void reset() {
    }

    @MainThread
    public void requestCategories(final CategoryCallback callback) {
        // The list request carries no parameters; the parsed list goes to the callback, and
        // failures become a fixed message.
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_CATEGORY_LIST);
        httpRequest.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, ArrayList<CategoryItem>>() {
            @Override
            public Promise<ArrayList<CategoryItem>> resolve(final HttpResponse result) {
                return parseInBackground(result);
            }

            public Promise<ArrayList<CategoryItem>> parseInBackground(final HttpResponse data) {
                return Promise.make(new Promise.DirectFunction<ArrayList<CategoryItem>>() {
                    @Override
                    public void run(Promise.Locker<ArrayList<CategoryItem>> locker) {
                        // Handled on handlerThread's looper, so the table rewrite happens there
                        // rather than on the calling thread.
                        parseCategories(data, locker);
                    }
                }, handlerThread.getLooper());
            }
        }).then(new DirectResolver<ArrayList<CategoryItem>, Object>() {

            public ArrayList<CategoryItem> handleSuccess(ArrayList<CategoryItem> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                return null;
            }

            @Override
            public ArrayList<CategoryItem> resolve(ArrayList<CategoryItem> result) {
                return handleSuccess(result);
            }

            public ArrayList<CategoryItem> handleError(Exception reason) {
                if (callback != null) {
                    // The exception itself is not passed to the callback.
                    callback.onError("获取数据失败");
                }
                return null;
            }

            @Override
            public ArrayList<CategoryItem> reject(Exception reason) {
                return handleError(reason);
            }
        });
    }

    /**
     * Column names here must match the ones queryCategories reads back: category_id, name and
     * cover_url.
     */
    private ContentValues toContentValues(Object obj) {
        ContentValues cv = new ContentValues();
        CategoryItem item = (CategoryItem) obj;
        cv.put("category_id", item.getCategoryId());
        cv.put("name", item.getName());
        cv.put("cover_url", item.getCoverUrl());
        return cv;
    }

    // Fetches the category list; parsing stores each item in the database
    @Override
    public void notifyItem(Object obj) {
        // obj is not used, and no handler follows the parse, so neither the list nor a failure
        // reaches the caller.
        HttpRequest.post(ApiUrls.URL_CATEGORY_LIST).sendAsPromise()
                .then(new SimplePromiseResolver<HttpResponse, ArrayList<CategoryItem>>() {
                    @Override
                    public Promise<ArrayList<CategoryItem>> resolve(HttpResponse result) {
                        return parseInBackground(result);
                    }

                    public Promise<ArrayList<CategoryItem>> parseInBackground(final HttpResponse data) {
                        return Promise.make(new Promise.DirectFunction<ArrayList<CategoryItem>>() {
                            @Override
                            public void run(Promise.Locker<ArrayList<CategoryItem>> locker) {
                                parseCategories(data, locker);
                            }
                        }, handlerThread.getLooper());
                    }
                });
    }

    /**
     * Returns the parsed list, and parseCategories rewrites category_tb along the way when the
     * response has categories; a failed response rejects the returned promise.
     */
    @MainThread
    public Promise<ArrayList<CategoryItem>> fetchCategories() {
        return HttpRequest.post(ApiUrls.URL_CATEGORY_LIST).sendAsPromise()
                .then(new SimplePromiseResolver<HttpResponse, ArrayList<CategoryItem>>() {
                    @Override
                    public Promise<ArrayList<CategoryItem>> resolve(HttpResponse result) {
                        return parseInBackground(result);
                    }

                    public Promise<ArrayList<CategoryItem>> parseInBackground(final HttpResponse data) {
                        return Promise.make(new Promise.DirectFunction<ArrayList<CategoryItem>>() {
                            @Override
                            public void run(Promise.Locker<ArrayList<CategoryItem>> locker) {
                                parseCategories(data, locker);
                            }
                        }, handlerThread.getLooper());
                    }
                });
    }

    private void queryCategories(Promise.Locker<ArrayList<CategoryItem>> locker) {
        ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
        // Reads every row and column of category_tb, with no selection or sort order.
        Cursor cursor = database.query("category_tb", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                CategoryItem data = new CategoryItem();
                // Columns are looked up by name, matching the keys toContentValues writes.
                data.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                data.setName(cursor.getString(cursor.getColumnIndex("name")));
                data.setCoverUrl(cursor.getString(cursor.getColumnIndex("cover_url")));

                MagicLog.debug(TAG, "CagegoryDB Info: " + data.toString());

                categoryItems.add(data);
            }
            // An empty table resolves an empty list.
            locker.resolve(categoryItems);
        } catch (Exception e) {

        } finally {
            // The cursor is closed whether or not reading succeeded.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the table query on handlerThread's looper, the same looper parsing uses, so a read and
     * a table rewrite never run at the same time.
     */
    public Promise<ArrayList<CategoryItem>> queryCategoriesAsync() {
        return Promise.make(new Promise.DirectFunction<ArrayList<CategoryItem>>() {
            @Override
            public void run(Promise.Locker<ArrayList<CategoryItem>> locker) {
                queryCategories(locker);
            }
        }, handlerThread.getLooper());
    }

    // Settles with the network result (an empty list if the request fails),
    // or with the cached list three seconds after it has been read, whichever comes first
    @MainThread
    public Promise<ArrayList<CategoryItem>> fetchCategoriesWithCache() {
        // Both promises are started here, before the combined promise exists, so the request and
        // the database read overlap.
        final Promise<ArrayList<CategoryItem>> networkPromise = fetchCategories();
        final Promise<ArrayList<CategoryItem>> cachePromise = queryCategoriesAsync();
        return Promise.make(new Promise.DirectFunction<ArrayList<CategoryItem>>() {
            @Override
            public void run(final Promise.Locker<ArrayList<CategoryItem>> locker) {
                networkPromise.then(new PromiseResolver<ArrayList<CategoryItem>, ArrayList<CategoryItem>>() {
                    @Override
                    public Promise<ArrayList<CategoryItem>> resolve(ArrayList<CategoryItem> result) {
                        return wrapResult(result);
                    }

                    @Override
                    public Promise<ArrayList<CategoryItem>> reject(Exception reason) {
                        return fallbackEmpty(reason);
                    }

                    public Promise<ArrayList<CategoryItem>> wrapResult(ArrayList<CategoryItem> result) {
                        return Promise.resolveValue(result);
                    }

                    public Promise<ArrayList<CategoryItem>> fallbackEmpty(Exception reason) {
                        return Promise.resolveValue(new ArrayList<CategoryItem>());
                    }
                }).then(new DirectResolver<ArrayList<CategoryItem>, Object>() {

                    public Void handleSuccess(ArrayList<CategoryItem> result) {
                        locker.resolve(result);
                        return null;
                    }

                    @Override
                    public Void resolve(ArrayList<CategoryItem> result) {
                        return handleSuccess(result);
                    }

                    public Void handleError(Exception reason) {
                        // Reached only if the mapping stage itself fails, since network errors
                        // were already converted to an empty list.
                        locker.reject(reason);
                        return null;
                    }

                    @Override
                    public Void reject(Exception reason) {
                        return handleError(reason);
                    }
                });
                cachePromise.then(new SimplePromiseResolver<ArrayList<CategoryItem>, ArrayList<CategoryItem>>() {
                    @Override
                    public Promise<ArrayList<CategoryItem>> resolve(final ArrayList<CategoryItem> result) {
                        // For example, a response arriving after one second delivers the fresh
                        // list; if the request takes five seconds and the cache read finishes at
                        // once, the cached list is delivered at about three seconds.
                        return Promise.timeout(3000, null)
                                .then(new SimpleResolver<Void, ArrayList<CategoryItem>>() {
                                    @Override
                                    public ArrayList<CategoryItem> resolve(Void value) {
                                        return deliver(value);
                                    }

                                    public ArrayList<CategoryItem> deliver(Void value) {
                                        // result is the cached list captured from the enclosing
                                        // resolve, not the timer's value.
                                        locker.resolve(result);
                                        return null;
                                    }
                                });
                    }
                });
            }
        });
    }

    public interface CategoryCallback {
        /**
         * items are in response order.
         */
        void onSuccess(ArrayList<CategoryItem> items);

        void onError(String error);
    }

    /**
     * Resets total and limit, though the category list request sends no paging parameters.
     */
    public void refresh(final CategoryCallback callback) {
        this.total = 0;
        this.limit = 0;
        requestCategories(callback);
    }
}
