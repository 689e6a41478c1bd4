/*
 * A bottom-anchored gift picker dialog. The user selects a gift from LiveChatGiftShowView and taps
 * send, then may tap the hit area again and again to resend the same gift as a combo. Each send
 * first asks GiftListener.canAfford and then calls sendGift, showing the returned balance; if the
 * gift is not affordable, a recharge confirmation opens instead. pendingGift holds the latest
 * message of the running combo, and hitAnimator is a six-second countdown started again on each
 * send. When the countdown ends or is cancelled by a selection change or dismissal, the pending
 * gift goes to commitCombo and the send button replaces the hit area.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.magicbaselib.utils.view.circular.CircleProgress;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.network.Logger2;

import java.util.ArrayList;

/*
 *
 *
 * 送礼物弹窗
 *
 *
 */

public class LiveChatGiftDialog implements View.OnClickListener {
    private Dialog dialog;
    private View payLayout;
    private LiveChatGiftShowView giftShowView;
    private TextView balanceText;
    private GiftListener listener;
    private View hitLayout;

    /**
     * Latest message of the current combo. It is null when no combo is running, and then taps on
     * the hit area do nothing.
     */
    private ChatMessage.GiftMessage pendingGift = null;
    private TextView hitText;
    private View sendButton;
    private CircleProgress hitProgress;
    private ValueAnimator hitAnimator;
    /**
     * Length of the combo countdown, 6000 ms. It is also the divisor in the combo label.
     */
    private static final int DURATION_MS = 6 * 1000;

