/*
 * Checks sending gifts from the gift panel of the watch screen. Setup seeds room 7, two priced
 * gifts and a balance of 100 coins for the viewer (uid 2), then signs in. openGiftPanel opens the
 * screen and waits for both the room join and the balance before tapping the gift button. The
 * first test follows the balance through a refused gift and a paid combo, then checks that only
 * one consume request reaches the server. The second checks that two different gifts each get
 * their own row.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.vmovierlive.LiveFixture;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.zalneno.magicbox.res.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sending gifts from the watch screen: paid from the coin balance, a combo consumed once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveChatGiftDialogTest {

    private ActivityController<FragmentActivity> screen;
    private View room;

    @Before
    public void setUp() throws Exception {
        LiveFixture.startApp();
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"1\",\"username\":\"主播\",\"platform\":\"qq\",\"openid\":\"host\"},"
                + "{\"uid\":\"2\",\"username\":\"观众\",\"platform\":\"qq\",\"openid\":\"viewer\"}]");
        TestServer.put("live_rooms", "[{\"liveid\":\"7\",\"chatroomId\":\"room7\",\"broadcaster_uid\":\"1\","
                + "\"is_open\":\"1\",\"is_close\":\"0\",\"rtmp\":\"rtmp://127.0.0.1/live/7\"}]");
        TestServer.put("gifts", "[{\"id\":\"2\",\"name\":\"甜甜圈\",\"price\":10},"
                + "{\"id\":\"8\",\"name\":\"包养卡\",\"price\":1888}]");
        // Every amount asserted below starts from this 100.
        TestServer.put("balances", "[{\"uid\":\"2\",\"amount\":100}]");
        LiveFixture.login("viewer");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Watches room 7 as the viewer, once the balance is in, and opens the gift panel. */
    private Dialog openGiftPanel() throws Exception {
        screen = LiveFixture.watch("7");
        room = LiveFixture.viewer(screen.get()).getView();
        // Waiting for the balance as well as the room means the panel opens with 100 already
        // loaded, which the first assertions depend on.
        LiveFixture.await(() -> "room7".equals(LiveChatKit.getInstance().getCurrentRoomId()) && coins() == 100);
        room.findViewById(R.id.chatRoomGift).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The chat user's amount: the client-side coin count that the panel's balance text is checked
     * against.
     */
    private static long coins() {
        return LiveChatKit.getInstance().getLiveChatUser().getAmount();
    }

    @Test
    public void giftsArePaidFromTheBalanceAndAComboIsConsumedOnce() throws Exception {
        Dialog panel = openGiftPanel();
        // Gifts are chosen by position among this grid's children, so the order of the cells
        // decides which gift each index selects.
        ViewGroup grid = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.giftShowView)).getChildAt(0);
        View send = panel.findViewById(R.id.giftSend);
        TextView balance = (TextView) panel.findViewById(R.id.giftBalanceTv);
        assertEquals("100", balance.getText().toString());

        // 包养卡 costs 1888: refused, the recharge question comes up and nothing is paid.
        grid.getChildAt(7).performClick();
        send.performClick();
        // The refusal opens a second dialog on top of the panel, and assertNotSame confirms that
        // it is a new one.
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertNotSame(panel, recharge);
        assertTrue(LiveFixture.showsText(recharge.getWindow().getDecorView(), "余额不足"));
        recharge.dismiss();
        // Balance and label stay at 100 because the refused gift is not charged.
        assertEquals(100, coins());
        assertEquals("100", balance.getText().toString());

        // 甜甜圈 costs 10: paid from the balance, twice more in the combo.
        grid.getChildAt(1).performClick();
        send.performClick();
        // 100 − 10 = 90 after the first send.
        assertEquals(90, coins());
        assertEquals("90", balance.getText().toString());
        View hit = panel.findViewById(R.id.giftHitLayout);
        // Each tap on the hit area sends one more of the same gift: 90 − 2 × 10 = 70.
        hit.performClick();
        hit.performClick();
        assertEquals(70, coins());
        assertEquals("70", balance.getText().toString());

        // The first of the combo shows in the chat; the server hears of it only when the combo has
        // run out.
        final View chat = room.findViewById(R.id.chatRoomChatRecyclerView);
        LiveFixture.await(() -> LiveFixture.showsText(chat, "观众 送了一个甜甜圈"));
        assertFalse(LiveFixture.showsText(chat, "观众 送了一个包养卡"));
        // The server gets nothing yet. The combo counts down on frames, which LiveFixture pauses
        // so that they follow the looper clock, and only await and idleFor move that clock
        // forward.
        assertEquals(0, TestServer.requests("consumeGift").size());

        // Once the combo runs out, one request arrives. The extra simulated second confirms no
        // second request follows.
        LiveFixture.await(() -> TestServer.requests("consumeGift").size() == 1);
        LiveFixture.idleFor(1000);
        JSONArray consumes = TestServer.requests("consumeGift");
        assertEquals(1, consumes.size());
        JSONObject params = consumes.getJSONObject(0).getJSONObject("params");
        assertEquals("7", params.getString("liveid"));
        assertEquals("2", params.getString("giftid"));
        // Quantity 3 is the send plus the two hits, carried in one request rather than three.
        assertEquals("3", params.getString("quantity"));
        // The stored balance matches the client's 70, and only one consume record was written.
        assertEquals(70, TestServer.record("balances", "uid", "2").getLongValue("amount"));
        assertEquals(1, TestServer.records("consumes").size());
    }

    @Test
    public void twoDifferentGiftsSentTogetherBothShow() throws Exception {
        Dialog panel = openGiftPanel();
        ViewGroup grid = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.giftShowView)).getChildAt(0);
        View send = panel.findViewById(R.id.giftSend);
        // 甜甜圈, then 棒棒哒 at once: each gets a row of its own.
        grid.getChildAt(1).performClick();
        send.performClick();
        grid.getChildAt(2).performClick();
        send.performClick();

        final View rows = room.findViewById(R.id.chatRoomGiftView);
        // The test waits for the later gift, then asserts the earlier one is still shown, so the
        // second did not replace the first's row.
        LiveFixture.await(() -> LiveFixture.showsText(rows, "送了一个棒棒哒"));
        assertTrue(LiveFixture.showsText(rows, "送了一个甜甜圈"));
    }
}
