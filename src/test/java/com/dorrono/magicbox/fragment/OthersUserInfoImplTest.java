/*
 * Opens a video's detail page that has one comment and pauses the looper of the thread named
 * MagicThread. It then taps the commenter's avatar to open the profile page and backs out before
 * that thread can run. Unpausing afterwards lets the queued profile load finish with no page left
 * to show it. The test passes once UserInfoLoader holds a cached user 6; the tall screen qualifier
 * leaves the detail page room for the comment row.
 */
package com.dorrono.magicbox.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.magicbox.main.FrontPageFixture;
import com.dorrono.magicbox.main.OthersUserInfoFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;
import com.dorrono.magicbox.videoplay.PlayerFixture;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Another user's profile page, opened from a commenter's avatar under a video: a profile that
 * arrives after the page has been left is still kept for the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OthersUserInfoImplTest {

    /**
     * Returns the profile fragment nested inside OthersUserInfoFragment, or null while that page
     * is not in the activity.
     */
    private static OthersUserInfoImpl profilePage(BaseActivity activity) {
        OthersUserInfoFragment page = activity.findFragment(OthersUserInfoFragment.class);
        return page == null ? null : FrontPageFixture.child(page, OthersUserInfoImpl.class);
    }

    @Test
    public void aProfileArrivingAfterThePageIsLeftIsStillKept() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("videos", "[{\"id\":\"41\",\"title\":\"Harbor Lights\"}]");
        TestServer.put("users", "[{\"uid\":\"6\",\"username\":\"sailor\"}]");
        // The comment's userid 6 matches the seeded user, so the avatar leads to sailor's profile.
        TestServer.put("comments", "[{\"commentid\":\"1\",\"postid\":\"41\",\"userid\":\"6\",\"content\":\"first light\","
                + "\"addtime\":\"1450000000\",\"content_type\":\"0\",\"referid\":\"0\",\"referfid\":\"0\"}]");
        DetailVideoPlayFragment detail = PlayerFixture.openDetail("41", null);
        BaseActivity activity = (BaseActivity) detail.getActivity();
        FrontPageFixture.await(() -> FrontPageFixture.findText(detail.getView(), "first light") != null);
        View row = FrontPageFixture.findText(detail.getView(), "first light");
        // Climbs from the matching text view up to its comment row, whose avatar is the view to
        // click; the loop relies on the text sitting inside such a row.
        while (row.getId() != R.id.commentitem_layout) {
            row = (View) row.getParent();
        }

        // The app's work thread, which reads and parses the profile, is held until the page is left.
        Looper work = ShadowLooper.getAllLoopers().stream()
                .filter(l -> "MagicThread".equals(l.getThread().getName())).findFirst().get();
        // The pause comes before the click, so the profile work queues instead of running.
        shadowOf(work).pause();
        row.findViewById(R.id.commentitem_avatar).performClick();
        FrontPageFixture.await(() -> profilePage(activity) != null && profilePage(activity).isResumed());
        OthersUserInfoImpl page = profilePage(activity);
        activity.onBackPressed();
        // A null view means the profile page is torn down before the work thread resumes.
        FrontPageFixture.await(() -> page.getView() == null);
        shadowOf(work).unPause();
        FrontPageFixture.await(() -> UserInfoLoader.getCachedUser("6") != null);
    }
}
