/*
 * Fetches the videos of a category, requesting them with sort=hot, and hands them to a
 * CategoryTopCallback as one list. requestCategories posts cateid and sort. parseCategories then
 * turns the response's posts array into CategoryVideo objects on handlerThread's looper. A second
 * stage reports the list or a fixed error message. The parse also stores offset and limit in
 * inherited fields, but onSuccess receives just the list. refresh zeroes total and limit before
 * requesting, and init must run before getInstance returns a non-null instance.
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

public class CategoryTopUtil extends BaseContentStore implements Callback {
    private static final String TAG = "CategoryTopUtil";

    private static CategoryTopUtil instance = null;

    /**
     * Sort value that refresh passes to requestCategories.
     */
    private String sort = "hot";

    public synchronized static CategoryTopUtil getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance and sets its URI to the category table; later calls
     * do nothing.
     */
    public static void init() {
        if (instance == null) {
            instance = new CategoryTopUtil();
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

    @Override
    public void notifyItem(Object obj) {

    }

    @MainThread
    public void requestCategories(Object categoryId
            , Object lastId, String sort, final CategoryTopCallback callback) {
        // Unlike CategoryListUtil, lastId is never added to the request; cateid and sort are sent,
        // each skipped when null or empty. For example refresh(7, cb) posts cateid=7 and sort=hot.
        HttpRequest httpRequest = HttpRequest.post(ApiUrls.URL_CATEGORY_POSTS);
        if (categoryId != null && !TextUtils.isEmpty(categoryId.toString())) {
            httpRequest.addParam("cateid", categoryId.toString());
        }
        if (sort != null && !TextUtils.isEmpty(sort)) {
            httpRequest.addParam("sort", sort.toString());
        }
        httpRequest.sendAsPromise().then(new SimplePromiseResolver<HttpResponse, ArrayList<CategoryVideo>>() {
            @Override
            public Promise<ArrayList<CategoryVideo>> resolve(final HttpResponse result) {
                // Parsing runs on handlerThread's looper; the chain continues once parseCategories
                // settles the locker.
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
                    // Any limit parsed from the response is not passed on here.
                    callback.onSuccess(result);
                }
                return null;
            }

            @Override
            public ArrayList<CategoryVideo> resolve(ArrayList<CategoryVideo> result) {
                return handleSuccess(result);
            }

            public ArrayList<CategoryVideo> handleError(Exception reason) {
                if (callback != null) {
                    // The exception is dropped; callers get a fixed message instead.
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

    public void parseCategories(HttpResponse data, final Promise.Locker<ArrayList<CategoryVideo>> locker) {
        if (data.success && data.data != null) {
            MagicLog.debug(TAG, "resp: " + data.data.toString());
            ArrayList<CategoryVideo> categoryVideos = new ArrayList<CategoryVideo>();
            // Integer.parseInt throws NumberFormatException when the value under pageSizeKey or
            // totalCountKey is not a decimal integer; offset and limit are set before the posts
            // are read.
            offset = Integer.parseInt(data.data.getString(pageSizeKey));
            limit = Integer.parseInt(data.data.getString(totalCountKey));
            JsonArrayWrapper categoryList = data.data.getChildArray("posts");
            // Each post goes through VideoInfoManager and is copied into a new CategoryVideo, in
            // response order; an empty posts array resolves an empty list.
            for (int i = 0; i < categoryList.length(); i++) {
                CategoryVideo category = new CategoryVideo();
                JsonObjectWrapper datum = categoryList.getObject(i);
                category.copyFrom(VideoInfoManager.getInstance().parseVideoInfo(datum, true));

                MagicLog.debug(TAG, "categoryList video: " + category.toString());

                categoryVideos.add(category);
            }
            locker.resolve(categoryVideos);
        } else {
            // Reached when the response failed or has no data object; offset and limit are left
            // unchanged.
            locker.reject(new Exception("你愁啥，解析分类数据出错了，你想咋地〜〜"));
        }
    }

    public interface CategoryTopCallback {
        /**
         * items holds the parsed posts in response order.
         */
        void onSuccess(ArrayList<CategoryVideo> items);

        void onError(String error);
    }

    public void refresh(final Object categoryId, final CategoryTopCallback callback) {
        // Resets total and limit, then sends an empty lastId, which requestCategories does not
        // send in any case.
        this.total = 0;
        this.limit = 0;
        requestCategories(categoryId, "", sort, callback);
    }
}
