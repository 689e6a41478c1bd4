/*
 * Seeds only an option row, signs in with a QQ account the test does not seed on the server, and
 * notes the uid it is given. It opens the settings from the front page, clicks the switch-account
 * text, and presses the negative button on the latest dialog. It then waits for the front page and
 * checks three things: the local user state, the server's auth_key for that uid, and the number of
 * logout requests.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging out from the settings, which the front page opens (the backend's option allows it): the
 * backend withdraws the session, the device forgets the user and the app returns to the front page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void logoutEndsTheSessionAndReturnsToTheFrontPage() throws Exception {
        TestServer.start();
        TestServer.clear();
        // The option magic_logout_android is set to "0", and the visibility assertion below checks
        // that the logout row is shown under this value.
        TestServer.put("options", "[{\"option_key\":\"magic_logout_android\",\"option_value\":\"0\"}]");
        AppFixture.grantPermissions();
        AppFixture.guideSeen();
        MainActivity main = AppFixture.launch().get();
        FrontPageFragment front = AppFixture.awaitScreen(main, FrontPageFragment.class);
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "qq-openid-9", "Leaver", null);
        LoginUtil.getInstance().loginWithQq(main);
        AppFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserUtil.getInstance().isLoggedIn();
            }
        });
        // The uid is read after login because the server assigns it; it is the key used at the end
        // to find the same row.
        String uid = UserUtil.getInstance().getUid();

        AppFixture.click(front.getView(), R.id.fragment_title_options);
        SettingFragment setting = AppFixture.awaitScreen(main, SettingFragment.class);
        View logout = setting.getView().findViewById(R.id.switchAccoundLayout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // The click goes to the text inside the layout checked above, and the dialog it opens is
        // then taken as the latest one shown.
        AppFixture.click(setting.getView(), R.id.settingSwitchAccountTv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that confirms the logout, as the checks
        // after it require.
        dialog.findViewById(R.id.dialog_NegativeButton).performClick();

        AppFixture.awaitScreen(main, FrontPageFragment.class);
        assertFalse(UserUtil.getInstance().isLoggedIn());
        assertNull(UserUtil.getInstance().getCurrentUser());
        JSONObject account = TestServer.record("users", "uid", uid);
        // A null auth_key on the row and exactly one magicbase_logout request show that the
        // session was withdrawn once.
        assertNull(account.get("auth_key"));
        assertEquals(1, TestServer.requests("magicbase_logout").size());
    }
}
