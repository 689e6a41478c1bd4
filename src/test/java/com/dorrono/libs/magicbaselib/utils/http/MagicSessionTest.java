package com.dorrono.libs.magicbaselib.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Signing in through LoginUtil keeps the key the server sets in Set-AuthKey; MagicSession sends it
 * on each request, and an empty Set-AuthKey for that key ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicSessionTest {

    private static JSONObject serverUser() {
        return TestServer.record("users", "openid", "session-openid");
    }

    private static String lastAuthKey(String route) {
        JSONArray requests = TestServer.requests(route);
        return requests.getJSONObject(requests.size() - 1).getString("auth_key");
    }

    @Test
    public void keepsTheKeyTheServerSetsAndEndsWhenItIsWithdrawn() throws Exception {
        TestServer.start();
        TestServer.clear();
        StoreFixture.startApp();
        UserUtil users = UserUtil.getInstance();

        StoreFixture.login("session-openid");
        String key = serverUser().getString("auth_key");
        UserProfile user = users.getCurrentUser();
        assertEquals(serverUser().getString("uid"), user.getUid());
        assertEquals("session-openid", user.getOpenId());
        assertEquals(key, users.getAuthKey());
        assertEquals(key, users.queryUserById(user.getUid()).getAuthKey());

        // Later requests carry the key.
        StoreFixture.await(users.fetchUserFromNetwork(user.getUid()));
        assertEquals(key, lastAuthKey("magicbase_user_getinfo"));

        // The server replaces the key: the old one is withdrawn with an empty Set-AuthKey.
        JSONObject record = serverUser();
        record.put("auth_key", "rotated-key");
        JSONArray all = new JSONArray();
        all.add(record);
        TestServer.put("users", all);
        users.fetchUserFromNetwork(user.getUid());
        Loopers.await(() -> !users.isLoggedIn());
        assertEquals("", users.getAuthKey());
        assertNull(users.getCurrentUser());

        // Signing in again takes up the server's new key.
        StoreFixture.login("session-openid");
        assertEquals("rotated-key", users.getAuthKey());
        StoreFixture.await(users.fetchUserFromNetwork(""));
        assertEquals("rotated-key", lastAuthKey("magicbase_user_getinfo"));
        assertFalse(users.getUid().isEmpty());
        assertTrue(users.isLoggedIn());
    }
}
