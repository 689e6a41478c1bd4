package com.dorrono.libs.magicbaselib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.HandlerThread;

import com.dorrono.android.lib.http.HttpManager;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseUtils2;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts magicbaselib's stores as MainApp does (HTTP, connectivity and stats, then the database
 * with its stores, LoginUtil and MagicSession as the HTTP listener) and signs users in through
 * LoginUtil and the social SDK. Robolectric keeps static state between tests, so a step that
 * already ran is skipped, and each test starts signed out.
 */
public final class StoreFixture {

    private StoreFixture() {
    }

    public static void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.start();
        if (HttpManager.getDefault() == null) {
            HandlerThread http = new HandlerThread("Http");
            http.start();
            await(HttpManager.initialize(app, http, true, "Http"));
        }
        ConnectionUtils.init(app);
        PostStatsUtil.init(app);
        if (DatabaseUtils2.getInstance() == null) {
            HandlerThread work = new HandlerThread("MagicThread");
            work.start();
            await(DatabaseUtils2.initialize(app, work));
        }
        HttpManager.getDefault().setListener(MagicSession.getInstance());
        logout();
    }

    public static void await(Promise<?> promise) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        promise.then(new DirectResolver<Object, Void>() {
            @Override
            public Void resolve(Object value) {
                done.set(true);
                return null;
            }

            @Override
            public Void reject(Exception e) {
                throw new AssertionError(e);
            }
        });
        Loopers.await(done::get);
    }

    /** Signs in with QQ as the user the social SDK answers for this openid, and waits for it. */
    public static void login(String openId) throws Exception {
        UMServiceFactory.setSignInAccount(SHARE_MEDIA.QQ, openId, "name-" + openId, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LoginUtil posts the login event once the user and its openid are stored; reading the
        // user before that races the HTTP thread's store.
        LoginEvent event = new LoginEvent();
        EventBus.getDefault().register(event);
        LoginUtil.getInstance().loginWithQq(activity);
        Loopers.await(() -> event.seen);
        EventBus.getDefault().unregister(event);
    }

    public static final class LoginEvent {
        volatile boolean seen;

        public void onEvent(SelectionState state) {
            seen |= state.getType() == SelectionState.MODE_ONE;
        }
    }

    /** Logs out off the main thread, where the stores clear their tables before returning. */
    public static void logout() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserUtil.getInstance().logout(true);
            }
        });
        thread.start();
        thread.join();
    }
}
