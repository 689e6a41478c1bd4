/*
 * Checks the contribution ranking dialog opened from the watch screen. It has two lists:
 * consumption in the current live, and consumption across all of the broadcaster's lives. Setup
 * seeds users, the open room 7 and five consume records for broadcaster 1, then signs in as the
 * viewer. The test opens the dialog once the chat room is joined, reads each list row by row
 * through rows(), and compares names and amounts against totals summed from those records.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.libs.vmovierlive.LiveFixture;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.zalneno.magicbox.live.R;
import com.zalneno.magicbox.testing.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The contribution ranking of a live room and of its broadcaster. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContributionDialogTest {

    private ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        LiveFixture.startApp();
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"1\",\"username\":\"主播\",\"platform\":\"qq\",\"openid\":\"host\"},"
                + "{\"uid\":\"2\",\"username\":\"观众\",\"platform\":\"qq\",\"openid\":\"viewer\"},"
                + "{\"uid\":\"3\",\"username\":\"甲\"},{\"uid\":\"4\",\"username\":\"乙\"}]");
        TestServer.put("live_rooms", "[{\"liveid\":\"7\",\"chatroomId\":\"room7\",\"broadcaster_uid\":\"1\","
                + "\"is_open\":\"1\",\"is_close\":\"0\",\"rtmp\":\"rtmp://127.0.0.1/live/7\"}]");
        // Earlier lives of the same broadcaster count for the broadcaster's ranking only.
        TestServer.put("consumes", "[{\"uid\":\"3\",\"liveid\":\"7\",\"broadcaster_uid\":\"1\",\"amount\":50},"
                + "{\"uid\":\"4\",\"liveid\":\"7\",\"broadcaster_uid\":\"1\",\"amount\":188},"
                + "{\"uid\":\"2\",\"liveid\":\"7\",\"broadcaster_uid\":\"1\",\"amount\":10},"
                + "{\"uid\":\"3\",\"liveid\":\"7\",\"broadcaster_uid\":\"1\",\"amount\":30},"
                + "{\"uid\":\"2\",\"liveid\":\"5\",\"broadcaster_uid\":\"1\",\"amount\":500}]");
        // In room 7 the totals are uid 3: 50 + 30 = 80, uid 4: 188, uid 2: 10; uid 2's 500 in live
        // 5 is added only in the broadcaster list.
        LiveFixture.login("viewer");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Name and amount of each row, top to bottom. */
    private static List<String> rows(View list) {
        List<String> rows = new ArrayList<>();
        // Only children already laid out count, so the size check in the test waits until the
        // adapter has filled the list from the server.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            TextView name = (TextView) row.findViewById(i == 0 ? R.id.topConsumerFirstName : R.id.topConsumerNormalName);
            TextView amount = (TextView) row.findViewById(
                    i == 0 ? R.id.topConsumerFirstConsumeAmount : R.id.topConsumerNormalConsumeAmount);
            rows.add(name.getText() + " " + amount.getText());
        }
        return rows;
    }

    @Test
    public void rankingListsTheTopConsumersInOrder() throws Exception {
        screen = LiveFixture.watch("7");
        View room = LiveFixture.viewer(screen.get()).getView();
        LiveFixture.await(() -> "room7".equals(LiveChatKit.getInstance().getCurrentRoomId()));

        room.findViewById(R.id.chatRoomContribution).performClick();
        // The click opens the ranking dialog, so the latest dialog is that one.
        Dialog ranking = ShadowDialog.getLatestDialog();
        final View live = ranking.findViewById(R.id.liveRecyclerView);
        LiveFixture.await(() -> rows(live).size() == 3);
        // Sorted by amount, descending: 188, 80, 10. Below the top row each amount is shown after
        // the "贡献" prefix and two spaces.
        assertEquals(Arrays.asList("乙 188", "甲 贡献  80", "观众 贡献  10"), rows(live));

        // Switches the dialog to the broadcaster ranking, which fills a list of its own.
        ranking.findViewById(R.id.topConsumerByBroadcaster).performClick();
        final View all = ranking.findViewById(R.id.broadcasterRecyclerView);
        LiveFixture.await(() -> rows(all).size() == 3);
        // Across lives: uid 2 has 10 + 500 = 510, then uid 4 with 188, then uid 3 with 80.
        assertEquals(Arrays.asList("观众 510", "乙 贡献  188", "甲 贡献  80"), rows(all));
    }
}