    /**
     * Drives the circular progress and the label from the animated value, which falls linearly
     * from the progress bar's maximum to 0.
     */
    ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Rounds value/6000*60 to the nearest int; for example, a value of 3000 gives 30.5,
            // shown as 30.
            int combo = (int)(value/ DURATION_MS * 60 + 0.5f);
            if(hitProgress != null) {
                hitProgress.setMainProgress((int)value);
            }
            if(hitText != null ) {
                hitText.setText(String.format("连击\n%s",combo));
            }
        }
    };

    /**
     * ValueAnimator calls onAnimationEnd after cancel() too, so this runs both when the countdown
     * runs out and when it is cancelled.
     */
    Animator.AnimatorListener animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Commits only if a gift was sent, then clears it so the next send starts a fresh
            // combo at index 1.
            if(pendingGift != null) {
                if(listener != null) {
                    listener.commitCombo(pendingGift);
                }
            }
            pendingGift = null;
            sendButton.setVisibility(View.VISIBLE);
            hitLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Cancelling the animator here ends any running combo, so commitCombo reaches the listener
     * before its onDismiss.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if(hitAnimator != null) {
                hitAnimator.cancel();
            }
            if(listener != null) {
                listener.onDismiss();
            }
        }
    };

    /**
     * Any selection change or switch cancels the countdown, which commits the current combo and
     * shows the send button again.
     */
    LiveChatGiftShowView.GiftSelectionListener giftSelectListener = new LiveChatGiftShowView.GiftSelectionListener() {
        @Override
        public void onSelectionChanged(boolean hasSelected) {
            if(sendButton != null) {
                sendButton.setBackgroundResource(hasSelected ? R.drawable.vmlivelib_present_able_bg : R.drawable.vmlivelib_present_unable_bg);
            }
            if(hitAnimator != null) {
                hitAnimator.cancel();
            }
        }

        @Override
        public void onSelectionSwitched() {
            if(hitAnimator != null) {
                hitAnimator.cancel();
            }
        }
    };

    private ArrayList<ChatMessage.GiftMessage> gifts;

    /**
     * Wires the views, click targets and countdown once. The gift list is kept so the selected
     * position can be mapped back to a message.
     */
    private LiveChatGiftDialog(@NonNull Context context,@NonNull ArrayList<ChatMessage.GiftMessage> gifts, @NonNull GiftListener listener) {
        this.gifts = gifts;
        this.listener = listener;
        dialog = new Dialog(context, R.style.livechat_gift_dialog);
        View liveGiftView = View.inflate(context, R.layout.vmlivelib_dialog_gift, null);
        payLayout = liveGiftView.findViewById(R.id.giftPayLayout);
        payLayout.setOnClickListener(this);
        balanceText = (TextView)liveGiftView.findViewById(R.id.giftBalanceTv);
        balanceText.setText(listener.getBalance());
        giftShowView = (LiveChatGiftShowView)liveGiftView.findViewById(R.id.giftShowView);
        giftShowView.setData(gifts);
        giftShowView.setOnSelectedStateChangeListener(giftSelectListener);
        hitLayout = liveGiftView.findViewById(R.id.giftHitLayout);
        hitLayout.setOnClickListener(this);
        hitText = (TextView) liveGiftView.findViewById(R.id.giftHitTextView);
        sendButton = liveGiftView.findViewById(R.id.giftSend);
        sendButton.setOnClickListener(this);
        hitProgress = (CircleProgress) liveGiftView.findViewById(R.id.giftHitProgressBar);
        // Counts down from the progress bar's maximum to 0 at a steady rate over DURATION_MS.
        hitAnimator = ValueAnimator.ofFloat(hitProgress.getMaxProgress(),0);
        hitAnimator.setInterpolator(new LinearInterpolator());
        hitAnimator.setDuration(DURATION_MS);
        hitAnimator.addListener(animatorEndListener);
        hitAnimator.addUpdateListener(progressListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(liveGiftView);
        dialog.setOnDismissListener(dismissListener);

        // Makes the window full width with wrapped height, pinned to the bottom; skipped when the
        // dialog has no window.
        Window window = dialog.getWindow();
        if(window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @MainThread
    public static LiveChatGiftDialog create(@NonNull Context context, @NonNull ArrayList<ChatMessage.GiftMessage> gifts,@NonNull GiftListener listener) {
        return new LiveChatGiftDialog(context, gifts, listener);
    }

    public void show() {
        // Reads the balance again on every show, since it may have changed while the dialog was
        // hidden.
        balanceText.setText(listener.getBalance());
        if(dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // 充值按钮被点击
        if(listener != null) {
            if (v == payLayout) {
                listener.onRecharge("直播直接充值");
            } else if (v == hitLayout) {
                // A combo tap needs a pending gift, so it does nothing once the countdown has
                // ended.
                if (pendingGift != null) {
                    if (listener.canAfford(pendingGift)) {

                        // Sends a fresh copy whose index is one higher than the previous send; for
                        // example, the first send is 1 and two combo taps give 2, then 3.
                        ChatMessage.GiftMessage newMessage = new ChatMessage.GiftMessage();
                        newMessage.setNumber(pendingGift.getNumber());
                        newMessage.setName(pendingGift.getName());
                        newMessage.setPrice(pendingGift.getPrice());
                        newMessage.setIndex(pendingGift.getIndex()+1);
                        pendingGift = newMessage;
                        long newBalance = listener.sendGift(pendingGift);
                        balanceText.setText("" + newBalance);
                        if(hitAnimator != null) {
                            // Calling start() again runs the countdown from the full value, so
                            // each combo tap gives the user another six seconds.
                            hitAnimator.start();
                        }
                    } else {
                        showRechargeDialog();
                    }

                }
            } else if (v == sendButton) {
                int position = giftShowView.getSelected();
                // A position of -1 means nothing is selected, and the size check also guards
                // against a position beyond the list.
                if(position != -1 && position < gifts.size()) {
                    ChatMessage.GiftMessage gift = gifts.get(position);

                    if (listener.canAfford(gift)) {
                        ChatMessage.GiftMessage newMessage = new ChatMessage.GiftMessage();
                        newMessage.setNumber(gift.getNumber());
                        newMessage.setName(gift.getName());
                        newMessage.setPrice(gift.getPrice());
                        // A new send always starts a combo at index 1, replacing any earlier
                        // pending gift.
                        newMessage.setIndex(1);
                        pendingGift = newMessage;
                        long newBalance = listener.sendGift(newMessage);
                        balanceText.setText("" + newBalance);
                        // Swaps the send button for the hit area until the countdown ends.
                        sendButton.setVisibility(View.INVISIBLE);
                        hitLayout.setVisibility(View.VISIBLE);
                        if(hitAnimator != null) {
                            hitAnimator.start();
                        }
                    } else {
                        showRechargeDialog();
                    }
                }
            }
        }
    }

    /**
     * Detaches the selection listener and the GiftListener. Afterwards, clicks and the recharge
     * confirmation do nothing, because both check listener for null.
     */
    public void release() {
        if(giftShowView != null) {
            giftShowView.setOnSelectedStateChangeListener(null);
            giftShowView = null;
        }
        listener = null;
    }


    /**
     * Built on the gift dialog's context. Only the positive button reaches the listener, passing
     * the low-balance reason text.
     */
    private void showRechargeDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.create(dialog.getContext());
        confirmDialog.setTitle("余额不足");
        confirmDialog.setMessage("当前余额不足,充值才可以\n继续送礼,是否去充值?");
        confirmDialog.setNegativeText("取消");
        confirmDialog.setPositiveText("确认");
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                Logger2.info("LiveChatGiftDialog","negativeClick");
            }

            @Override
            public void onPositiveClick() {
                Logger2.info("LiveChatGiftDialog","positiveClick");
                if(listener != null) {
                    listener.onRecharge("直播余额不足");
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Callbacks the dialog relies on for balance, affordability, sending and recharge; the dialog
     * itself only displays the balance it is given.
     */
    public interface GiftListener {
        /**
         * 充值被点击
         * @param text 直播平台为直播直接充值
         */
        void onRecharge(String text);
        /**
         * 发送礼物,返回发送礼物后的余额
         */
        long sendGift(@NonNull ChatMessage.GiftMessage gift);
        // 获取账号上的余额
        String getBalance();
        // 查询余额是否足够赠送该礼物
        boolean canAfford(@NonNull ChatMessage.GiftMessage gift);

        // 礼物总数量达到发送条件,该表单可以发送去Server
        void commitCombo(@NonNull ChatMessage.GiftMessage gift);

        /**
         * Called after the dialog is dismissed, once any running combo has been committed.
         */
        void onDismiss();
    }

}
