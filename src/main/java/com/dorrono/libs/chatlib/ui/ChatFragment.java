/*
 * Shows one chat conversation and sends text and picture messages to its peer. Arguments are read
 * in onCreate and again by updateArguments; setUpConversation, which needs the views from
 * onViewCreated, binds the SDK conversation to a fresh ChatMessageAdapter, restores the
 * CallManager draft and reads the blacklist state. Between onResume and onPause the fragment is
 * registered for SDK events and refreshes the list when a message for the current peer arrives,
 * posting to mainHandler since the event comes off the main thread; onPause saves the draft.
 * Picking a picture goes through the host fragment, asks for storage permission first on Android 6
 * and later, and copies the picture on a worker thread before sending.
 */
package com.dorrono.libs.chatlib.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.adapter.ChatMessageAdapter;
import com.dorrono.libs.chatlib.helper.BlackListManager;
import com.dorrono.libs.chatlib.helper.ChatConfig;
import com.dorrono.libs.chatlib.helper.ChatConstants;
import com.dorrono.libs.chatlib.helper.ChatManager;
import com.dorrono.libs.chatlib.listener.ChatRowListener;
import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.chatlib.utils.CallManager;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One conversation: its messages (ChatMessageAdapter), marked read as they are shown, and an input
 * bar that sends text and pictures. Arguments: "userId", the peer's chat name, and "chatType"
 * (1, a single chat). Sending stops while the account is banned from chat or the peer is on its
 * blacklist; the typed text stays as the conversation's draft when the screen is left.
 *
 * A host fragment forwards its permission and activity results through handlePermissionsResult
 * and handleActivityResult, since the picture picker is started through the host.
 */
public class ChatFragment extends Fragment implements EMEventListener {

    private static final String TAG = "ChatFragment";

    /** Item of the input bar's menu: send a picture. */
    public static final int MENU_PICTURE = 0;

    /**
     * Request codes for the picture picker and the storage permission; a host fragment that
     * receives the result must pass it on with the same code, since handleActivityResult and
     * handlePermissionsResult ignore any other code.
     */
    private static final int REQUEST_PICK_IMAGE = 0x31;
    private static final int REQUEST_STORAGE_PERMISSION = 0x32;

    /**
     * The host's say in the chat: taps on avatars and messages, and the input bar's menu.
     */
    public interface ChatFragmentListener extends ChatRowListener {
        /**
         * @return true when handled; false lets the chat do the item's own action
         */
        boolean onMenuItemClick(int which, View anchor);
    }

    protected String toChatUsername;
    /**
     * Stays a single chat when the arguments carry no chatType; any other value makes sendMessage
     * mark messages as group chat.
     */
    protected int chatType = ChatConstants.typeOne;
    /**
     * Replaced, together with adapter, on every setUpConversation; adapter stays null until the
     * view is created, which is why every refresh checks it.
     */
    protected EMConversation conversation;
    protected ChatMessageAdapter adapter;

    private ListView listView;
    private EditText inputView;
    private View sendButton;
    private TextView tipView;

