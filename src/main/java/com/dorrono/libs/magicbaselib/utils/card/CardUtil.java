/*
 * Loads recommendation cards, either from the server or from locally stored videos, and returns
 * them through promises. `fetchCards` posts to the recommend URL and then parses the response on
 * the shared worker thread. `fetchCardsByIds` reads each id from the local video store and
 * attaches the locally recorded liked state. Both need `BaseContentStore.init` to have set
 * `handlerThread`, and `fetchCards` also needs `ApiUrls.init`. The `Callback` methods have empty
 * bodies, so this store keeps no card list of its own.
 */
package com.dorrono.libs.magicbaselib.utils.card;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.user.FavoriteManager;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.util.ArrayList;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

public class CardUtil extends BaseContentStore implements Callback {
    private static final String TAG = "CardUtil";
    private static CardUtil instance = null;

    public static synchronized CardUtil getInstance() {
        return instance;
    }

    /**
     * Creates the singleton once and binds it to the discovery table URI. Later calls keep the
     * first instance.
     */
    public static void init() {
        if (instance == null) {
            instance = new CardUtil();
            instance.setUri(DatabaseConstants.DISCOVERY_TABLE_URI);
        }
    }

    @Override
    public void add(Object item) {

    }

    @Override
    public void remove(Object item) {

    }

    @Override
    public void put(Object card) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void bindSource(HttpResponse httpResponse) {

    }

    @Override
    public void replaceItem(Object item) {

    }

    @Override
    public void notifyItem(Object item) {

    }

    @WorkerThread
    public void parseCardResponse(HttpResponse res, Promise.Locker<ArrayList<CardItem>> locker) {
        if (res.success && res.dataArray != null) {
            ArrayList<CardItem> list = new ArrayList<>();
            JsonArrayWrapper jsonArray = res.dataArray;
            for (int i = 0; i < jsonArray.length(); i++) {
                CardItem item = new CardItem();
                JsonObjectWrapper jo = jsonArray.getObject(i);
                PlainVideoDetail detail = VideoInfoManager.getInstance().parseVideoInfo(jo, true);
                item.copyFrom(detail);
                if (detail != null) {
                    String isLike = jo.getString("is_like");
                    MagicLog.debug(TAG, "is_Like: " + isLike);
                    if (isLike.equals("0")) {
                        item.setLike(false);
                    } else {
                        item.setLike(true);
                    }
                }
                list.add(item);
            }
            locker.resolve(list);
        } else {
            locker.reject(new Exception("你愁啥，解析Card数据出错了，你想咋地〜〜"));
        }
    }

    /**
     * Ids with no locally stored video are skipped, so the list can be shorter than the input. An
     * empty input resolves to an empty list. The liked state comes from the local favourites, not
     * from the server.
     */
    private void loadCardsFromDb(ArrayList<String> list, Promise.Locker<ArrayList<CardItem>> locker) {
        MagicLog.debug(TAG, "getDataFromDB");
        ArrayList<CardItem> cards = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CardItem item = new CardItem();
            PlainVideoDetail detail = VideoInfoManager.getInstance().loadLocalVideo(list.get(i));
            if (detail != null) {
                boolean isLike = FavoriteManager.getInstance().isLikedLocally(detail.getVideoId());
                item.copyFrom(detail);
                item.setLike(isLike);
                cards.add(item);
            }
        }
        locker.resolve(cards);
    }

    @MainThread
    public Promise<ArrayList<CardItem>> fetchCards(int num) {
        HttpRequest req = HttpRequest.post(ApiUrls.URL_CARD_RECOMMEND);
        req.addParam("get_num", Integer.toString(num));
        req.addParam("check_like", "1");
        return req.sendAsPromise().then(new SimplePromiseResolver() {
            @Override
            public Object resolve(Object response) {
                // Returns a promise rather than a list, so the chain continues with the cards
                // produced on the worker looper.
                return parseAsync((HttpResponse) response);
            }

            public Promise<ArrayList<CardItem>> parseAsync(final HttpResponse res) {
                return Promise.make(new Promise.DirectFunction<ArrayList<CardItem>>() {
                    @Override
                    public void run(Promise.Locker<ArrayList<CardItem>> locker) {
                        parseCardResponse(res, locker);
                    }
                }, handlerThread.getLooper());
            }

        });
    }

    @MainThread
    public Promise<ArrayList<CardItem>> fetchCardsByIds(final ArrayList<String> ids) {
        return (Promise<ArrayList<CardItem>>)Promise.resolveValue(Promise.make(new Promise.DirectFunction<ArrayList<CardItem>>() {
            @Override
            public void run(Promise.Locker<ArrayList<CardItem>> locker) {
                loadCardsFromDb(ids, locker);
            }
        }, handlerThread.getLooper()));
    }
}
