/*
 * Fetches videos for a category from the category-posts endpoint and hands them to a
 * CategoryListCallback. requestCategories posts the request. parseCategories then turns the
 * response's posts array into CategoryVideo objects on handlerThread's looper. A second stage
 * reports the list together with limit, or a fixed failure message. Parsing also writes offset and
 * limit into inherited fields, and limit is read back for the callback. refresh zeroes total and
 * limit and sends no lastid; loadNextPage sends the caller's lastId. init must run before
 * getInstance returns a non-null instance.
 */
package com.dorrono.libs.magicbaselib.utils.category;

import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.util.ArrayList;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

public class CategoryListUtil extends BaseContentStore implements Callback {

    private static final String TAG = "CategoryListUtil";

    /**
     * Set once by init; getInstance returns this field, so it is null until init has run.
     */
    private static CategoryListUtil instance = null;

    /**
     * Sort value used by refresh and loadNextPage; requestCategories takes its own sort argument,
     * which shadows this field.
     */
    private String sort = "new";

    public synchronized static CategoryListUtil getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance and points it at the category table URI; later
     * calls change nothing.
     */
    public static void init() {
        if (instance == null) {
            instance = new CategoryListUtil();
            instance.setUri(DatabaseConstants.CATEGORY_TABLE_URI);
        }
    }

    @Override
    public void add(Object obj) {

    }

    @Override
    public void replaceItem(Object newItem) {

    }

    @Override
    public void remove(Object key) {

    }

    @Override
    public void put(Object obj) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void bindSource(HttpResponse data) {

    }

    public void parseCategories(HttpResponse data, final Promise.Locker<ArrayList<CategoryVideo>> locker) {
        if (data.success && data.data != null) {
            ArrayList<CategoryVideo> categoryVideos = new ArrayList<CategoryVideo>();
            MagicLog.debug(TAG, "resp: " + data.data.toString());
            // offset takes the integer under the key named by pageSizeKey and limit the one under
            // totalCountKey; Integer.parseInt throws NumberFormatException if either value is not
            // a decimal integer.
            offset = Integer.parseInt(data.data.getString(pageSizeKey));
            limit = Integer.parseInt(data.data.getString(totalCountKey));
            // Each element of posts is parsed by VideoInfoManager and copied into a fresh
            // CategoryVideo, keeping response order; an empty array resolves an empty list.
            JsonArrayWrapper categoryList = data.data.getChildArray("posts");
            for (int i = 0; i < categoryList.length(); i++) {
                CategoryVideo category = new CategoryVideo();
                JsonObjectWrapper datum = categoryList.getObject(i);
                category.copyFrom(VideoInfoManager.getInstance().parseVideoInfo(datum, true));

                MagicLog.debug(TAG, "categoryList video: " + category.toString());

                categoryVideos.add(category);
            }
            locker.resolve(categoryVideos);
        } else {
            // Covers both a failed response and a missing data object; offset and limit keep their
            // earlier values.
            locker.reject(new Exception("你愁啥，解析分类数据出错了，你想咋地〜〜"));
        }
    }

    @Override
    public void notifyItem(Object obj) {

    }

    @MainThread
    public void requestCategories(Object categoryId
            , Object lastId, String sort, final CategoryListCallback callback) {
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_CATEGORY_POSTS);
        // lastId and categoryId are sent via toString and skipped when null or empty. For example
        // refresh(5, cb) sends cateid=5 and sort=new with no lastid, while loadNextPage(5, 120,
        // cb) also sends lastid=120.
        if (lastId != null && !TextUtils.isEmpty(lastId.toString())) {
            httpRequest.addParam("lastid", lastId.toString());
        }
        if (categoryId != null && !TextUtils.isEmpty(categoryId.toString())) {
            httpRequest.addParam("cateid", categoryId.toString());
        }
        if (sort != null && !TextUtils.isEmpty(sort)) {
            httpRequest.addParam("sort", sort);
        }
        httpRequest.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, ArrayList<CategoryVideo>>() {
            @Override
            public Promise<ArrayList<CategoryVideo>> resolve(final HttpResponse result) {
                // Parsing is handed to handlerThread's looper, and the next stage waits for the
                // promise it settles.
                return parseInBackground(result);
            }

            public Promise<ArrayList<CategoryVideo>> parseInBackground(final HttpResponse data) {
                return Promise.make(new Promise.DirectFunction<ArrayList<CategoryVideo>>() {
                    @Override
                    public void run(Promise.Locker<ArrayList<CategoryVideo>> locker) {
                        parseCategories(data, locker);
                    }
                }, handlerThread.getLooper());
            }
        }).then(new DirectResolver<ArrayList<CategoryVideo>, Object>() {

            public ArrayList<CategoryVideo> handleSuccess(ArrayList<CategoryVideo> result) {
                if (callback != null) {
                    // limit is the value parseCategories just stored from the same response.
                    callback.onSuccess(result, limit);
                }
                return null;
            }

            @Override
            public ArrayList<CategoryVideo> resolve(ArrayList<CategoryVideo> result) {
                return handleSuccess(result);
            }

            public ArrayList<CategoryVideo> handleError(Exception reason) {
                if (callback != null) {
                    // The rejection reason is dropped; the callback receives a fixed message.
                    callback.onError("获取数据失败");
                }
                return null;
            }

            @Override
            public ArrayList<CategoryVideo> reject(Exception reason) {
                return handleError(reason);
            }
        });
    }

    /**
     * Settles the locker with a new empty list rather than null.
     */
    public void resolveEmpty(Promise.Locker<ArrayList<CategoryVideo>> locker) {
        locker.resolve(new ArrayList<CategoryVideo>());
    }

    public interface CategoryListCallback {
        /**
         * limit is the integer read from the response field named by totalCountKey.
         */
        void onSuccess(ArrayList<CategoryVideo> items, int limit);

        void onError(String error);
    }

    public void refresh(final Object categoryId, final CategoryListCallback callback) {
        // Zeroes total and limit before asking for the first page; the empty lastId keeps lastid
        // out of the request.
        this.total = 0;
        this.limit = 0;
        requestCategories(categoryId, "", sort, callback);
    }

    /**
     * Uses the field's sort value and passes lastId on as the lastid parameter.
     */
    public void loadNextPage(final Object categoryId, final Object lastId, final CategoryListCallback callback) {
        requestCategories(categoryId, lastId, sort, callback);
    }
}