    private ChatFragmentListener chatListener;
    /**
     * Seeded from BlackListManager in setUpConversation and overridden by setBlackListed; read by
     * updateInputState.
     */
    private boolean blackListed;
    /**
     * Main-looper handler through which SDK events, send callbacks and the picture-copying thread
     * reach the views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Forwards adapter row taps to chatListener as it is at tap time, so a listener set after the
     * adapter was built still gets them; with no listener a message click returns false, meaning
     * not handled.
     */
    private final ChatRowListener rowListener = new ChatRowListener() {
        @Override
        public void onAvatarClick(String userId) {
            if (chatListener != null) {
                chatListener.onAvatarClick(userId);
            }
        }

        @Override
        public void onAvatarLongClick(String userId) {
            if (chatListener != null) {
                chatListener.onAvatarLongClick(userId);
            }
        }

        @Override
        public boolean onMessageClick(EMMessage message) {
            return chatListener != null && chatListener.onMessageClick(message);
        }

        @Override
        public void onMessageLongClick(EMMessage message) {
            if (chatListener != null) {
                chatListener.onMessageLongClick(message);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chatlib_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.chat_message_list);
        inputView = (EditText) view.findViewById(R.id.chat_input);
        sendButton = view.findViewById(R.id.chat_send);
        tipView = (TextView) view.findViewById(R.id.chat_state_tip);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });
        // The keyboard's send action does the same as the button; other editor actions return
        // false so their default handling runs.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onSendClick();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.chat_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host may take over the menu item by returning true; otherwise, or with no
                // listener, the picture picker opens.
                if (chatListener == null || !chatListener.onMenuItemClick(MENU_PICTURE, v)) {
                    pickImage();
                }
            }
        });
        // Needs the views found above, so it cannot run earlier than here.
        setUpConversation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so events don't reach a hidden
        // chat.
        EMChatManager.getInstance().registerEventListener(this);
        if (ChatManager.getInstance().getMessageListener() != null) {
            // Asks the message listener to cancel its notification while this chat is in front.
            ChatManager.getInstance().getMessageListener().cancelNotification();
        }
        // The ban state can change while paused, so the tip and send button are recomputed.
        updateInputState();
        if (adapter != null) {
            adapter.refreshAndScrollToBottom();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
        // Keeps the typed text as this peer's draft; setUpConversation restores it next time.
        saveDraft();
    }

    public void setChatListener(ChatFragmentListener listener) {
        this.chatListener = listener;
    }

    /**
     * Switches to the conversation the bundle names (e.g. from a notification).
     */
    public void updateArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // The draft is saved under the old peer before readArguments replaces toChatUsername; the
        // other order would file it under the new peer.
        saveDraft();
        readArguments(bundle);
        // Without a view the switch waits for onViewCreated, which calls setUpConversation with
        // the new arguments.
        if (getView() != null) {
            setUpConversation();
        }
    }

    /**
     * The host has finished showing the chat.
     */
    public void onHostReady() {
        if (adapter != null) {
            adapter.refreshAndScrollToBottom();
        }
    }

    /**
     * Draws the rows again with the profiles cached since.
     */
    public void refreshUserInfo() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setBlackListed(boolean blackListed) {
        // Tip and send button follow at once; updateInputState does nothing until the view exists.
        this.blackListed = blackListed;
        updateInputState();
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults (request cancelled) or a denial leaves the picker closed; a grant
        // reopens it, which checks canSend again.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reached when this fragment itself made the request, that is when it has no parent
        // fragment.
        handlePermissionsResult(requestCode, permissions, grantResults);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick carrying a content Uri leads to a copy and send; a cancel or
        // empty data is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            copyAndSendImage(data.getData());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the chat SDK on its own thread.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new-message events with a message payload matter.
        if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage
                || !(event.getData() instanceof EMMessage)) {
            return;
        }
        EMMessage message = (EMMessage) event.getData();
        // In a single chat the peer is the sender; in a group chat the conversation is named by
        // the message's target. Example: a single-chat message from "bob" while toChatUsername is
        // "bob" refreshes the list; one from "ann" does not.
        String peer = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        if (peer != null && peer.equals(toChatUsername)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.refreshAndScrollToBottom();
                    }
                }
            });
        }
    }

    protected void sendTextMessage(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        sendMessage(message);
    }

    protected void sendImageMessage(File file) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(file));
        sendMessage(message);
    }

    /**
     * Sends to this conversation's peer, with the sender's user id attached for the peer's
     * screens (UserInfoLoader).
     */
    protected void sendMessage(final EMMessage message) {
        // The receipt is the peer's chat name, the same key the conversation is fetched by.
        message.setReceipt(toChatUsername);
        if (chatType != ChatConstants.typeOne) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The user id lets the peer's UserInfoLoader.toUserId map this chat name to a user id; it
        // is left out when UserUtil has none.
        UserUtil userUtil = UserUtil.getInstance();
        String userId = userUtil == null ? null : userUtil.getUid();
        if (!TextUtils.isEmpty(userId)) {
            message.setAttribute(UserInfoLoader.ATTR_USER_ID, userId);
        }
        // Marked in progress before the send so the row shows as sending as soon as the list
        // refreshes below.
        message.status = EMMessage.Status.INPROGRESS;
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Callbacks go through refreshOnMain so views are touched only on the main thread,
                // whatever thread the SDK calls back on.
                refreshOnMain(false);
            }

            @Override
            public void onError(int code, String error) {
                MagicLog.warn(TAG, "send failed: " + code + " " + error);
                // FAIL is set on the message object the list shows, so the refresh draws the row
                // as failed and a send-failed toast follows.
                message.status = EMMessage.Status.FAIL;
                refreshOnMain(true);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Shows the new message at once, before the SDK reports back.
        if (adapter != null) {
            adapter.refreshAndScrollToBottom();
        }
    }

    private void readArguments(Bundle bundle) {
        // A null bundle keeps the current peer and chat type.
        if (bundle != null) {
            toChatUsername = bundle.getString(ChatConstants.userId);
            chatType = bundle.getInt(ChatConstants.chatType, ChatConstants.typeOne);
        }
    }

    private void setUpConversation() {
        // A new adapter is made on each call, so a switched peer never shows the old peer's rows.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // Opening the chat counts all its messages as read.
        conversation.resetUnreadMsgCount();
        adapter = new ChatMessageAdapter(getActivity(), toChatUsername, chatType, listView);
        adapter.setRowListener(rowListener);
        listView.setAdapter(adapter);
        adapter.refreshAndScrollToBottom();
        String draft = CallManager.getInstance().getDraft(toChatUsername);
        inputView.setText(draft == null ? "" : draft);
        // Cursor placed after the restored draft so typing continues at its end.
        inputView.setSelection(inputView.getText().length());
        blackListed = BlackListManager.isBlackListed(toChatUsername);
        updateInputState();
    }

    private void saveDraft() {
        // Guards: updateArguments may run before the view exists, and arguments may lack a user
        // id. An empty text removes the draft in CallManager.
        if (inputView != null && toChatUsername != null) {
            CallManager.getInstance().setDraft(toChatUsername, inputView.getText().toString());
        }
    }

    private boolean isBanned() {
        return getActivity() != null && ChatConfig.getInstance(getActivity()).isBanned();
    }

    private void updateInputState() {
        if (tipView == null) {
            return;
        }
        // Ban outranks blacklist and 0 means no tip. Example: banned and blacklisted shows the ban
        // tip; neither hides the tip and enables sending.
        int tip = isBanned() ? R.string.chat_banned_tip : (blackListed ? R.string.chat_blacklisted_tip : 0);
        if (tip == 0) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }
        // The button's enabled state is what canSend reads back.
        sendButton.setEnabled(tip == 0);
    }

    private boolean canSend() {
        // Recomputed first so a ban or blacklist set since the last check stops the send.
        updateInputState();
        if (!sendButton.isEnabled()) {
            return false;
        }
        // When logged out a toast explains why nothing happens.
        if (!EMChat.getInstance().isLoggedIn()) {
            Toast.makeText(getActivity(), R.string.chatservernoconect, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void onSendClick() {
        String text = inputView.getText().toString().trim();
        // Trimmed, so spaces-only input sends nothing and stays in the box; the state and login
        // checks run only for non-empty text.
        if (text.length() == 0 || !canSend()) {
            return;
        }
        // Box and stored draft are cleared before sending so onPause doesn't keep the sent text.
        inputView.setText("");
        CallManager.getInstance().setDraft(toChatUsername, null);
        sendTextMessage(text);
    }

    private void pickImage() {
        // Checked before the picker opens so a banned or blacklisted user cannot start a picture
        // send.
        if (getActivity() == null || !canSend()) {
            return;
        }
        // The picker and the permission request go through the parent fragment when nested, so the
        // results reach the parent, which forwards them here.
        Fragment host = getParentFragment() != null ? getParentFragment() : this;
        // Storage permission is asked at run time only from Android 6 on; once granted,
        // handlePermissionsResult calls pickImage again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            host.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        host.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * The picked picture is copied into the app's files (the message keeps a file), off the main
     * thread, then sent.
     */
    private void copyAndSendImage(final Uri uri) {
        // The application context is kept so the worker thread doesn't hold the activity; with no
        // activity nothing is copied.
        final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
        if (context == null) {
            return;
        }
        new Thread("chat-image") {
            @Override
            public void run() {
                File dir = new File(context.getFilesDir(), "chat_images");
                // Named by the current time in milliseconds, under the app's files in chat_images.
                final File file = new File(dir, System.currentTimeMillis() + ".jpg");
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new java.io.IOException("cannot create " + dir);
                    }
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    OutputStream out;
                    try {
                        out = new FileOutputStream(file);
                    } catch (java.io.IOException e) {
                        if (in != null) {
                            in.close();
                        }
                        throw e;
                    }
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        // Copies in 8 KB chunks until read returns no more bytes.
                        while (in != null && (read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        // Both streams are closed whether or not copying failed.
                        out.close();
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    // On any failure the partial file is removed and a send-failed toast shows;
                    // nothing is sent.
                    MagicLog.warn(TAG, "cannot read picture " + uri + ": " + e);
                    file.delete();
                    refreshOnMain(true);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while copying; then the copied file
                        // stays but is not sent.
                        if (isAdded()) {
                            sendImageMessage(file);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * failed adds the send-failed toast after the refresh; the activity check covers a detached
     * fragment.
     */
    private void refreshOnMain(final boolean failed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.refreshAndScrollToBottom();
                }
                if (failed && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
