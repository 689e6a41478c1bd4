/*
 * Drives the user centre through its real screens under Robolectric, backed by the local
 * TestServer. Each test starts from a fresh server and a completed QQ sign-in. It then loads
 * server data by resource name before building the screen that reads it, and uses Loopers.await to
 * wait for a condition whenever loading or posting happens off the main path. Assertions read
 * visible text, view visibility, and the records the server received.
 */
package com.zalneno.magicbox.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.LikeActivity;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older half's user centre (the home's Me tab and its rows), each after a QQ sign-in from the
 * tab through UC_LoginActivity: the unread counts and messages (UC_MsgActivity), the account
 * conflict prompt over the home, the likes (LikeActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class UserCentreTest {

    /** My comment on film 42 and 小红's reply to it. */
    private static final String REPLIED_COMMENT = "[{\"commentid\":\"1\",\"postid\":\"42\",\"userid\":\"7\",\"content\":\"拍得真好\","
            + "\"addtime\":\"1700000000\",\"referid\":\"0\"},{\"commentid\":\"2\",\"postid\":\"42\",\"userid\":\"8\","
            + "\"content\":\"同感\",\"addtime\":\"1700000100\",\"referid\":\"1\",\"referfid\":\"1\"}]";

    /**
     * Built and signed in by signIn before every test, so each test starts on the home with the Me
     * tab already showing the signed-in name.
     */
    private ActivityHomeNew home;

    @Before
    public void signIn() throws Exception {
        // Clearing after start drops the resources and records of earlier tests; otherwise counts
        // such as the two favorites records would carry over.
        TestServer.start();
        TestServer.clear();
        // User 7 is the QQ account that signs in and has chat id mb7. User 8 has only a name; the
        // chat messages later come from mb8.
        TestServer.put("users", "[{\"uid\":\"7\",\"username\":\"阿明\",\"platform\":\"qq\",\"openid\":\"qq-7\",\"huanxin_uid\":\"mb7\"},"
                + "{\"uid\":\"8\",\"username\":\"小红\"}]");
        // Video 42 lasts 95 seconds, which the likes list shows as 1:35 (95 = 1 × 60 + 35); video
        // 43 has no duration.
        TestServer.put("videos", "[{\"id\":\"42\",\"title\":\"短片\",\"duration_int\":\"95\",\"pdownlink\":"
                + "[[{\"type\":\"mp4\",\"video\":\"http://cdn.example/v/42.mp4\"}]]},{\"id\":\"43\",\"title\":\"新片\"}]");
        // Sets the QQ account the sign-in will return; its openid qq-7 matches user 7's.
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "qq-7", "阿明", "");

        home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        home.findViewById(R.id.home_tab_me).performClick();
        final TextView name = home.findViewById(R.id.uc_tv_login);
        // Before sign-in the name label shows the sign-in prompt text, which proves the Me tab
        // starts signed out.
        assertEquals("点击登录", name.getText().toString());
        home.findViewById(R.id.userInfoLayout).performClick();
        // Robolectric only records the start request, so the login screen is built from the intent
        // the home tried to start.
        final UC_LoginActivity login = Robolectric.buildActivity(UC_LoginActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.leadlogin_qq).performClick();
        // The QQ sign-in completes asynchronously, and the screen finishes itself once it does;
        // isLogin true in its result is what the home acts on.
        Loopers.await(login::isFinishing);
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", false));
        // The home updates the name on the Me tab some time after the login result, hence the wait
        // rather than a direct check.
        Loopers.await(() -> "阿明".equals(name.getText().toString()));
    }

    /**
     * Collects the text of every TextView in the tree, depth first with a parent before its
     * children, appending to out and returning it so calls can nest.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void messagesShowTheirUnreadCountsAndRepliesToMyComments() throws Exception {
        // The reply must be on the server before the Me tab reloads, because the badges are read
        // from it.
        TestServer.put("comments", REPLIED_COMMENT);
        // The chat signs in as at the app's next start (WelcomeActivity); 小红 writes twice.
        MagicBoxApplication.getInstance().checkLogin(null);
        // checkLogin signs the chat in asynchronously as user 7's chat id; the messages below are
        // only delivered to listeners once mb7 is current.
        Loopers.await(() -> "mb7".equals(EMChatManager.getInstance().getCurrentUser()));
        for (int i = 0; i < 2; i++) {
            EMMessage chat = EMMessage.createSendMessage(EMMessage.Type.TXT);
            chat.addBody(new TextMessageBody("你好"));
            chat.setFrom("mb8");
            // Sets the addressee; with mb7 logged in, the chat manager stores each message in
            // mb7's conversation with mb8 and raises a new-message event.
            chat.setReceipt("mb7");
            EMChatManager.getInstance().sendMessage(chat, null);
        }
        // Leaving and returning to the Me tab makes it reload its rows and unread counts.
        home.findViewById(R.id.home_tab_box).performClick();
        home.findViewById(R.id.home_tab_me).performClick();
        final ViewGroup me = home.findViewById(R.id.uc_default_lv);
        // Collects every visible badge in the Me list; the 2 matches the two chats just sent, and
        // the 1 must appear on another row.
        Loopers.await(() -> {
            List<String> counts = new ArrayList<>();
            for (int i = 0; i < me.getChildCount(); i++) {
                TextView count = me.getChildAt(i).findViewById(R.id.item_uc_default_msgnum);
                if (count != null && count.isShown()) {
                    counts.add(count.getText().toString());
                }
            }
            return counts.containsAll(Arrays.asList("1", "2"));
        });

        UC_MsgActivity messages = Robolectric.buildActivity(UC_MsgActivity.class).setup().get();
        final View root = messages.getWindow().getDecorView();
        // The message list loads from the server asynchronously; the reply text appearing means
        // the comments have been shown.
        Loopers.await(() -> texts(root, new ArrayList<>()).contains("同感"));
        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.contains("小红"));
        assertTrue(shown.contains("拍得真好"));
        // Opening the messages must tell the server exactly once that the notices were read.
        assertEquals(1, TestServer.records("notices_read").size());
    }

    @Test
    public void aPullDownAfterAnEmptyListShowsTheNewReplies() throws Exception {
        // The server holds no comments here, since signIn cleared it, so the list loads empty and
        // the empty layout appears.
        UC_MsgActivity messages = Robolectric.buildActivity(UC_MsgActivity.class).setup().get();
        View empty = messages.findViewById(R.id.empty_msg_layout);
        Loopers.await(() -> empty.getVisibility() == View.VISIBLE);
        TestServer.put("comments", REPLIED_COMMENT);
        // Calls the pull-down listener directly instead of simulating a drag; it refetches the
        // comments now on the server.
        messages.onRefreshListener2.onPullDownToRefresh((PullToRefreshListView) messages.findViewById(R.id.ucmsg_listview));
        View root = messages.getWindow().getDecorView();
        Loopers.await(() -> texts(root, new ArrayList<>()).contains("同感"));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aSignInOnAnotherDeviceIsShownOverTheHome() throws Exception {
        MagicBoxApplication.getInstance().connectionConflict();
        Loopers.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's context wraps the home activity itself, showing the prompt is attached to
        // the home and not to the application.
        assertSame(home, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void likesShowTheServersListAndSyncALikeMadeInTheApp() throws Exception {
        // The server already knows user 7's like of film 42.
        TestServer.put("favorites", "[{\"uid\":\"7\",\"postid\":\"42\",\"like_time\":\"1700000000\"}]");
        // Liked on the home card while the post did not go through: still to be posted.
        DataDbManager3.addLikebyUniqid(43L, "{\"id\":\"43\",\"pfullname\":\"新片\"}");

        // The list shows the server's likes; the like of 43 is stored only on the device and is
        // still flagged for posting.
        LikeActivity likes = Robolectric.buildActivity(LikeActivity.class).setup().get();
        final View root = likes.getWindow().getDecorView();
        Loopers.await(() -> texts(root, new ArrayList<>()).contains("短片"));
        assertTrue(texts(root, new ArrayList<>()).contains("1:35"));
        // The device-only like is posted, which brings the server's favorites records to two, the
        // second for post 43 under uid 7.
        Loopers.await(() -> TestServer.records("favorites").size() == 2);
        assertEquals("7", TestServer.record("favorites", "postid", "43").getString("uid"));
        // After a successful post, the local like is no longer flagged for posting.
        Loopers.await(() -> !DataDbManager3.loadLikebyId(43L).getUniqidneedtopost());
    }
}
