/*
 * Seeds two users, a video and two comments, where c2 by user 6 answers c1 by user 5, and signs in
 * as user 5. It then sends MainActivity a new intent with notification extras, which opens
 * MessageFragment. After opening the notice tab, it waits for the replier's name inside a list
 * with no pending updates, taps the reply text, types into the CommentMaskDialog and posts. The
 * last check finds the new comment on the server by its content and reads which comment it refers
 * to.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.magicbox.comment.CommentMaskDialog;
import com.dorrono.magicbox.utils.NotificationHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message centre, opened from a tapped notification: a reply to the user's comment shows who
 * replied, and tapping the reply opens the dialog whose answer is stored against that reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void aReplyNoticeShowsTheReplierAndAnswersTheReply() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("users", "[{\"uid\":\"5\",\"username\":\"Me\",\"platform\":\"qq\",\"openid\":\"qq-openid-5\"},"
                + "{\"uid\":\"6\",\"username\":\"Replier\"}]");
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\"}]");
        // c2's referid and referfid both point to c1, the signed-in user's own comment, so c2 is a
        // reply to user 5; its addtime of 200 comes after c1's 100.
        TestServer.put("comments", "[{\"commentid\":\"c1\",\"postid\":\"41\",\"userid\":\"5\",\"content\":\"Nice\",\"addtime\":\"100\",\"referid\":\"0\",\"referfid\":\"0\"},"
                + "{\"commentid\":\"c2\",\"postid\":\"41\",\"userid\":\"6\",\"content\":\"Thanks\",\"addtime\":\"200\",\"referid\":\"c1\",\"referfid\":\"c1\"}]");
        AppFixture.grantPermissions();
        AppFixture.guideSeen();
        ActivityController<MainActivity> controller = AppFixture.launch();
        MainActivity main = controller.get();
        AppFixture.awaitScreen(main, FrontPageFragment.class);
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "qq-openid-5", "Me", null);
        LoginUtil.getInstance().loginWithQq(main);
        AppFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserUtil.getInstance().isLoggedIn();
            }
        });

        // newIntent delivers the intent to the running activity; TYPE_MULTI with EXTRA_USED false
        // is the extras combination the test expects to lead to the message screen.
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra(NotificationHelper.EXTRA_TYPE, NotificationHelper.TYPE_MULTI)
                .putExtra(NotificationHelper.EXTRA_USED, false));
        final MessageFragment message = AppFixture.awaitScreen(main, MessageFragment.class);
        // The notice tab is clicked first, so the list searched below is the notice list.
        AppFixture.click(message.getView(), R.id.messageTitleNoticeTv);
        AppFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notice is shown, and its list has laid out the rows it was given.
                TextView name = FrontPageFixture.findText(message.getView(), "Replier");
                // Walks up from the name's TextView to the nearest RecyclerView ancestor; if the
                // name is not found yet, or no RecyclerView encloses it, the condition is false
                // and the wait goes on.
                for (ViewParent parent = name == null ? null : name.getParent(); parent != null; parent = parent.getParent()) {
                    if (parent instanceof RecyclerView) {
                        // hasPendingAdapterUpdates stays true until the adapter's queued changes
                        // are laid out, so the reply row found below reflects the current data.
                        return !((RecyclerView) parent).hasPendingAdapterUpdates();
                    }
                }
                return false;
            }
        });

        // The text "Thanks" belongs to comment c2, so the click targets that reply and not c1.
        TextView reply = FrontPageFixture.findText(message.getView(), "Thanks");
        reply.performClick();
        // getLatestDialog returns the dialog most recently created, which the assertions require
        // to be the comment dialog, showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentMaskDialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.commentEditText)).setText("Welcome");
        root.findViewById(R.id.postCommentView).performClick();
        // The post reaches the server some time after the click, so it is polled by content; a
        // referid of c2 shows the answer was attached to the reply rather than to c1.
        AppFixture.await(() -> TestServer.record("comments", "content", "Welcome") != null);
        assertEquals("c2", TestServer.record("comments", "content", "Welcome").get("referid"));
    }
}
