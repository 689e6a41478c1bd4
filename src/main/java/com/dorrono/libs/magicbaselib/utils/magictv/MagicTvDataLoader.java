/*
 * Loads the magic tv feed page by page from ApiUrls.URL_MAGIC_TV and hands the items, plus a
 * header entry, to a LoadCallback. loadData posts the request, runs parseResponse again on the
 * looper of the inherited handlerThread, and then passes the settled promise on to the callback.
 * parseResponse turns each post into a MagicTvItem, stores the paging value limit and the banner
 * in fields that notifyResult later reads, and bulk-saves selected videos through
 * VideoInfoManager. The single instance exists only after init has been called.
 */
package com.dorrono.libs.magicbaselib.utils.magictv;

import android.content.ContentValues;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.util.ArrayList;
import java.util.List;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

/**
 * magic tv list loader
 */
public class MagicTvDataLoader
        extends BaseContentStore
        implements Callback
{
    private static final String TAG = "MagicTvUtil";

    /**
     * KEY_ID and KEY_ITEM_ID hold the same key; parseBanner reads the banner's param object with
     * KEY_ID whenever the banner type is not TYPE_URL.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_COVER = "cover";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ITEM_ID = "id";
    private static final String KEY_URL = "url";
    /**
     * Banner type value that makes parseBanner take the header content from the param's url
     * instead of its id, e.g. type "2" gives the url and type "1" gives the id.
     */
    public static final String TYPE_URL = "2";

    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static MagicTvDataLoader instance = null;

    /**
     * Replaced on every successful parse and passed to LoadCallback.onSuccess; parseBanner always
     * returns a header object, so this field is never null.
     */
    private MagicTvHeader banner = new MagicTvHeader();

    public static synchronized MagicTvDataLoader getInstance()
    {
        return instance;
    }

    public static void init()
    {
        if (instance == null)
        {
            instance = new MagicTvDataLoader();
        }
    }

    @Override
    public void bindSource(HttpResponse source)
    {

    }

    @Override
    public void add(Object source)
    {

    }

    @Override
    public void remove(Object source)
    {

    }

    @Override
    public void put(Object source)
    {

    }

    @Override
    public void clear()
    {

    }

    @Override
    public void replaceItem(Object source)
    {

    }

    @Override
    public void notifyItem(Object source)
    {

    }

    /**
     * Called inside the promise built by loadData, on the handler thread; it settles the locker
     * exactly once, resolving with the parsed list or rejecting when the response failed or
     * carried no data.
     */
    public void parseResponse(HttpResponse response, Promise.Locker<ArrayList<MagicTvItem>> locker)
    {
        if (response.success && response.data != null)
        {
            ArrayList<MagicTvItem> list = new ArrayList<>();
            MagicLog.debug(TAG, "resp: " + response.data.toString());

            // offset and limit are inherited paging fields, and limit is the value later passed to
            // onSuccess; Integer.parseInt throws NumberFormatException on a missing or non-numeric
            // value before the locker is settled.
            offset = Integer.parseInt(response.data.getString(pageSizeKey));
            limit = Integer.parseInt(response.data.getString(totalCountKey));
            banner = parseBanner(response.data.getChildObject("magictv_head"));
            JsonArrayWrapper array = response.data.getChildArray("posts");
            List<ContentValues> insertContent = new ArrayList<>();
            // Every post becomes one item in the same order as the array, so the list size always
            // equals the array length.
            for (int i = 0; i < array.length(); i++)
            {
                MagicTvItem item = new MagicTvItem();
                JsonObjectWrapper itemWrapper = array.getObject(i);
                // The item takes its fields from the PlainVideoDetail that VideoInfoManager
                // parses, and the same parsed video is reused below for saving.
                PlainVideoDetail video = VideoInfoManager.getInstance().parseVideoInfo(itemWrapper, false);
                item.copyFrom(video);
                MagicLog.debug(TAG, "magicTv list video: " + item.toString());
                list.add(item);

                // Only videos with a non-empty id whose first character is not 'a' are queued for
                // saving; e.g. id "a12" is skipped and "812" is saved.
                if (!TextUtils.isEmpty(video.getVideoId()) && video.getVideoId().charAt(0) != 'a')
                    insertContent.add(VideoInfoManager.getInstance().toContentValues(video));
            }
            // The list is resolved first and the bulk save is issued afterwards in the same run on
            // the handler thread; an empty batch skips the save entirely.
            locker.resolve(list);
            if (insertContent.size() > 0)
                VideoInfoManager.getInstance().bulkSave(insertContent);
        } else
        {
            // This rejection reaches LoadCallback.onError through loadData, which passes the
            // callback its own fixed message instead of this exception's text.
            locker.reject(new Exception("\u4f60\u6101\u5565\uff0c\u89e3\u6790\u5206\u7c7b\u6570\u636e\u51fa\u9519\u4e86\uff0c\u4f60\u60f3\u548b\u5730\u301c\u301c"));
        }
    }

    /**
     * Each call sends a new request; there is no guard against overlapping loads, and all loads
     * write the same limit and banner fields that notifyResult reads.
     */
    @MainThread
    public void loadData(Object lastId, final LoadCallback callback)
    {
        HttpRequest request = HttpRequest.post(ApiUrls.URL_MAGIC_TV);
        // A null lastId, or one whose toString is empty, sends no lastid parameter, which is what
        // refresh relies on by passing "".
        if (lastId != null && !TextUtils.isEmpty(lastId.toString()))
        {
            request.addParam("lastid", lastId.toString());
        }
        request.sendAsPromise()
                .then(new SimplePromiseResolver()
                {
                    @Override
                    public Promise<ArrayList<MagicTvItem>> resolve(Object result)
                    {
                        return parseInBackground((HttpResponse) result);
                    }

                    public Promise<ArrayList<MagicTvItem>> parseInBackground(final HttpResponse resp)
                    {
                        // Promise.make on handlerThread's looper moves parsing and the database
                        // save off the thread that received the response.
                        return Promise.make(new Promise.DirectFunction<ArrayList<MagicTvItem>>()
                        {
                            @Override
                            public void run(Promise.Locker<ArrayList<MagicTvItem>> locker)
                            {
                                parseResponse(resp, locker);
                            }
                        }, handlerThread.getLooper());
                    }
                })
                .then(new DirectResolver()
                {
                    // Rejections from the request or from parseResponse land here and are turned
                    // into a null result after the callback is told.
                    @Override
                    public Object reject(Exception e)
                    {
                        return notifyError(e);
                    }

                    @Override
                    public Object resolve(Object resultHolder)
                    {
                        return notifyResult((ArrayList<MagicTvItem>) resultHolder);
                    }

                    // Reads the limit and banner fields written by the most recent parse, not
                    // values tied to this particular request.
                    public ArrayList<MagicTvItem> notifyResult(ArrayList<MagicTvItem> result)
                    {
                        if (callback != null)
                        {
                            callback.onSuccess(result, limit, banner);
                        }
                        return null;
                    }

                    public ArrayList<MagicTvItem> notifyError(Exception e)
                    {
                        if (callback != null)
                        {
                            callback.onError("获取数据失败");
                        }
                        return null;
                    }
                });
    }

    /**
     * Settles the locker with an empty list, so a chain waiting on it continues with no items.
     */
    public void resolveEmpty(Promise.Locker<ArrayList<MagicTvItem>> locker)
    {
        locker.resolve(new ArrayList<MagicTvItem>());
    }

    /**
     * Resets the inherited total and limit counters and asks for the first page with no lastid.
     */
    public void refresh(final LoadCallback callback)
    {
        total = 0;
        limit = 0;
        loadData("", callback);
    }

    /**
     * Same request as loadData; unlike refresh, it leaves the paging counters untouched.
     */
    public void reload(Object lastId, final LoadCallback callback)
    {
        loadData(lastId, callback);
    }

    /**
     * A null banner object, or one whose string form is empty, yields a fresh empty header;
     * otherwise cover, title and type come from the banner and content from its "param" child.
     */
    private MagicTvHeader parseBanner(JsonObjectWrapper bannerObject)
    {
        MagicTvHeader banner = new MagicTvHeader();
        if (null == bannerObject || TextUtils.isEmpty(bannerObject.toString()))
        {
            return banner;
        }
        MagicLog.debug(TAG, "bannerObject: " + bannerObject.toString());
        JsonObjectWrapper paramObject = bannerObject.getChildObject("param");
        MagicLog.debug(TAG, "paramObject: " + paramObject.toString());
        banner.setCoverUrl(bannerObject.getString(KEY_COVER));
        banner.setTitle(bannerObject.getString(KEY_TITLE));
        banner.setType2(bannerObject.getString(KEY_TYPE));
        // getType3 returns the value just stored by setType2, so this compares the banner's own
        // type with TYPE_URL.
        if (banner.getType3().equals(TYPE_URL))
        {
            banner.setContent(paramObject.getString(KEY_URL));
        } else
        {
            banner.setContent(paramObject.getString(KEY_ID));
        }
        return banner;
    }

    /**
     * onSuccess receives the parsed items, the limit field and the current banner; onError
     * receives a fixed message.
     */
    public interface LoadCallback
    {
        public void onSuccess(ArrayList<MagicTvItem> list, int limit, MagicTvHeader banner);

        public void onError(String message);
    }
}
