/*
 * Seeds TestServer with videos, one user and that user's likes, signs in through StoreFixture,
 * then exercises FavoriteManager's setLike, isLikedLocally, isLikedAsync and its paged
 * FavoriteListLoader. The helpers setLike, likedOnServer and load each wrap a callback or promise
 * and poll Loopers until an AtomicReference is filled. Likes for ids that are not in the seeded
 * videos (v8, w1) come back as errors, which the tests use to create local likes that stay
 * unsynced.
 */
package com.dorrono.libs.magicbaselib.utils.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.dorrono.libs.magicbaselib.utils.favorite.item.SyncState;
import com.dorrono.libs.magicbaselib.utils.storage.PageCallback;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.tangye.utils.async.resolver.DirectResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Likes of a signed-in user: set, checked on the server, and merged with likes not yet synced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteManagerTest {

    /**
     * Returns the Boolean from onLikeChanged or the String from onError, and callers tell the two
     * apart with instanceof.
     */
    private static Object setLike(String videoId, boolean like) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        FavoriteManager.getInstance().setLike(videoId, like, new FavoriteManager.LikeCallback() {
            @Override
            public void onLikeChanged(boolean isLiked) {
                outcome.set(isLiked);
            }

            @Override
            public void onError(String msg) {
                outcome.set(msg);
            }
        });
        Loopers.await(() -> outcome.get() != null);
        return outcome.get();
    }

    private static boolean likedOnServer(String videoId) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        FavoriteManager.getInstance().isLikedAsync(videoId).then(new DirectResolver<Boolean, Void>() {
            @Override
            public Void resolve(Boolean liked) {
                outcome.set(liked);
                return null;
            }

            @Override
            public Void reject(Exception e) {
                outcome.set(e);
                return null;
            }
        });
        Loopers.await(() -> outcome.get() != null);
        return (Boolean) outcome.get();
    }

    @Test
    public void setsChecksAndMergesLikes() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"v1\",\"title\":\"One\",\"series_title\":\"S\"},"
                + "{\"id\":\"v2\",\"title\":\"Two\",\"series_title\":\"S\"},"
                + "{\"id\":\"v3\",\"title\":\"Three\",\"series_title\":\"S\"}]");
        // The openid matches the login below, so the signed-in user is uid 7, which the stored
        // like's uid confirms.
        TestServer.put("users", "[{\"uid\":\"7\",\"username\":\"fan\",\"platform\":\"qq\",\"openid\":\"fav-openid\"}]");
        // v2 was liked at 300 and v1 at 100, so v2 comes before v1 in the newest-first list.
        TestServer.put("favorites", "[{\"uid\":\"7\",\"postid\":\"v1\",\"like_time\":\"100\"},"
                + "{\"uid\":\"7\",\"postid\":\"v2\",\"like_time\":\"300\"}]");
        StoreFixture.startApp();
        StoreFixture.login("fav-openid");
        FavoriteManager favorites = FavoriteManager.getInstance();

        // A like the server accepts is kept there, and the local row goes once it is synced.
        assertEquals(Boolean.TRUE, setLike("v3", true));
        JSONObject like = null;
        // Scans every favorites record for v3; if more than one matches, the last is kept.
        for (Object record : TestServer.records("favorites")) {
            if ("v3".equals(((JSONObject) record).getString("postid"))) {
                like = (JSONObject) record;
            }
        }
        assertNotNull(like);
        assertEquals("7", like.getString("uid"));
        // The local row is removed asynchronously after the sync, so the test polls instead of
        // asserting at once.
        Loopers.await(() -> !favorites.isLikedLocally("v3"));

        // With no local row the check asks the server.
        assertTrue(likedOnServer("v3"));
        // v9 was never liked anywhere, so the server answers false.
        assertFalse(likedOnServer("v9"));

        // A like the server refuses stays local and unsynced, and the list merges it in, newest first.
        assertTrue(setLike("v8", true) instanceof String);
        assertTrue(favorites.isLikedLocally("v8"));
        // Loads the likes of uid 7; reset is called before the first page.
        FavoriteManager.FavoriteListLoader loader = favorites.createLoader("7");
        loader.reset();
        final List<String> ids = new ArrayList<>();
        boolean more = load(loader, ids);
        // The unsynced v8 comes first, then v3 ahead of v2 (300) and v1 (100).
        assertEquals("[v8, v3, v2, v1]", ids.toString());
        // All four fit in one page, so no further page is reported.
        assertFalse(more);
    }

    /** Loads one page into ids and returns its hasMore. */
    private static boolean load(FavoriteManager.FavoriteListLoader loader, final List<String> ids) throws Exception {
        // Null until a callback runs; onError also records "error: msg" in ids, so the id
        // assertion shows the failure.
        final AtomicReference<Boolean> more = new AtomicReference<>();
        loader.load(new PageCallback<SyncState>() {
            @Override
            public void onPage(List<SyncState> items, boolean hasMore) {
                for (SyncState item : items) {
                    ids.add(item.getVideoId());
                }
                more.set(hasMore);
            }

            @Override
            public void onError(String msg) {
                ids.add("error: " + msg);
                more.set(false);
            }
        });
        Loopers.await(() -> more.get() != null);
        return more.get();
    }

    @Test
    public void theNextServerPageFollowsTheLastServerItem() throws Exception {
        TestServer.start();
        TestServer.clear();
        StringBuilder videos = new StringBuilder("[");
        StringBuilder likes = new StringBuilder("[");
        // i runs from 10 to 20, giving 11 videos and 11 likes s10..s20 with like_time 200 - i,
        // that is 190 down to 180, so newest first is s10 through s20.
        for (int i = 10; i < 21; i++) {
            videos.append(i == 10 ? "" : ",").append("{\"id\":\"s").append(i).append("\",\"title\":\"S\"}");
            likes.append(i == 10 ? "" : ",").append("{\"uid\":\"8\",\"postid\":\"s").append(i)
                    .append("\",\"like_time\":\"").append(200 - i).append("\"}");
        }
        TestServer.put("videos", videos.append("]").toString());
        // uid 8 owns every seeded like and matches the openid used at login.
        TestServer.put("users", "[{\"uid\":\"8\",\"username\":\"fan\",\"platform\":\"qq\",\"openid\":\"page-openid\"}]");
        TestServer.put("favorites", likes.append("]").toString());
        StoreFixture.startApp();
        StoreFixture.login("page-openid");

        // A like the server refuses comes first, so the first page ends one short of the server page.
        assertTrue(setLike("w1", true) instanceof String);
        FavoriteManager.FavoriteListLoader loader = FavoriteManager.getInstance().createLoader("8");
        loader.reset();
        final List<String> ids = new ArrayList<>();
        // Two loads give a first page that has more and a second that does not.
        assertTrue(load(loader, ids));
        assertFalse(load(loader, ids));
        // Twelve ids, w1 followed by s10..s20 with none repeated or skipped: the second page
        // starts after the last server item of the first page, not at an offset counted from
        // merged items.
        assertEquals("[w1, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20]", ids.toString());
    }
}
