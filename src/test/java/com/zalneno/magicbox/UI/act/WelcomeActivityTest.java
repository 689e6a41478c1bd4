package com.zalneno.magicbox.UI.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;

import com.dorrono.magicbox.main.FrontPageFixture;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.expression.EmotionUtil_MC;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.db.DataDbManager;
import com.zalneno.magicbox.db.DataDbManager2;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.new2.Like;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older half's start (WelcomeActivity): a first run carries a like of an old version through
 * the old databases into the current one, fetches the backend's emotions, and shows the lead
 * screen, where a sign-in merges the device's watch records into the account; the next start goes
 * to the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class WelcomeActivityTest {

    private static String next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunMigratesAndFetchesEmotionsThenLeadsAndTheNextStartGoesHome() throws Exception {
        TestServer.start();
        TestServer.clear();
        TestServer.put("emotions", "[{\"txt\":\"开心\",\"url\":\"" + TestServer.url("emotions/happy.png")
                + "\",\"is_show\":\"1\"}]");
        TestServer.putFile("emotions/happy.png", FrontPageFixture.png(Color.YELLOW));
        // A like that an old version kept in its first database.
        String film = "{\"id\":\"42\",\"pfullname\":\"短片\",\"pdownlink\":[[{\"type\":\"mp4\","
                + "\"video\":\"http://cdn.example/42.mp4\"}]]}";
        DataDbManager.addLike(film);

        Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final File emotion = new File(EmotionUtil_MC.EMOTION_PATH, "开心");
        Loopers.await(() -> emotion.length() > 0);
        assertEquals("开心", EmotionUtil_MC.getInstance().getEmotionList().get(0).getTxt());
        Like moved = DataDbManager3.loadLikebyId(42);
        assertEquals(film, moved.getJson());
        assertTrue(moved.getIsdevicecollect() && moved.getDeviceneedtopost() && moved.getUniqidneedtopost());
        assertTrue(DataDbManager.loadAllLike2().isEmpty() && DataDbManager2.loadAllLike2().isEmpty());
        assertEquals(LeadLoginActivity.class.getName(), next(first));

        // Signing in there, with films watched on this device and on the account: asked, the
        // device's watch records move into the account.
        TestServer.put("users", "[{\"uid\":\"7\",\"platform\":\"qq\",\"openid\":\"qq-7\"}]");
        TestServer.put("stats", "[{\"uid\":\"7\",\"id\":\"41\",\"play_time\":\"1700000000\"},{\"device\":\""
                + LZX_Constant.IMEI + "\",\"id\":\"42\",\"play_duration\":\"30\"}]");
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "qq-7", "阿明", "");
        Robolectric.buildActivity(LeadLoginActivity.class).setup().get().findViewById(R.id.leadlogin_qq).performClick();
        Loopers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("1 条观看记录"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopers.await(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", TestServer.record("stats", "id", "42").getString("uid"));

        assertEquals(ActivityHomeNew.class.getName(), next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
    }
}
