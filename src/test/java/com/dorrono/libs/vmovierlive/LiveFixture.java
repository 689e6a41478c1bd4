package com.dorrono.libs.vmovierlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.android.lib.http.ConfigReader;
import com.dorrono.android.lib.http.HttpManager;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseUtils2;
import com.dorrono.libs.magicbaselib.utils.http.MagicSession;
import com.dorrono.libs.magicbaselib.utils.login.LoginUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.sociallib.SharePlatform;
import com.dorrono.libs.sociallib.emotion.ShareManager;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;
import com.dorrono.libs.vmovierlive.chat.kit.NormalUserProvider;
import com.dorrono.libs.vmovierlive.core.LiveSdk;
import com.dorrono.libs.vmovierlive.fragment.LiveEndFragment;
import com.dorrono.libs.vmovierlive.fragment.WatchLiveFragment;
import com.dorrono.magicbox.utils.PayPresenter;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the live library as MainApp does (HTTP, database and session, LiveSdk, LiveChatKit with
 * the current user as its provider), logs a user in through LoginUtil as the social sign-in
 * answers it, and hosts the library's watch screen in an Activity as LiveWatchFragment does.
 * Robolectric keeps static state between tests, so every start step is skipped when it already ran.
 */
public final class LiveFixture {

    private LiveFixture() {
    }

    public static void startApp() throws Exception {
        // Frames (animations such as the gift combo's countdown) follow the looper's clock
        // instead of running to their end at once.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        TestServer.start();
        ConnectionUtils.init(app);
        StatisticsUtil.init(app);
        if (HttpManager.getDefault() == null) {
            HandlerThread http = new HandlerThread("Http");
            http.start();
            awaitPromise(HttpManager.initialize(app, http, true, "Http"));
        }
        if (DatabaseUtils2.getInstance() == null) {
            HandlerThread work = new HandlerThread("MagicThread");
            work.start();
            awaitPromise(DatabaseUtils2.initialize(app, work));
        }
        HttpManager.getDefault().setListener(MagicSession.getInstance());
        LiveSdk.init(app, ConfigReader.getConfig("Magic_Api_Server", app));
        LiveChatKit.init(app, ConfigReader.getConfig("rongyun_appkey", app));
        LiveChatKit.getInstance().setUserProvider(new NormalUserProvider() {
            @Override
            public UserProfile getNormalUser() {
                return UserUtil.getInstance().getCurrentUser();
            }
        });
        // The chat login of an earlier test ends as a logout ends it.
        EventBus.getDefault().post(new SelectionState(2));
    }

    private static void awaitPromise(Promise<?> promise) throws Exception {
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

    /**
     * Signs in the user whose QQ openid this is, as the social SDK's answer reaches LoginUtil, and
     * waits until the chat is connected for that user.
     */
    public static void login(final String openId) throws Exception {
        Bundle answer = new Bundle();
        answer.putString("access_token", "token-" + openId);
        answer.putString("uid", openId);
        LoginUtil.getInstance().onSuccess(answer, SharePlatform.QQ);
        await(() -> {
            UserProfile user = UserUtil.getInstance().getCurrentUser();
            LiveChatUser chatUser = LiveChatKit.getInstance().getLiveChatUser();
            return user != null && chatUser != null
                    && user.getUid().equals(chatUser.getUserInfo().getUserId())
                    && LiveChatKit.getInstance().getConnectionStatus() == 0;
        });
    }

    /** Opens the watch screen of a live room in a new Activity. */
    public static ActivityController<FragmentActivity> watch(String liveId) {
        ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class, new Intent()).setup();
        Bundle args = new Bundle();
        args.putString(WatchLiveFragment.LIVE_ID_ARG, liveId);
        Viewer viewer = new Viewer();
        viewer.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, viewer, Viewer.TAG).commitNow();
        return controller;
    }

    public static Viewer viewer(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
        return fragment instanceof Viewer ? (Viewer) fragment : null;
    }

    /**
     * Runs the main looper, moving its clock on by 50 ms a step, until the condition holds (at most
     * 10 s of real time): the live code waits on timers (request throttles, retries, combos) as well
     * as on background work.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idleFor(50);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for this long of simulated time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** True when a TextView under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The watch screen with the hooks LiveWatchFragment's child gives it: joining needs a signed-in
     * user, admins may watch a room that is not open yet, a lost room gives way to the end screen,
     * recharge opens the payment dialog.
     */
    public static class Viewer extends WatchLiveFragment {
        static final String TAG = "liveFragment";

        @Override
        protected boolean isBroadcaster() {
            return UserUtil.getInstance().isLoggedIn();
        }

        @Override
        protected void onJoinRejected() {
        }

        @Override
        public void onChatRoomLost() {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().remove(this)
                    .add(android.R.id.content, new LiveEndFragment(), TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }

        @Override
        public void share(ShareManager.ShareContent content) {
        }

        @Override
        public boolean isAdmin() {
            UserProfile user = UserUtil.getInstance().getCurrentUser();
            return user != null && user.isAdmin();
        }

        @Override
        public void onRtmpUrl(String source) {
            new PayPresenter(getActivity()).show(source);
        }

        @Override
        protected void onChatMessage(String userId) {
        }

        @Override
        protected void onChatEvent(String userId) {
        }
    }
}
