/*
 * Walks the QQ login round trip across two activities under Robolectric. ShareLoginHelper.login
 * makes MainActivity start MagicLoginActivity for a result. The test builds that activity from the
 * recorded intent, clicks the QQ button and waits for it to finish. It then feeds the result code
 * and intent back into MainActivity with receiveResult, because Robolectric does not pass results
 * between activities by itself. The assertions compare UserUtil, the stored profile and the
 * session headers with the user row the server holds for the openid.
 */
package com.dorrono.magicbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Logging in: a screen asks ShareLoginHelper, MagicLoginActivity signs in with QQ (the sign-in
 * stand-in answers for a test account), the backend logs the account in, and MainActivity hands
 * the result back to the screen; the user and the session key are kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicLoginActivityTest {

    @Test
    public void qqSignInLogsTheUserInAndKeepsTheSession() throws Exception {
        TestServer.start();
        TestServer.clear();
        AppFixture.grantPermissions();
        AppFixture.guideSeen();
        final MainActivity main = AppFixture.launch().get();
        AppFixture.awaitScreen(main, FrontPageFragment.class);
        // The account is set before any login starts; its openid, qq-openid-7, is the key used
        // later to look up the server's users row.
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, "qq-openid-7", "Tester", null);

        // The callback runs later, inside receiveResult, so its values go into an AtomicReference
        // and a one-element array, which the anonymous class can write to.
        final AtomicReference<Intent> loginResult = new AtomicReference<>();
        final int[] resultCode = {0};
        ShareLoginHelper.login(main, new ShareLoginHelper.LoginCallback() {
            @Override
            public void onResult(int result, Intent data) {
                resultCode[0] = result;
                loginResult.set(data);
            }
        }, "LoginFromCard");
        // The next activity main started for a result is the login request, and 1001 is the
        // request code asserted for it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);

        ActivityController<MagicLoginActivity> login =
                Robolectric.buildActivity(MagicLoginActivity.class, request.intent).setup();
        final MagicLoginActivity loginActivity = login.get();
        // The click starts the sign-in; the await then polls until the activity is finishing,
        // after which its result code and intent can be read from its shadow.
        loginActivity.findViewById(R.id.login_qq).performClick();
        AppFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loginActivity.isFinishing();
            }
        });
        // Passing the original request intent lets the shadow match the result to the pending
        // request, which runs the callback registered above.
        shadowOf(main).receiveResult(request.intent, shadowOf(loginActivity).getResultCode(),
                shadowOf(loginActivity).getResultIntent());

        assertEquals(Activity.RESULT_OK, resultCode[0]);
        // The tag passed to login, LoginFromCard, comes back unchanged in the result intent under
        // EXTRA_FROM_TAG.
        assertEquals("LoginFromCard", loginResult.get().getStringExtra(MagicLoginActivity.EXTRA_FROM_TAG));
        JSONObject account = TestServer.record("users", "openid", "qq-openid-7");
        assertNotNull(account);
        UserUtil users = UserUtil.getInstance();
        assertTrue(users.isLoggedIn());
        // The uid and auth_key are read from the server's record, not fixed in the test, so these
        // checks hold whatever values the server assigned.
        assertEquals(account.getString("uid"), users.getUid());
        assertEquals(1, users.getUserType());
        // Kept on the device: the user row and the session key the backend issued.
        UserProfile stored = users.queryUserById(account.getString("uid"));
        assertNotNull(stored);
        assertEquals(account.getString("auth_key"), stored.getAuthKey());
        // The key has to match in two places: the stored profile row, and the Auth-Key header that
        // MagicSession sends.
        assertEquals(account.getString("auth_key"), MagicSession.getInstance().getHeaders().get("Auth-Key"));
    }
}
