/*
 * The constructor inflates the received or sent layout, finds the shared views, inflates the
 * subclass's bubble layout into the bubble and lets the subclass find its views. Each setUpView
 * stores the message, position and listener, then sets time, avatar, status and clicks before the
 * subclass fills the bubble; the click handlers read those fields when tapped, so they act on
 * whatever message is bound then. Resending and avatar loads finish later and update the list
 * through the adapter or the tag check.
 */
package com.dorrono.libs.chatlib.chatrow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.listener.ChatRowListener;
import com.dorrono.libs.chatlib.user.UserInfoLoader;
import com.dorrono.libs.chatlib.utils.ChatFormatter;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import me.tangye.utils.async.resolver.DirectResolver;

/**
 * One message in the chat list: the time (when five minutes or more passed since the message
 * before), the sender's avatar, a bubble whose content the subclass supplies and, for sent
 * messages, the sending state (a failed message is sent again on a tap of its marker). The row
 * is made for a message direction and type and rebound by setUpView as the list recycles it.
 */
public abstract class ChatRow extends LinearLayout {

    /**
     * Five minutes in milliseconds, 300000.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    protected final Context context;
    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected ChatRowListener rowListener;

    protected TextView timeView;
    protected ImageView avatarView;
    protected View bubbleView;
    protected View progressView;
    protected View failedView;

    public ChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only RECEIVE gets the received layout; any other direction gets the sent one.
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE
                ? R.layout.chat_row_received : R.layout.chat_row_sent, this, true);
        timeView = (TextView) findViewById(R.id.chat_row_time);
        avatarView = (ImageView) findViewById(R.id.chat_row_avatar);
        bubbleView = findViewById(R.id.chat_row_bubble);
        // The progress and failed views may be absent from a layout; setUpStatus and setUpClicks
        // check for null.
        progressView = findViewById(R.id.chat_row_progress);
        failedView = findViewById(R.id.chat_row_failed);
        // The bubble view must be a ViewGroup to take the subclass's layout.
        inflater.inflate(getBubbleLayout(), (ViewGroup) bubbleView, true);
        // Runs inside this constructor, before the subclass's field initializers; a subclass field
        // with an initializer would overwrite what onFindViewById stored.
        onFindViewById();
    }

    /**
     * The layout put inside the bubble.
     */
    protected abstract int getBubbleLayout();

    /**
     * Finds the bubble's views, once, after the layouts are inflated.
     */
    protected abstract void onFindViewById();

    /**
     * Shows the bound message in the bubble.
     */
    protected abstract void onSetUpView();

    /**
     * The row's own action on a tap of the bubble, when the listener leaves it.
     */
    protected void onBubbleClick() {
    }

    public void setUpView(EMMessage message, int position, ChatRowListener listener) {
        this.message = message;
        this.position = position;
        this.rowListener = listener;
        setUpTime();
        setUpAvatar();
        setUpStatus();
        setUpClicks();
        onSetUpView();
    }

    private void setUpTime() {
        // With no earlier row, or a non-message item before it, the time is shown. A message at
        // 10:04:59 after one at 10:00:00 is 299000 ms later and hides it; at 10:05:00 it shows.
        Object previous = position > 0 ? adapter.getItem(position - 1) : null;
        if (!(previous instanceof EMMessage)
                || message.getMsgTime() - ((EMMessage) previous).getMsgTime() >= TIME_GAP) {
            timeView.setText(ChatFormatter.formatTime(message.getMsgTime()));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    private void setUpAvatar() {
        if (message.direct == EMMessage.Direct.SEND) {
            UserUtil userUtil = UserUtil.getInstance();
            // With no UserUtil or no current user, showAvatar is given null.
            UserProfile me = userUtil == null ? null : userUtil.getCurrentUser();
            if (me != null) {
                UserInfoLoader.cacheUser(me.getUid(), me);
            }
            // Clearing the tag makes a load still pending for this recycled row's former sender
            // skip the display.
            avatarView.setTag(null);
            UserInfoLoader.showAvatar(me == null ? null : me.getAvatar(), avatarView);
            return;
        }
        final String userId = UserInfoLoader.toUserId(message.getFrom());
        UserProfile cached = UserInfoLoader.getCachedUser(userId);
        if (cached != null) {
            avatarView.setTag(null);
            UserInfoLoader.showAvatar(cached.getAvatar(), avatarView);
            return;
        }
        // The tag says whose avatar the row waits for; a recycled row drops a late answer.
        avatarView.setTag(userId);
        // showAvatar gets null while the profile loads.
        UserInfoLoader.showAvatar(null, avatarView);
        UserInfoLoader.loadUser(userId).then(new DirectResolver<UserProfile, Void>() {
            @Override
            public Void resolve(UserProfile user) {
                if (user != null) {
                    // The profile is cached even when the row has moved on, so the next bind of
                    // that sender needs no load.
                    UserInfoLoader.cacheUser(userId, user);
                    if (userId.equals(avatarView.getTag())) {
                        UserInfoLoader.showAvatar(user.getAvatar(), avatarView);
                    }
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                // A failed load leaves the row as it is.
                return null;
            }
        });
    }

    private void setUpStatus() {
        // Received messages get no status; setUpStatus also stops when the layout has no progress
        // view.
        if (message.direct != EMMessage.Direct.SEND || progressView == null) {
            return;
        }
        // CREATE and INPROGRESS show the progress view, FAIL the failed marker; any other status
        // hides both.
        boolean sending = message.status == EMMessage.Status.INPROGRESS
                || message.status == EMMessage.Status.CREATE;
        progressView.setVisibility(sending ? View.VISIBLE : View.GONE);
        failedView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
    }

    private void setUpClicks() {
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowListener != null) {
                    rowListener.onAvatarClick(message.getFrom());
                }
            }
        });
        avatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (rowListener != null) {
                    rowListener.onAvatarLongClick(message.getFrom());
                }
                // Long clicks are consumed even without a listener, so no click follows them.
                return true;
            }
        });
        bubbleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener returning true has handled the tap; otherwise, or with no listener,
                // the row's own onBubbleClick runs.
                if (rowListener == null || !rowListener.onMessageClick(message)) {
                    onBubbleClick();
                }
            }
        });
        bubbleView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (rowListener != null) {
                    rowListener.onMessageLongClick(message);
                }
                return true;
            }
        });
        if (failedView != null) {
            failedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resend();
                }
            });
        }
    }

    private void resend() {
        // Held in a local so the callbacks update the message that was resent even if the row is
        // rebound meanwhile.
        final EMMessage sending = message;
        // Marked in progress before sending so the failed marker turns into the progress view at
        // once.
        sending.status = EMMessage.Status.INPROGRESS;
        setUpStatus();
        EMChatManager.getInstance().sendMessage(sending, new EMCallBack() {
            @Override
            public void onSuccess() {
                // This code sets no status on success; the list is only redrawn.
                refresh();
            }

            @Override
            public void onError(int code, String error) {
                // FAIL brings the failed marker back at the next bind.
                sending.status = EMMessage.Status.FAIL;
                refresh();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void refresh() {
        // Send callbacks may come on another thread; the adapter is told on the main looper, and
        // rebinding rows runs setUpStatus again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
