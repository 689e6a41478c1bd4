package com.zalneno.magicbox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalneno.magicbox.new2.Like;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older half's like stores: magicbox_data4 as the magic-box home's like button uses it, and
 * magicbox_data3 through DataCenter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataDbManager3Test {

    @Test
    public void likeOnACardIsKeptByMovieAndSlotAndUnlikeRemovesIt() {
        DataDbManager3.init(RuntimeEnvironment.getApplication());
        String json = "{\"id\":\"7\",\"pfullname\":\"雨夜的灯\"}";

        // HomeFragment.movielike while logged out: the like waits to be posted for the device.
        DataDbManager3.addLikebyDevice(7L, json);
        DataDbManager3.addDeviceLike(7L, 1, json);
        Like like = DataDbManager3.loadLikebyId(7L);
        assertEquals(json, like.getJson());
        assertTrue(like.getIsdevicecollect());
        assertTrue(like.getDeviceneedtopost());
        assertFalse(like.getIsuniqidcollect());
        assertTrue(DataDbManager3.isHasLikebyid("7"));
        assertEquals(json, DataDbManager3.loadDeviceLikebysSelectnum(1));
        assertEquals("none", DataDbManager3.loadDeviceLikebysSelectnum(2));

        // Unlike (DataDbUtil.delLike): the movie's like goes, the slot marker with it.
        DataDbManager3.delLikebyid("7");
        DataDbManager3.delDeviceLikebySelectnum(1);
        assertFalse(DataDbManager3.isHasLikebyid("7"));
        assertEquals("none", DataDbManager3.loadDeviceLikebysSelectnum(1));
    }

    @Test
    public void aLikeRemovedThroughTheDataCenterStaysRemoved() {
        DataDbManager2.init(RuntimeEnvironment.getApplication());
        DataDbManager2.addLike("{\"id\":\"9\",\"pfullname\":\"晨雾\",\"pdownlink\":[[{\"video\":\"http://127.0.0.1/v9.mp4\"}]]}");
        assertTrue(DataCenter.isInLikeList("9"));

        DataCenter.removeFromLikeList("9");
        assertFalse(DataCenter.isInLikeList("9"));
    }
}
