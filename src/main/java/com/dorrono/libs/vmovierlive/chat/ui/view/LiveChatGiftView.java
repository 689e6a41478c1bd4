/*
 * Shows incoming gift messages in two stacked rows, each driven by its own animated state machine.
 * Messages arrive through onPop into a size-capped set sorted by send time, index and user id. A
 * detection pass runs at once and then again every RETRY_DELAY_MS while anything is left; it picks
 * at most one message per row and hands it to that row with addGift. Each row, a GiftHolder, is
 * also a Handler: its animations and timeout post messages back to itself to move between idle,
 * entering, showing and leaving, and a later message of the same gift with a higher index makes
 * the shown counter climb one step at a time. The detector reads each row's current gift and
 * availability, so row state and the buffer are shared by both sides; setFragment must be called
 * before any row shows anything, and clear tears it all down.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.chat.dispatch.PopListener;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements Runnable so the view itself can be posted to handler as the delayed detection task.
 */
public class LiveChatGiftView extends LinearLayout implements PopListener<ChatMessage.GiftMessage>, Runnable {

    public static final String TAG = LiveChatGiftView.class.getSimpleName();

    /**
     * Number of gift rows; holders and every per-row array in the detectors are sized by it, and
     * row i is the i-th child view added.
     */
    private static final int SLOT_COUNT = 2;
    /**
     * Cap on buffered messages; once it is reached, onPop refuses new ones and returns a non-zero
     * delay.
     */
    private static final int MAX_BUFFER_SIZE = 150;
    /**
     * Used both as the value onPop returns when it refuses a message and as the wait before each
     * rescheduled detection pass.
     */
    private static final int RETRY_DELAY_MS = 500;

    /**
     * Pending messages in comparator order, earliest send time first; the detector walks them in
     * this order, so earlier gifts claim rows first, and messages the comparator rates equal count
     * as one element.
     */
    private Set<ChatMessage.GiftMessage> bufferSet;
    private GiftHolder[] holders = new GiftHolder[SLOT_COUNT];

    /**
     * Created on the constructing thread, so detection passes posted through it run on that
     * thread's looper, the same one the holders' Handlers use.
     */
    private Handler handler;

    public LiveChatGiftView(Context context) {
        this(context, null);
    }

