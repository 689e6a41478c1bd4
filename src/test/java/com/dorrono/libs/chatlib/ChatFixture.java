package com.dorrono.libs.chatlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrono.libs.chatlib.helper.BlockChecker;
import com.dorrono.libs.chatlib.helper.ChatManager;
import com.dorrono.libs.chatlib.ui.ChatFragment;
import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.dorrono.magicbox.b.ChatUserLoader;
import com.easemob.chat.EMChatManager;
import com.zalneno.magicbox.testing.Loopers;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the chat as MainApp does (the chat first, then the stores of StoreFixture), signs users in
 * and out through LoginUtil (the chat follows the app's login events), and hosts chatlib's screens
 * in an Activity. The chat is joined as VChatManager.init joins it, but for ChatNotifier: both stay
 * out of the build until MainActivity, which ChatNotifier's intents open, is in. Robolectric keeps
 * static state between tests: each test starts signed out and with the ban mark of an earlier
 * test's account cleared.
 */
public final class ChatFixture {

    private ChatFixture() {
    }

    public static void startApp() throws Exception {
        ChatManager manager = ChatManager.getInstance();
        if (manager.getConfig() == null) {
            manager.setStatusListener(new ChatUserLoader());
            if (!manager.init(RuntimeEnvironment.getApplication())) {
                throw new AssertionError("the test process is the app's main process");
            }
            manager.addConnectionCallback(new BlockChecker());
        }
        StoreFixture.startApp();
        ChatManager.getInstance().getConfig().setBanned(false);
    }

    /** Signs in with QQ and waits until the chat is logged in under the user's chat name. */
    public static void login(String openId, final String chatName) throws Exception {
        StoreFixture.login(openId);
        Loopers.await(() -> chatName.equals(EMChatManager.getInstance().getCurrentUser()));
    }

    public static void logout() throws Exception {
        StoreFixture.logout();
    }

    /** The chat with this peer, shown in a new Activity. */
    public static ChatFragment openChat(String peerChatName) {
        ChatFragment chat = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("userId", peerChatName);
        args.putInt("chatType", 1);
        chat.setArguments(args);
        return show(chat);
    }

    public static <F extends Fragment> F show(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    /** Runs the main looper, layout frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Types the text and taps send. */
    public static void send(ChatFragment chat, String text) {
        View view = chat.getView();
        ((TextView) view.findViewById(R.id.chat_input)).setText(text);
        view.findViewById(R.id.chat_send).performClick();
        idle();
    }

    /** The row shown at this position of the list, or null. */
    public static View row(ListView list, int position) {
        idle();
        int index = position - list.getFirstVisiblePosition();
        return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
    }

    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** True when a TextView under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
