/*
 * Drives a live chat room overlay: it binds views under a root view, keeps the message list shown
 * in a RecyclerView, and routes taps to the input, gift, user-card and contribution dialogs or to
 * an attached ChatController. initViews must run first, because every view, the adapter and the
 * dialogs stay null until then; attachController then supplies the send path, and the ChatView
 * callbacks feed messages, gifts and room info in. Messages, the autoScroll/userScrolling flags
 * and the unread counter kept in newMsgNotice's tag are shared by the scroll listener, the add
 * paths and the notice click. After release the fragment and views are null, and the callbacks'
 * null checks turn late events into no-ops.
 */
package com.dorrono.libs.vmovierlive.chat.room;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.magicbox.res.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.view.circular.OvalImageView;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.libs.vmovierlive.balance.BalanceManager;
import com.dorrono.libs.vmovierlive.bean.BroadcasterBean;
import com.dorrono.libs.vmovierlive.bean.LiveRoomBean;
import com.dorrono.libs.vmovierlive.chat.controller.ChatController;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;
import com.dorrono.libs.vmovierlive.chat.message.LiveMessage;
import com.dorrono.libs.vmovierlive.chat.model.gift.DefaultGiftSource;
import com.dorrono.libs.vmovierlive.chat.view.adapter.ChatRoomAdapter;
import com.dorrono.libs.vmovierlive.chat.view.adapter.TopConsumerAdapter;
import com.dorrono.libs.vmovierlive.chat.ui.view.ContributionDialog;
import com.dorrono.libs.vmovierlive.chat.ui.view.LiveChatGiftDialog;
import com.dorrono.libs.vmovierlive.chat.ui.view.LiveChatGiftView;
import com.dorrono.libs.vmovierlive.chat.ui.view.LiveChatInputDialog;
import com.dorrono.libs.vmovierlive.chat.ui.view.UserInfoDialog;
import com.dorrono.libs.vmovierlive.fragment.WatchLiveFragment;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.libs.vmovierlive.views.ApproveHeartView;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomPresenter implements View.OnClickListener, ChatView {
    public static final String TAG = ChatRoomPresenter.class.getSimpleName();

    private Fragment fragment;

    /**
     * Set by attachController and cleared by detachController, so every send path checks it for
     * null first.
     */
    private ChatController chatController;
    /**
     * Package-visible like the view fields below, so the subclasses in this package can change
     * their visibility after super.initViews(); the root view is also the tap target for sending
     * likes.
     */
    View     rootView;
    /**
     * Application context taken from the root view, used only for the list's layout manager; the
     * dialogs are built from the root view's own context instead.
     */
    private Context context;

    /**
     * Length of a full fade from 0 to 1 or back; a partial fade gets a proportional share in
     * fadeTopLayout.
     */
    private final static int ANIM_DURATION_MS = 1000;

    View              topLayout;
    View              infoLayout;
    OvalImageView     topAvatar;
    TextView          broadcasterName;
    TextView          viewerCount;
    View              contributionView;
    ApproveHeartView  approveHeartView;
    View              contentLayout;
    RecyclerView      chatRecyclerView;
    LiveChatGiftView        giftView;
    View              bottomLayout;
    TextView          chatInput;

    View              cameraChangeView;
    View              cameraBeautyView;
    View              shareView;
    View              giftButton;

    /**
     * Its tag holds the unread-message count as an Integer; a null tag is read as 0.
     */
    TextView          newMsgNotice;

    /**
     * Handed to the adapter by reference, so every change here must be followed by the matching
     * notify call on messageAdapter.
     */
    private ArrayList<ChatMessage>  messages = new ArrayList<>();
    private ChatRoomAdapter         messageAdapter;
    private LinearLayoutManager     layoutManager;

    /**
     * Whether new messages scroll the list to its end; the scroll listener recomputes it after a
     * user drag, and a tap on the notice sets it back to true.
     */
    private boolean autoScroll = true;
    /**
     * True from the start of a user drag until the list next goes idle.
     */
    private boolean userScrolling = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            MagicLog.debug(TAG, "onScrollStateChanged is " + newState);
            // A finger drag marks the scroll as user-driven; programmatic smooth scrolls never
            // enter this state, so they leave autoScroll alone.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolling = true;
            } else {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only a drag that has just ended re-decides autoScroll: following stays on
                    // only if the user left the last row fully in view.
                    if (userScrolling) {
                        autoScroll = isLastItemFullyVisible();
                        userScrolling = false;
                    }
                }

                // Any non-drag state with autoScroll on hides the notice and resets the unread
                // count to 0.
                if (autoScroll && newMsgNotice != null) {
                    newMsgNotice.setVisibility(View.GONE);
                    newMsgNotice.setTag(0);
                }
            }
        }
    };

    /**
     * Only stores references; views are looked up in initViews.
     */
    public ChatRoomPresenter(Fragment fragment,  View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.context = rootView.getContext().getApplicationContext();
    }

    /**
     * The running or most recent fade, kept so that a new fade starts from the current alpha
     * rather than jumping.
     */
    private ValueAnimator fadeAnimator;

    @CallSuper
    @Override
    public void initViews() {
        // Every findViewById result here is used without a null check, so the root layout must
        // contain all of these ids.
        topLayout = rootView.findViewById(R.id.chatRoomTopLayout);
        infoLayout = rootView.findViewById(R.id.chatRoomInfoLayout);
        topAvatar = (OvalImageView) rootView.findViewById(R.id.chatRoomTopAvatar);
        topAvatar.setOnClickListener(this);
        broadcasterName = (TextView) rootView.findViewById(R.id.chatRoomBroadcasterName);
        viewerCount = (TextView) rootView.findViewById(R.id.chatRoomCount);
        contributionView = rootView.findViewById(R.id.chatRoomContribution);
        contributionView.setOnClickListener(this);
        giftView = (LiveChatGiftView) rootView.findViewById(R.id.chatRoomGiftView);
        giftView.setFragment(fragment);

        contentLayout = rootView.findViewById(R.id.chatRoomContentLayout);
        chatRecyclerView = (RecyclerView) rootView.findViewById(R.id.chatRoomChatRecyclerView);
        chatRecyclerView.addOnScrollListener(scrollListener);
        ((SimpleItemAnimator)chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        chatRecyclerView.setWillNotDraw(false);

        newMsgNotice = (TextView)rootView.findViewById(R.id.chatRoomNewMsgNotice);
        newMsgNotice.setOnClickListener(this);

        approveHeartView = (ApproveHeartView) rootView.findViewById(R.id.chatRoomApproveHeartView);
        bottomLayout = rootView.findViewById(R.id.chatRoomBottomLayout);
        chatInput = (TextView) rootView.findViewById(R.id.chatRoomChat);
        chatInput.setOnClickListener(this);
        cameraChangeView = rootView.findViewById(R.id.chatRoomCameraChange);
        cameraBeautyView = rootView.findViewById(R.id.chatRoomCameraBeauty);
        shareView = rootView.findViewById(R.id.chatRoomShare);
        giftButton = rootView.findViewById(R.id.chatRoomGift);
        giftButton.setOnClickListener(this);

        messageAdapter = new ChatRoomAdapter();
        messageAdapter.setItems(messages);
        messageAdapter.setOnUserClickListener(adapterListener);
        // Layout manager whose smoothScrollToPosition uses a slower custom scroller; plain
        // scrollToPosition is unaffected.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            protected int calculateTimeForScrolling(int dx) {
                                return super.calculateTimeForScrolling(dx);
                            }

                            @Override
                            public PointF computeScrollVectorForPosition(int targetPosition) {
                                // Reads the outer layoutManager field, which is this same instance
                                // once the assignment below completes.
                                return layoutManager.computeScrollVectorForPosition(targetPosition);
                            }

                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // The base value is milliseconds per pixel, so multiplying it by 8
                                // makes smooth scrolls eight times slower.
                                return 8*super.calculateSpeedPerPixel(displayMetrics);
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(messageAdapter);

        inputDialog = new LiveChatInputDialog(rootView.getContext());
        inputDialog.setSendListener(inputListener);

        // The gift panel gets the default gift list and giftListener, which handles balance
        // checks, sending and recharge.
        giftPanel = LiveChatGiftDialog.create(rootView.getContext(), new DefaultGiftSource().getGifts(), giftListener);

        userCardPanel = UserInfoDialog.create(fragment);
        userCardPanel.setListener(panelListener);

    }

    @CallSuper
    @Override
    public void release() {
        // Nulling fragment first makes the listeners' fragment checks ignore any callback that
        // arrives during or after teardown.
        fragment = null;
        rootView.setOnClickListener(null);
        rootView = null;

        // Each dialog loses its listener before it is dismissed, so dismissal cannot call back
        // into this half-released presenter.
        userCardPanel.setListener(null);
        userCardPanel.dismiss();
        userCardPanel = null;

        giftPanel.release();
        giftPanel.dismiss();
        giftPanel = null;

        inputDialog.setSendListener(null);
        inputDialog.dismiss();
        inputDialog = null;

        chatRecyclerView.setOnTouchListener(null);
        chatRecyclerView.removeOnScrollListener(scrollListener);
        chatRecyclerView.setAdapter(null);
        chatRecyclerView.setLayoutManager(null);
        chatRecyclerView = null;
        layoutManager = null;

        // Drops the adapter's reference to the shared messages list.
        messageAdapter.setItems(null);
        messageAdapter.setOnUserClickListener(null);
        messageAdapter = null;

        newMsgNotice.setOnClickListener(null);
        newMsgNotice = null;


        giftButton.setOnClickListener(null);
        giftButton = null;
        shareView.setOnClickListener(null);
        shareView = null;
        cameraBeautyView = null;
        cameraChangeView = null;
        chatInput.setOnClickListener(null);
        chatInput = null;
        bottomLayout = null;

        approveHeartView = null;
        chatRecyclerView = null;
        contentLayout = null;

        // The gift view is cleared before its reference is dropped.
        giftView.clear();
        giftView = null;

        contributionView.setOnClickListener(null);
        contributionView = null;

        viewerCount = null;
        broadcasterName = null;
        topAvatar = null;
        infoLayout = null;
        topLayout = null;
        rootView = null;
    }

    @Override
    public void attachController(ChatController controller) {
        this.chatController = controller;
    }

    @Override
    public void detachController() {
        chatController = null;
    }

    /**
     * An empty batch does nothing; a single message goes through addMessage so it can merge with a
     * trailing join row; larger batches are appended without any merging.
     */
    private void addGiftsToAdapter(@NonNull ArrayList<ChatMessage> giftMessages) {
        switch (giftMessages.size()) {
            case 0:
                break;
            case 1:
                addMessage(giftMessages.get(0));
                break;
            default:
                appendMessages(giftMessages);
                break;
        }
    }

    /**
     * Appends the batch after the current rows; e.g. with 10 rows and 3 new ones it notifies an
     * insert of 3 items at position 10.
     */
    private void appendMessages(ArrayList<ChatMessage> giftMessages) {
        MagicLog.debug(TAG, "addMsgssssToAdapter " + giftMessages.size());
        int originSize = messages.size();
        messages.addAll(giftMessages);
        messageAdapter.notifyItemRangeInserted(originSize, giftMessages.size());

        // While following the bottom, the unread count resets and the scroll is posted, so it runs
        // after the inserted rows have been laid out.
        if (autoScroll && !userScrolling) {
            newMsgNotice.setTag(0);
            chatRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The null check covers a posted scroll that runs after release has cleared
                    // the layout manager.
                    if (layoutManager != null) {
                        int size = messages.size();
                        chatRecyclerView.smoothScrollToPosition(size - 1);
                    }
                }
            });
        } else {
            // Otherwise the whole batch is added to the unread count; e.g. a tag of 98 plus 3
            // gives 101, which passes 99, so the capped "99+" text is shown instead of the number.
            Object tag = newMsgNotice.getTag();
            int newMsgSize = (tag != null ? (Integer)tag : 0);
            newMsgSize += giftMessages.size();
            newMsgNotice.setTag(newMsgSize);
            if (newMsgSize > 99) {
                newMsgNotice.setText(Html.fromHtml("99+条新信息"));
            } else {
                newMsgNotice.setText(String.format("%s条新消息", newMsgSize));
            }
            newMsgNotice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the last row is a join message, the new message of any type overwrites that row instead
     * of adding one, so consecutive joins share a single row. E.g. rows [chat, join] plus a join
     * become [chat, join'] with a change at 1; rows [chat] plus a join gain a new row at 1.
     */
    private void addMessage(@NonNull ChatMessage chatMessage) {
        MagicLog.debug(TAG, "addMsgToAdapter.");
        int pos = messages.size();
        boolean consumed = false;
        if (pos > 0) {
            switch (messages.get(pos - 1).getType()) {
                case ChatMessage.TYPE_JOIN:
                    // 可以进行相同数据的合并.
                    messages.set(pos - 1, chatMessage);
                    messageAdapter.notifyItemChanged(pos - 1);
                    consumed = true;
                    break;
            }
        }
        if (!consumed) {
            messages.add(chatMessage);
            messageAdapter.notifyItemInserted(pos);
        }

        if (autoScroll && !userScrolling) {
            newMsgNotice.setTag(0);
            chatRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager != null) {
                        int size = messages.size();
                        chatRecyclerView.smoothScrollToPosition(size - 1);
                    }
                }
            });
        } else {
            Object tag = newMsgNotice.getTag();
            int newMsgSize = (tag != null ? (Integer)tag : 0);
            // The unread count grows unless a join replaced a join; a chat message that overwrote
            // a join row still counts as one new message.
            if (chatMessage.getType() != ChatMessage.TYPE_JOIN || !consumed) {
                newMsgSize++;
                newMsgNotice.setTag(newMsgSize);
                if (newMsgSize > 99) {
                    newMsgNotice.setText(Html.fromHtml("99+条新信息"));
                } else {
                    newMsgNotice.setText(String.format("%s条新消息", newMsgSize));
                }
                newMsgNotice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the last visible position is within the last five rows; e.g. with 20 items,
     * position 15 gives 21 > 20, which is true, while 14 gives 20, which is false.
     */
    private boolean isNearBottom() {
        int pos = layoutManager.findLastVisibleItemPosition();
        int size = layoutManager.getItemCount();
        MagicLog.debug(TAG, "pos is " + pos + " , size is " + size);
        if (pos + 6 > size) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty list or one with no laid-out children counts as fully visible; otherwise the last
     * adapter item must be the last visible one and its bottom edge must sit within the list's
     * height.
     */
    private boolean isLastItemFullyVisible() {
        final int pos = layoutManager.findLastVisibleItemPosition();
        int size = layoutManager.getItemCount();

        if (size == 0 ||  chatRecyclerView.getChildCount() == 0) {
            return true;
        } else {
            size -= 1;
            return pos == size && chatRecyclerView.getChildCount() > 0
                    && chatRecyclerView.getChildAt(chatRecyclerView.getChildCount()-1)
                    .getBottom() <= chatRecyclerView.getHeight();
        }
    }

//    initial in initViews !
    private LiveChatInputDialog inputDialog;

    /**
     * Draft changes fade the top layout back in and mirror the draft into the chat field, using a
     * placeholder when it is empty; opening the input dialog is what fades the layout out.
     */
    private LiveChatInputDialog.SendListener inputListener = new LiveChatInputDialog.SendListener() {
        @Override
        public void onDraftChanged(String content) {
            if (fragment != null) {
                fadeTopLayout(true);
                if (TextUtils.isEmpty(content))  content = "说点什么吧..";
                if (chatInput != null)  chatInput.setText(content);
            }
        }

        @Override
        public void onSendMessage(@NonNull String message) {
            if (fragment != null && chatController != null) {
                chatController.sendChatMessage(message);
            }
        }
    };

    private LiveRoomBean liveRoom;

    private LiveChatGiftDialog giftPanel;

    /**
     * Serves the gift panel: affordability and balance queries, sending, combo commits, recharge
     * and dismissal.
     */
    private LiveChatGiftDialog.GiftListener giftListener = new LiveChatGiftDialog.GiftListener() {
        @Override
        public long sendGift(@NonNull final ChatMessage.GiftMessage giftMessage) {
            MagicLog.debug(TAG, "onSendGiftBtnCLick " + giftMessage.toString());
            if (fragment == null) return 0;

            // The balance is decremented locally before the gift goes to the controller, and the
            // new value is returned to the panel; after release the method returns 0 without
            // charging anything.
            long balance = BalanceManager.decrementBalance(giftMessage.getPrice());
            if (chatController != null) {
                chatController.sendChatGift(giftMessage);
            }

            // Records an analytics event with the gift name and price; a JSON error is only
            // printed.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("礼物", giftMessage.getName());
                jsonObject.put("价格", "" + giftMessage.getPrice());
                StatisticsUtil.getInstance().logEventWithParams("直播打赏", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return balance;
        }

        @Override
        public void onRecharge(String channelName) {
            Logger2.info(TAG, "onPayBtnClick");
            if (fragment != null) {
                // When hosted by WatchLiveFragment, the channel name is passed to its onRtmpUrl;
                // the panel is then dismissed either way.
                if (fragment instanceof WatchLiveFragment) {
                    ((WatchLiveFragment) fragment).onRtmpUrl(channelName);
                }
                if (giftPanel != null) {
                    giftPanel.dismiss();
                }
            }
        }

        @Override
        public void onDismiss() {
            // Restores the chat list and bottom bar that the gift button hid.
            if (fragment != null) {
                setChatHidden(false);
            }
        }

        @Override
        public boolean canAfford(@NonNull ChatMessage.GiftMessage giftMessage) {
            MagicLog.debug(TAG, "isAblePay");
            return BalanceManager.canAfford(giftMessage.getPrice());
        }

        @Override
        public String getBalance() {
            // Reports "0" when no chat user is signed in; otherwise the user's amount as text.
            LiveChatUser user = LiveChatKit.getInstance().getLiveChatUser();
            String amount;
            if (user != null) {
                MagicLog.debug(TAG, "getBalance liveChatUser.getAmount() is " + user.getAmount());
                amount = user.getAmount() + "";
            } else {
                amount = "0";
            }
            return amount;
        }

        @Override
        public void commitCombo(@NonNull ChatMessage.GiftMessage giftMessage) {
            // Requests consumption only when the room has a live id, passing the gift number and
            // the index as text.
            if (liveRoom != null && !TextUtils.isEmpty(liveRoom.getLiveid())) {
                BalanceManager.requestConsume(liveRoom.getLiveid(), giftMessage.getNumber(), giftMessage.getIndex() + "");
            }
            // The combo analytics event is skipped when the index is 1.
            if (giftMessage.getIndex() != 1) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(giftMessage.getName(), giftMessage.getIndex() + "");
                    StatisticsUtil.getInstance().logEventWithParams("直播打赏连击", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A consumer picked in the contribution dialog is forwarded to the outer listener's
     * onInputDraft with that uid.
     */
    private TopConsumerAdapter.OnConsumerClickListener consumerClickListener = new TopConsumerAdapter.OnConsumerClickListener() {
        @Override
        public void onConsumerClick(String uid) {
            if (fragment != null && listener != null) {
                listener.onInputDraft(uid);
            }
        }
    };

    /**
     * Built in showRoomInfo once a broadcaster uid is known; until then a tap on the avatar does
     * nothing.
     */
    private UserInfo broadcasterInfo;

    private UserInfoDialog userCardPanel;

    /**
     * Tapping a user in the chat list opens the user card, except for the signed-in user, which
     * only logs.
     */
    private ChatRoomAdapter.OnUserClickListener adapterListener = new ChatRoomAdapter.OnUserClickListener() {
        @Override
        public void onUserClick(@NonNull UserInfo userInfo) {
            if (fragment != null) {
                if (LiveChatKit.getInstance().isCurrentUser(userInfo.getUserId())) {
                    MagicLog.debug(TAG, "不能查看自己");
                } else {
                    if (userCardPanel != null) {
                        userCardPanel.bind(userInfo);
                        userCardPanel.show();
                    }
                }
            }
        }
    };

    /**
     * The card's chat action goes to the outer listener's onInputSubmit and its info action to
     * onInputDraft, both with the uid.
     */
    private UserInfoDialog.UserInfoListener panelListener = new UserInfoDialog.UserInfoListener() {
        @Override
        public void onChatClick(String uid) {
            if (fragment != null && listener != null) {
                listener.onInputSubmit(uid);
            }
        }

        @Override
        public void onInfoClick(String uid) {
            if (fragment != null && listener != null) {
                listener.onInputDraft(uid);
            }
        }
    };

    /**
     * Gift batches are added as chat rows; the returned value is always 0.
     */
    @Override
    public long addGifts(@NonNull ArrayList<ChatMessage> chatMessages) {
        addGiftsToAdapter(chatMessages);
        return 0;
    }

    @Override
    public long addGift(@NonNull ChatMessage.GiftMessage giftMessage) {
        // The single-gift result comes from the gift view's onPop, or 0 after release.
        return giftView != null ? giftView.onPop(giftMessage) : 0;
    }

    @Override
    public void setOnlineCount(int online) {
        // The online count is passed straight to the heart view's addHeart.
        if (approveHeartView != null) {
            approveHeartView.addHeart(online);
        }
    }

    /**
     * Reveals the content and heart views and starts sending likes on background taps;
     * onDisconnected removes that tap handler again.
     */
    @Override
    public void onJoinChatRoomSuccess() {
        MagicLog.debug(TAG, "onJoinChatRoomSuccess");
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (approveHeartView != null) {
            approveHeartView.setVisibility(View.VISIBLE);
        }
        if (rootView != null) {
            rootView.setOnClickListener(this);
        }
    }

    /**
     * Runs only while the fragment and root view are alive. The bean is stored even when it has no
     * broadcaster, so the contribution click can still read its live id.
     */
    @Override
    public void showRoomInfo(LiveRoomBean bean) {
        if (fragment != null && rootView != null) {
            if (bean != null) {
                liveRoom = bean;
                BroadcasterBean broadcaster = liveRoom.getBroadcaster();
                if (broadcaster == null) return;
                infoLayout.setVisibility(View.VISIBLE);
                contributionView.setVisibility(View.VISIBLE);
                String avatar = broadcaster.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    Glide.with(fragment).load(avatar).centerCrop().placeholder(R.color.avatar_placeholder_color)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(topAvatar);
                }
                String name = broadcaster.getUsername();
                if (!TextUtils.isEmpty(name)) {
                    broadcasterName.setText(name);
                }
                if (!TextUtils.isEmpty(broadcaster.getUid())){
                    // Uri.EMPTY stands in when there is no avatar URL, so the user info always
                    // gets a non-null Uri.
                    broadcasterInfo = new UserInfo(broadcaster.getUid(), name, TextUtils.isEmpty(avatar) ? Uri.EMPTY : Uri.parse(avatar));
                    if (userCardPanel != null) {
                        userCardPanel.setTargetUser(broadcasterInfo);
                    }
                }
            }
        } else {
            MagicLog.debug(TAG, "onGetRoomInfoSuccess 回调回来的时候已经不在View的生命周期内");
        }
    }

    @Override
    public void onClick(View v) {
        // The contribution dialog opens only when both the live id and the broadcaster uid are
        // present.
        if (v.getId() == R.id.chatRoomContribution) {
            if(liveRoom!=null&&!TextUtils.isEmpty(liveRoom.getLiveid())){
                BroadcasterBean broadcasterBean = liveRoom.getBroadcaster();
                if (broadcasterBean!=null&&!TextUtils.isEmpty(broadcasterBean.getUid())){
                    ContributionDialog contributionPanel =
                            ContributionDialog.newInstance(fragment,liveRoom.getLiveid()
                                    , broadcasterBean.getUid());
                    contributionPanel.setSelectListener(consumerClickListener);
                    contributionPanel.show();
                }
            }else {
                MagicLog.debug(TAG, "拿不到LiveId");
            }
        } else if (v.getId() == R.id.chatRoomChat) {
            if (inputDialog != null) {
                // Fades the top layout out while the input dialog is open.
                fadeTopLayout(false);
                inputDialog.show();
            }
        } else if (v.getId() == R.id.chatRoomGift) {
            if (giftPanel != null) {
                giftPanel.show();
            }
            // The chat list and bottom bar are hidden while the gift panel is open, even if the
            // panel is missing; the panel's onDismiss shows them again.
            setChatHidden(true);
        } else if (v.getId() == R.id.chatRoomTopAvatar) {
            if (userCardPanel != null && broadcasterInfo != null) {
                userCardPanel.bind(broadcasterInfo);
                userCardPanel.show();
            }
        } else if (v.getId() == R.id.chatRoomNewMsgNotice) {
            newMsgNotice.setVisibility(View.GONE);

            // Tapping the notice turns following back on and clears the count; within the last
            // five rows it smooth-scrolls to the end, otherwise it jumps there.
            autoScroll = true;
            newMsgNotice.setTag(0);

            int pos = messages.size();
            if (isNearBottom()) {
                chatRecyclerView.smoothScrollToPosition(pos - 1);
            } else {
                chatRecyclerView.scrollToPosition(pos - 1);
            }
        } else if (v == rootView) {
            if (chatController != null) {
                chatController.sendLike();
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden views' layout space, so the layout does not shift while the gift
     * panel is shown.
     */
    private void setChatHidden(boolean hidden) {
        if (chatRecyclerView != null) {
            chatRecyclerView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void showNotice(@NonNull String msg) {
        // The notice text is shown in the viewer-count field.
        if (viewerCount != null) {
            viewerCount.setText(msg);
        }
    }

    @Override
    public void showMessage(LiveMessage message) {
        // Only chat messages have a row type in the list; the last join row is merged as usual.
        if (messageAdapter != null && message instanceof ChatMessage) {
            addMessage((ChatMessage) message);
        }
    }

    @Override
    public void onConnected() {
        // A reconnect reuses the join path, which reveals the content and re-enables tap-to-like.
        onJoinChatRoomSuccess();
    }

    @Override
    public void onDisconnected() {
        // Background taps stop sending likes until the room is joined again.
        if (rootView != null) {
            rootView.setOnClickListener(null);
        }
    }

    @Override
    public void clearMessages() {
        // Clears the shared list in place, so the adapter keeps the same reference, then redraws
        // every row.
        if (messageAdapter != null) {
            messages.clear();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades the top layout's alpha toward 1 when opening or 0 when closing, starting from the
     * alpha a cancelled fade had reached. E.g. a close stopped at 0.4 followed by an open runs
     * 0.4→1 over 600 ms, while a close from 0.4 takes 400 ms; the first open runs 0→1 over 1000
     * ms.
     */
    private void fadeTopLayout(boolean open) {
        if (topLayout != null) {
            float start = open ? 0 : 1;
            float end   = open ? 1 : 0;
            if (fadeAnimator != null) {
                start = (float) fadeAnimator.getAnimatedValue();
                fadeAnimator.cancel();
            }
            // The duration scales with the distance still to travel, so the fade speed stays the
            // same whatever the start value.
            long time = (int) (ANIM_DURATION_MS * (open ? (1-start) : start));

            fadeAnimator = ValueAnimator.ofFloat(start, end);
            fadeAnimator.setDuration(time);
            fadeAnimator.setInterpolator(new DecelerateInterpolator(3f));

            fadeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            if (topLayout != null) {
                                topLayout.setAlpha(value);
                            }
                        }
                    });
            fadeAnimator.start();
        }
    }

    /**
     * Outer callbacks that receive a user id from the user card and from the contribution list.
     */
    public interface ChatRoomListener {
        void onInputSubmit(String message);
        void onInputDraft(String message);
    }

    private ChatRoomListener listener;

    public void setListener(ChatRoomListener listener) {
        this.listener = listener;
    }
}