    public LiveChatGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // TreeSet uses this comparator instead of equals, both for ordering and for deciding
        // whether an added message is a duplicate.
        bufferSet = new TreeSet<>(new GiftComparator());
        initViews(context);
    }

    /**
     * Inflating with a null parent means the item layout's own layout_ attributes are not applied,
     * and addView gives each row default LinearLayout params. Rows start fully transparent until
     * their first enter animation sets alpha to 1.
     */
    private void initViews(Context context) {
        handler = new Handler();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < SLOT_COUNT; i++) {
            View rootView = inflater.inflate(com.zalneno.magicbox.live.R.layout.vmlivelib_item_gift, null);
            rootView.setAlpha(0f);
            GiftHolder giftHolder = new GiftHolder(rootView);
            holders[i] = giftHolder;
            addView(rootView);
        }
    }

    /**
     * Each holder drops every state-machine message and skips view updates while its fragment or
     * the fragment's view is null, so nothing is shown before this call; the fragment is also what
     * Glide binds avatar loads to.
     */
    public void setFragment(Fragment fragment) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            holders[i].setFragment(fragment);
        }
    }

    /**
     * Posted by scheduleDetect; each run is one detection pass over the buffer.
     */
    @Override
    public void run() {
        detectGiftsBeta();
    }

    @Override
    public long onPop(@NonNull ChatMessage.GiftMessage bean) {
        MagicLog.debug(TAG, "onPop.");
        MagicLog.debug(TAG, "onPop# bean.getSendTime is " + bean.getSendTime());
        long delay = RETRY_DELAY_MS;
        if (isBufferNotFull()) {
            bufferSet.add(bean);
            MagicLog.debug(TAG, "onPop# 可以加入缓存队列, bufferGiftSet ' size is "+bufferSet.size());
            delay = 0;
            scheduleDetect();
            run();

        } else {
            MagicLog.debug(TAG, "onPop# 暂时不可以加入缓存队列");
        }


        return delay;
    }

    private boolean isBufferNotFull() {
        return bufferSet.size() < MAX_BUFFER_SIZE;
    }

    /**
     * One assignment pass: each buffered message, in set order, is matched to at most one row and
     * kept in waitGifts, one candidate per row; after the loop every candidate goes to its row and
     * leaves the buffer together with the superseded copies. Example: row 0 is SHOWING gift G at
     * index 2 and the buffer holds G at 3 then G at 5; G3 becomes row 0's candidate, then G5
     * replaces it and G3 is marked for removal, so row 0 receives only G5 and the buffer ends
     * empty.
     */
    private void detectGiftsBeta() {
        logBeta("");

        if (bufferSet.isEmpty()) {
            logBeta("buffer池中没有数据");
            return;
        }
        logBeta("buffer池中 detect之前 数据量是 " + bufferSet.size());

        // Candidate message per row for this pass, indexed like holders.
        ChatMessage.GiftMessage[] waitGifts = new ChatMessage.GiftMessage[SLOT_COUNT];
        // Messages to drop from the buffer: superseded lower-index copies plus, at the end, every
        // candidate handed to a row.
        List<ChatMessage.GiftMessage> waitRemoveList = new ArrayList<>();

        for (ChatMessage.GiftMessage bean : bufferSet) {
            logBeta("待处理的礼物信息是 " + bean.getName() + "  index is " + bean.getIndex());
            int addIndex = -1;
            boolean holderMatched = false;
            // A row already holding the same gift is the only row this message may use; if that
            // row is not available, addIndex stays -1 and the message waits instead of opening a
            // second row for the same gift.
            for (int i = 0; i < SLOT_COUNT; i++) {
                ChatMessage.GiftMessage loopGift = holders[i].getGift();
                if (loopGift != null && ChatMessage.GiftMessage.isSameGift(bean, loopGift)) {
                    holderMatched = true;
                    if (holders[i].isAvailable(bean)) {
                        addIndex = i;
                    }
                    break;
                }
            }

            // Without a matching row, the message may only take a row that has no candidate yet,
            // and only if no candidate of the same gift exists; otherwise it stays buffered for a
            // later pass.
            if (!holderMatched) {
                // 同一条信息已经在等待加入的数组中
                boolean alreadyWaiting = false;
                for (int i = 0; i < SLOT_COUNT; i++) {
                    if (waitGifts[i] != null && ChatMessage.GiftMessage.isSameGift(bean, waitGifts[i])) {
                        alreadyWaiting = true;
                        break;
                    }
                }
                if (!alreadyWaiting) {
                    for (int i = 0; i < SLOT_COUNT; i++) {
                        if (waitGifts[i] != null) {// 已经被占用
                            continue;
                        }
                        GiftHolder holder = holders[i];
                        if (holder.isAvailable(bean)) {
                            addIndex = i;
                            break;
                        }
                    }
                }
            }
            if (addIndex == -1) {// 说明没找到
                logBeta("scan没找到");
                continue;
            }
            logBeta("判断完毕 addIndex is " + addIndex);

            // A non-null candidate here can only come from the matched-row path, since the
            // unmatched path picks only rows whose candidate place is empty.
            ChatMessage.GiftMessage waitGift = waitGifts[addIndex];
            if (waitGift == null) {
                waitGifts[addIndex] = bean;
                logBeta("相应位置 等待加入的GiftMessage 为空. ok 说明该信息可以加入相应位置的ViewHolder.");
                continue;
            }
            GiftHolder holder = holders[addIndex];
            ChatMessage.GiftMessage curLoopGift = holder.getGift();
            // Of two same-gift messages only the higher index is kept: candidate index 3 and
            // message index 5 leaves 5 as candidate and drops 3, while equal indexes drop the
            // current message.
            if (ChatMessage.GiftMessage.isSameGift(waitGift, curLoopGift)) {// 说明holder 与 待加入的消息 是同一条消息
                logBeta("相应位置 等待加入的GiftMessage 不为空");
                if (ChatMessage.GiftMessage.isSameGift(waitGift, bean)) {
                    logBeta("相应位置 等待加入的GiftMessage 与 当前GiftMessage 是同一条信息");
                    if (waitGift.getIndex() < bean.getIndex()) {
                        waitRemoveList.add(waitGift);
                        waitGifts[addIndex] = bean;
                        logBeta("相应位置的GiftMessage 的index 小于当前GIftMessage。");
                    } else {// 大于集或等于
                        waitRemoveList.add(bean);
                        logBeta("相应位置的GiftMessage 的index 大于当前GIftMessage, 当前信息应该被删除掉");
                    }
                } else {
                    logBeta("!!! 1号不可能位置");
                }
                continue;
            }

            // The candidate is not the row's gift: a same-gift message with a lower index than the
            // candidate is dropped, while one with an equal or higher index stays buffered
            // untouched.
            if (ChatMessage.GiftMessage.isSameGift(waitGift, bean)) {
                //不用做更新了. 删除.
                if (waitGift.getIndex() > bean.getIndex()) {
                    waitRemoveList.add(bean);
                    logBeta("相应位置的GiftMessage 的index 大于当前GIftMessage, 当前信息应该被删除掉");
                }
                continue;
            }

            // 待加入和当前要放入的消息不是 相同的一条消息
            if (ChatMessage.GiftMessage.isSameGift(holder.getGift(), bean)) {
                waitGifts[addIndex] = bean;
                // A displaced candidate that ends up placed nowhere is not in waitRemoveList, so
                // it stays buffered for the next pass.
                for (int i = 0; i < SLOT_COUNT; i++) {
                    if (i == addIndex) {
                        continue;
                    }
                    GiftHolder destHolder = holders[i];
                    if (!destHolder.isAvailable(waitGift)) {
                        continue;
                    }
                    ChatMessage.GiftMessage destGift = waitGifts[i];
                    // An empty candidate place on another row is taken directly.
                    if (destGift == null) {
                        waitGifts[i] = waitGift;
                        continue;
                    }
                    if (ChatMessage.GiftMessage.isSameGift(destGift, destHolder.getGift())) {// 说明巧合的 扔在相应holder
                        continue;
                    }

                    if (ChatMessage.GiftMessage.isSameGift(destGift, waitGift)) {// 说明waitGift与该位置的destGift相同
                        // Only the lower-index copy is dropped; when the displaced one has the
                        // equal or higher index, the existing candidate stays and the displaced
                        // one stays buffered.
                        if (waitGift.getIndex() < destGift.getIndex()) {
                            waitRemoveList.add(waitGift);
                            logBeta("相应位置的GiftMessage 的index 小于当前GIftMessage。");
                        }
                    } else {// 否则 发送时间早的优先
                        // A later-sent candidate that is overwritten here is not added to
                        // waitRemoveList, so it stays in the buffer.
                        if (waitGift.getSendTime() < destGift.getSendTime()) {
                            waitGifts[i] = waitGift;
                        }
                    }
                }
            }


        }

        // Hands every candidate to its row; addGift may still ignore one whose index does not
        // exceed what the row holds, but it leaves the buffer either way.
        for (int i = 0; i < SLOT_COUNT; i++) {
            ChatMessage.GiftMessage waitGift = waitGifts[i];
            if (waitGift == null) {
                continue;
            }

            holders[i].addGift(waitGift);
            waitRemoveList.add(waitGift);
        }
        logBeta("需要删除的信息的数量是" + waitRemoveList.size());

        bufferSet.removeAll(waitRemoveList);

        logBeta("处理完毕之后的 bufferSize is " + bufferSet.size());
        // Keeps a pass pending while anything is left, since leftovers can only move once a row
        // changes state.
        if (bufferSet.size() > 0) {
            scheduleDetect();
        }
    }

    private void logBeta(String value) {
        MagicLog.debug(TAG, "detectGiftMessagesBeta " + value);
    }


    /**
     * Assignment pass with the same candidate-and-removal structure as detectGiftsBeta: a message
     * goes to the row already holding its gift if that row is available, otherwise to the first
     * available row; once a row has a candidate, a later message only replaces it when it is the
     * same gift with a higher index, so earlier-sorted messages keep their rows.
     */
    private void detectGiftMessages() {
        MagicLog.debug(TAG, "detectGiftMessages");
        if (bufferSet.isEmpty()) {
            MagicLog.debug(TAG, "detectGiftMessages # buffer池中没有数据");
            return;
        }

        MagicLog.debug(TAG, "detectGiftMessages# buffer池中 detect之前 数据量是 " + bufferSet.size());


        ChatMessage.GiftMessage[] waitGifts = new ChatMessage.GiftMessage[SLOT_COUNT];
        List<ChatMessage.GiftMessage> waitRemoveList = new ArrayList<>();

        // Marks rows that got a candidate in this pass while the holder had no gift at all; such a
        // row takes no further message in the pass.
        boolean[] firstFull = new boolean[SLOT_COUNT];

        for (ChatMessage.GiftMessage bean : bufferSet) {
            MagicLog.debug(TAG, " --------   遍历一次GiftBufferSet -------");
            MagicLog.debug(TAG, "detectGiftMessages# 该次遍历的 信息 Name 是 " + bean.getName() + "   Index is  " + bean.getIndex());

            MagicLog.debug(TAG, "detectGiftMessages# 进行第一次 ViewHolder 遍历");
            int blessHolderIndex = -1;
            // The loop has no break, so if more than one row holds the gift the last one found is
            // used.
            for (int i = 0; i < SLOT_COUNT; i++) {
                GiftHolder holder = holders[i];
                ChatMessage.GiftMessage holderGift = holder.getGift();
                if (holderGift == null) {
                    continue;
                }
                if (ChatMessage.GiftMessage.isSameGift(bean, holderGift)) {
                    blessHolderIndex = i;
                }
            }
            if (blessHolderIndex != -1) {
                MagicLog.debug(TAG, "detectGiftMessages# 无需进行第二次 ViewHolder 遍历,直接判断当前信息 是否可以加入到 第 " + blessHolderIndex + "个位置");

                if (!holders[blessHolderIndex].isAvailable(bean)) {
                    blessHolderIndex = -1;
                }
            } else {
                MagicLog.debug(TAG, "detectGiftMessages# 进行第二次 ViewHolder 遍历");
                for (int i = 0; i < SLOT_COUNT; i++) {
                    // -2 ends the search: the first available row already took a first entry this
                    // pass, so later rows are not tried and the message stays buffered.
                    if (blessHolderIndex == -2 || (blessHolderIndex >= 0 && blessHolderIndex < SLOT_COUNT)) {
                        MagicLog.debug(TAG, "detectGiftMessages#我们已经在第二次遍历中 为当前信息找到了合适的ViewHolder了");
                        break;
                    }

                    GiftHolder holder = holders[i];
                    if (holder.isAvailable(bean)) {
                        if (firstFull[i]) {
                            blessHolderIndex = -2;
                        } else {
                            MagicLog.debug(TAG, "detectGiftMessages# 第" + i + "个位置 可以加入当前信息");
                            ChatMessage.GiftMessage holderGift = holder.getGift();// 为空, 本次加入属于首次加入
                            if (holderGift == null) {
                                MagicLog.debug(TAG, "detectGiftMessages# 第" + i + "个位置 内的Message 为空, 本次加入是首次加入");
                                blessHolderIndex = i;
                                firstFull[i] = true;
                            } else {
                                blessHolderIndex = i;
                            }
                        }
                    } else {
                        MagicLog.debug(TAG, "detectGiftMessages# 第" + i + "个位置 不可以加入当前信息");
                    }
                }
            }

            MagicLog.debug(TAG, "detectGiftMessages# 判断完毕 addPosition is " + blessHolderIndex);
            if (blessHolderIndex < 0) {
                MagicLog.debug(TAG, "detectGiftMessages# 当前信息哪个位置都加不了...只能待在bufferSet中. 等下次再次扫描");
                continue;
            }

            MagicLog.debug(TAG, "detectGiftMessages# 当前信息已经找到了合适的加入位置, 那么我们从待加入的数组中 取出信息, 看在他之前是否已经有信息找到占领该位置了");
            ChatMessage.GiftMessage waitGift = waitGifts[blessHolderIndex];
            if (waitGift == null) {
                waitGifts[blessHolderIndex] = bean;
                MagicLog.debug(TAG, "detectGiftMessages# 相应位置 等待加入的GiftMessage 为空. ok 说明该信息可以加入相应位置的ViewHolder.");
                continue;
            }

            if (firstFull[blessHolderIndex]) {
                // 如果是首次加入的话, 已经判定可以加入了
                continue;
            }

            MagicLog.debug(TAG, "detectGiftMessages# 相应位置 等待加入的GiftMessage 不为空");
            // Same gift in the candidate place: the higher index wins and the other copy is
            // dropped, equal indexes dropping the current message; a different gift leaves the
            // current message buffered.
            if (ChatMessage.GiftMessage.isSameGift(waitGift, bean)) {
                MagicLog.debug(TAG, "detectGiftMessages# 相应位置 等待加入的GiftMessage 与 当前GiftMessage 是同一条信息");
                if (waitGift.getIndex() < bean.getIndex()) {
                    waitRemoveList.add(waitGift);
                    waitGifts[blessHolderIndex] = bean;
                    MagicLog.debug(TAG, "detectGiftMessages# 相应位置的GiftMessage 的index 小于当前GIftMessage。");
                } else {// 大于集或等于
                    waitRemoveList.add(bean);
                    MagicLog.debug(TAG, "detectGiftMessages# 相应位置的GiftMessage 的index 大于当前GIftMessage, 当前信息应该被删除掉");
                }
            } else {
                MagicLog.debug(TAG, "detectGiftMessages# 二者不是同一条信息, 那我们按照先来后到的原则, 这条信息无法加入到wait 队列中去.");
            }


        }

        MagicLog.debug(TAG, "detectGiftMessages# check完全部的信息啦");

        for (int i = 0; i < SLOT_COUNT; i++) {
            ChatMessage.GiftMessage waitGift = waitGifts[i];
            if (waitGift == null) {
                continue;
            }

            holders[i].addGift(waitGift);
            waitRemoveList.add(waitGift);
        }

        MagicLog.debug(TAG, "detectGiftMessages# 需要删除的信息的数量是" + waitRemoveList.size());
        bufferSet.removeAll(waitRemoveList);

        MagicLog.debug(TAG, "detectGiftMessages# 处理完毕之后的 bufferSize is " + bufferSet.size());

        if (bufferSet.size() > 0) {
            scheduleDetect();
        }
    }

    /**
     * Removing before posting keeps at most one pending pass, and each call pushes that pass back
     * a full RETRY_DELAY_MS.
     */
    private void scheduleDetect() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, RETRY_DELAY_MS);
    }

    /**
     * Orders by send time ascending, then index, then user id compared as strings, so the oldest
     * message is seen first and only messages equal on all three collapse into one set element. If
     * either message has no UserInfo the result is 0, and the TreeSet then treats the two as one
     * element.
     */
    private class GiftComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareGifts((ChatMessage.GiftMessage) o1, (ChatMessage.GiftMessage) o2);
        }

        public int compareGifts(ChatMessage.GiftMessage gift1, ChatMessage.GiftMessage gift2) {

            int result = 0;
            UserInfo user1 = gift1.getUserInfo();
            UserInfo user2 = gift2.getUserInfo();

            if (user1 != null && user2 != null) {
                result = Long.compare(gift1.getSendTime(), gift2.getSendTime());
                if (result == 0) {
                    // For equal send times the lower index sorts first, e.g. index 2 before index
                    // 5.
                    result = gift1.getIndex() - gift2.getIndex();
                }
                if (result == 0) {
                    result = String.valueOf(user1.getUserId()).compareTo(String.valueOf(user2.getUserId()));
                }
                MagicLog.debug(TAG, "Comparator's result is " + result);
            }
            return result;
        }
    }


    /**
     * One row's state machine. It is a Handler so animation end listeners and the show timeout
     * post messages to it, and handleMessage ignores any message the current state does not
     * expect. The cycle is IDLE, then ENTERING after MSG_START_ENTER, SHOWING after
     * MSG_ENTER_DONE, LEAVING after MSG_LEAVE_TIMEOUT, and IDLE again after MSG_LEAVE_DONE.
     */
    static class GiftHolder extends Handler implements GiftSlot {

        static final int STATE_IDLE = 0;
        static final int STATE_ENTERING = 1;
        static final int STATE_SHOWING = 2;
        static final int STATE_LEAVING = 3;

        static final int MSG_START_ENTER = 10;
        static final int MSG_ENTER_DONE = 11;
        static final int MSG_LEAVE_TIMEOUT = 12;
        static final int MSG_LEAVE_DONE = 13;

        /**
         * Durations in milliseconds: slide-in, one counter pulse, how long a row stays up after
         * its last change, and fade-out.
         */
        static final int ENTER_DURATION_MS = 600;
        static final int INDEX_DURATION_MS = 600;
        static final int SHOW_DURATION_MS = 4000;
        static final int LEAVE_DURATION_MS = 450;


        /**
         * One of the STATE_ constants; only handleMessage assigns it.
         */
        int state;
        /**
         * Gift on show or waiting to enter; set by addGift and cleared when the fade-out starts.
         */
        ChatMessage.GiftMessage info;

        View container;

        Fragment fragment;

        TextView indexView;
        ImageView avatarView;
        ImageView imageView;
        TextView tvGiftName;
        TextView userNameView;

        /**
         * Counter pulse animator, kept so a new step can tell whether a pulse is still running.
         */
        ValueAnimator animator;

        public GiftHolder(View containerView) {
            container = containerView;
            indexView = (TextView) containerView.findViewById(com.zalneno.magicbox.live.R.id.chatGiftItemCounter);
            avatarView = (ImageView) containerView.findViewById(com.zalneno.magicbox.live.R.id.chatGiftItemAvatar);
            imageView = (ImageView) containerView.findViewById(com.zalneno.magicbox.live.R.id.chatGiftItemGiftView);
            tvGiftName = (TextView) containerView.findViewById(com.zalneno.magicbox.live.R.id.chatGiftItemGiftName);
            userNameView = (TextView) containerView.findViewById(com.zalneno.magicbox.live.R.id.chatGiftItemName);
        }

        @Override public void handleMessage(Message msg) {

            MagicLog.warn(LiveChatGiftView.TAG, "we get msg " + msg.what + " in currentState " + state);

            // While the fragment or its view is missing, every message is discarded and the state
            // stays as it was.
            if (fragment == null || fragment.getView() == null) {
                MagicLog.debug(TAG, "fragment is null.");
                return;

            }


            switch (state) {
                case STATE_IDLE:
                    if (msg.what == MSG_START_ENTER) {
                        // The counter starts at the gift's current index, so a first message with
                        // index 3 shows X 3 straight away.
                        indexView.setTag(info.getIndex());
                        updateViews();
                        playEnterAnimator();
                        state = STATE_ENTERING;
                    }
                    break;
                case STATE_ENTERING:
                    if (msg.what == MSG_ENTER_DONE) {
                        state = STATE_SHOWING;
                        // The row stays up for SHOW_DURATION_MS after entering unless counter
                        // steps restart the timeout.
                        scheduleTimeout();
                    }
                    break;
                case STATE_SHOWING:
                    if (msg.what == MSG_LEAVE_TIMEOUT) {
                        playLeaveAnimator();
                        state = STATE_LEAVING;
                    } else if (msg.what == MSG_START_ENTER) {
                        // A further addGift while showing raises the counter by one step.
                        advanceIndex();
                    }
                    break;
                case STATE_LEAVING:
                    if (msg.what == MSG_LEAVE_DONE) {
                        // A gift added during the fade left info non-null and its MSG_START_ENTER
                        // was ignored in LEAVING, so it is sent again here; being queued, it is
                        // handled after the state becomes IDLE and starts a fresh entry.
                        if (info != null) {
                            sendEmptyMessage(MSG_START_ENTER);
                        }
                        state = STATE_IDLE;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Moves the shown counter up by one toward info's index and does nothing once they are
         * equal. The pulse's end posts MSG_START_ENTER again, so the count climbs one step per
         * pulse: from X 2 to index 5 takes three pulses, about 1800 ms.
         */
        private void advanceIndex() {
            MagicLog.debug(TAG, "makeContinueAnimator");
            // The tag holds the Integer count last shown.
            int currentIndex = (int) indexView.getTag();
            MagicLog.debug(TAG, "makeContinueAnimator#  currentIndex  " + currentIndex);
            int newIndex = info.getIndex();
            MagicLog.debug(TAG, "makeContinueAnimator#  newIndex  " + newIndex);
            if (newIndex > currentIndex) {
                currentIndex += 1;
                playIndexAnimator(currentIndex);
            }
        }

        private void playIndexAnimator(final int index) {
            MagicLog.debug(TAG, "showIndexAnimator " + index);
            // Restarting the timeout first keeps the row up for a full SHOW_DURATION_MS after each
            // step, including a step skipped below.
            scheduleTimeout();
            // While a pulse runs the step is skipped without touching the tag; the running pulse's
            // end posts MSG_START_ENTER, which tries the step again.
            if (animator != null && animator.isRunning()) {
                MagicLog.debug(TAG, "showIndexAnimator animator is Running.");
                return;
            }

            animator = ValueAnimator.ofFloat(1f, 1.6f, 1f);
            animator.setDuration(INDEX_DURATION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    ViewCompat.setScaleX(indexView, value);
                    ViewCompat.setScaleY(indexView, value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    sendEmptyMessage(MSG_START_ENTER);
                }
            });
            animator.start();

            // Tag and text move to the new count as the pulse starts.
            indexView.setTag(index);
            updateViews();
        }

        private void scheduleTimeout() {
            removeMessages(MSG_LEAVE_TIMEOUT);
            sendEmptyMessageDelayed(MSG_LEAVE_TIMEOUT, SHOW_DURATION_MS);
        }

        private void playLeaveAnimator() {
            indexView.setTag(0);
            // Fades the whole row out; its end posts MSG_LEAVE_DONE, which returns the row to
            // IDLE.
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
            animator.setDuration(LEAVE_DURATION_MS);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    sendEmptyMessage(MSG_LEAVE_DONE);
                }
            });
            animator.start();

            // Cleared at the start of the fade, so getGift returns null and isAvailable accepts
            // any gift while the row fades out with no gift pending.
            info = null;
        }

        private void playEnterAnimator() {
            // Undoes both the fade-out and the initial zero alpha before sliding in.
            container.setAlpha(1f);
            indexView.setTag(info.getIndex());
            MagicLog.debug(TAG, "rootView.getRight() -->" + container.getRight());

            // Slides in from one row width left of its place back to 0; the end posts
            // MSG_ENTER_DONE.
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationX", -container.getWidth(), 0);
            animator.setDuration(ENTER_DURATION_MS);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    sendEmptyMessage(MSG_ENTER_DONE);
                }
            });
            animator.start();
        }

        /**
         * Takes the message when the row has none, when it is a different gift, or when it
         * continues the same gift with a higher index; showing index 4, a same-gift index 3 or 4
         * is ignored. The posted MSG_START_ENTER starts an entry in IDLE, steps the counter in
         * SHOWING, and is ignored in ENTERING or LEAVING.
         */
        @Override public void addGift(ChatMessage.GiftMessage bean) {
            if (info == null || !ChatMessage.GiftMessage.isSameGift(bean, info) || bean.getIndex() > info.getIndex()) {
                info = bean;
                sendEmptyMessage(MSG_START_ENTER);
            } else {
                MagicLog.debug(TAG, "cant add");
            }
        }

        @Override public boolean isAvailable(@NonNull ChatMessage.GiftMessage bean) {
            // IDLE and LEAVING take any gift unless one is pending, then only more of it; ENTERING
            // takes none, and SHOWING takes only more of the gift on show.
            switch (state) {
                case STATE_IDLE:
                    MagicLog.debug(TAG, "available# IDLE");
                    return info == null || ChatMessage.GiftMessage.isSameGift(bean, info);
                case STATE_ENTERING:
                    MagicLog.debug(TAG, "available# ENTERING");
                    return false;
                case STATE_SHOWING:
                    MagicLog.debug(TAG, "available# SHOWING");
                    return ChatMessage.GiftMessage.isSameGift(bean, info);
                case STATE_LEAVING:
                    MagicLog.debug(TAG, "available# LEAVING");
                    return info == null || ChatMessage.GiftMessage.isSameGift(bean, info);
            }
            return false;
        }

        /**
         * Writes the row from info and the counter tag; nothing is drawn while the fragment or its
         * view is missing.
         */
        private void updateViews() {
            if (fragment == null || fragment.getView() == null) {
                MagicLog.debug(TAG, "fragment is null.");
                return;

            }

            if (info != null) {
                int num = (int) indexView.getTag();
                // A count of 1 hides the counter but keeps its space, since INVISIBLE still takes
                // part in layout.
                if (num == 1) {
                    indexView.setVisibility(View.INVISIBLE);
                } else {
                    indexView.setVisibility(View.VISIBLE);
                }
                indexView.setText(String.format("X %s", num));

                UserInfo user = info.getUserInfo();
                Uri portraitUri = user.getPortraitUri();
                // Without a portrait URI the avatar view keeps its current image.
                if (portraitUri != null) {
                    // Glide.with(fragment) ties the request to the fragment's lifecycle.
                    Glide.with(fragment)
                            .load(portraitUri.toString())
                            .centerCrop()
                            .placeholder(com.zalneno.magicbox.live.R.color.avatar_placeholder_color)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(avatarView);
                }
                tvGiftName.setText(String.format("送了一个%s", info.getName()));
                userNameView.setText(user.getName());

                // The gift picture is chosen from info's number string; a value outside these
                // cases leaves the image view unchanged.
                switch (info.getNumber()) {
                    case "1":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_likeyou);
                        break;
                    case "2":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_doughnut);
                        break;
                    case "3":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_comeon);
                        break;
                    case "4":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_goldman);
                        break;
                    case "5":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_cute);
                        break;
                    case "6":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_bearhug);
                        break;
                    case "7":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_cake);
                        break;
                    case "8":
                        imageView.setImageResource(com.zalneno.magicbox.live.R.mipmap.vmlivelib_msg_creditcard);
                        break;
                }
            }
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override public ChatMessage.GiftMessage getGift() {
            return info;
        }
    }

    /**
     * The three calls the detector makes on a row: read its current gift, ask whether it would
     * take a message, and hand it one.
     */
    interface GiftSlot {
        void addGift(ChatMessage.GiftMessage bean);

        boolean isAvailable(ChatMessage.GiftMessage bean);

        ChatMessage.GiftMessage getGift();
    }

    /**
     * Empties the buffer and removes the pending detection pass, every queued holder message and
     * the fragment references; the holders entries are nulled, so the rows are no longer reachable
     * from this view.
     */
    public void clear() {
        bufferSet.clear();
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < SLOT_COUNT; i++) {
            holders[i].removeCallbacksAndMessages(null);
            holders[i].fragment = null;
            holders[i] = null;
        }
    }
}
