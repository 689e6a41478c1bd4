/*
 * Signs in the user with uid 5, opens the settings from the front page and then the profile
 * editor, changes only the nickname, and saves through the title button. It waits until
 * MainActivity no longer holds the editor and the settings screen is current again, then reads the
 * user row back from the server.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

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

/**
 * Editing the profile from the settings: a new nickname is saved to the backend, the gender the
 * screen shows is kept, and the edit screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeUserEditFragmentTest {

    @Test
    public void savingANewNicknameKeepsTheGenderAndClosesTheScreen() throws Exception {
        TestServer.start();
        TestServer.clear();
        // gender is "2" here and the test never touches it, so a save that sent any other gender
        // would show up in the final check.
        TestServer.put("users", "[{\"uid\":\"5\",\"username\":\"Old\",\"gender\":\"2\",\"platform\":\"qq\",\"openid\":\"qq-openid-5\"}]");
        AppFixture.grantPermissions();
        AppFixture.guideSeen();
        final MainActivity main = AppFixture.launch().get();
        FrontPageFragment front = AppFixture.awaitScreen(main, FrontPageFragment.class);
        // The openid matches the row above, so the QQ login lands on uid 5 and its existing
        // username, Old.
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "qq-openid-5", "Old", null);
        LoginUtil.getInstance().loginWithQq(main);
        AppFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserUtil.getInstance().isLoggedIn();
            }
        });

        AppFixture.click(front.getView(), R.id.fragment_title_options);
        SettingFragment setting = AppFixture.awaitScreen(main, SettingFragment.class);
        AppFixture.click(setting.getView(), R.id.settingEditSelfInfoLayout);
        MeUserEditFragment edit = AppFixture.awaitScreen(main, MeUserEditFragment.class);
        ((EditText) edit.getView().findViewById(R.id.userEditNickTv)).setText("New");
        AppFixture.click(edit.getView(), R.id.fragment_title_options);

        // The editor's removal is awaited first and the settings screen second, so the server row
        // is read only after the save has closed the editor.
        AppFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findFragment(MeUserEditFragment.class) == null;
            }
        });
        AppFixture.awaitScreen(main, SettingFragment.class);
        JSONObject account = TestServer.record("users", "uid", "5");
        assertEquals("New", account.getString("username"));
        // The gender still reads "2", the value seeded above.
        assertEquals("2", account.getString("gender"));
    }
}
