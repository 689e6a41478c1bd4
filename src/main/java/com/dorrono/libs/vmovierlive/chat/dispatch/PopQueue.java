/*
 * Holds gift messages in FIFO order and offers only the head to the PopListener, one message at a
 * time. detectPop runs on each add and from run on a main-thread Handler. It drops an invalid
 * head; otherwise it calls onPop, where a return of 0 removes the head and any other value leaves
 * it in place and becomes the delay in milliseconds before the next check. While the queue is
 * non-empty, detectPop keeps rescheduling itself.
 */
package com.dorrono.libs.vmovierlive.chat.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 消息弹出队列
 * 若前一个消息显示的时间未到, 那么下一个消息需要在队列中等待
 * 当前面的消息显示时间到了, 通知外层接收
 */
public class PopQueue extends Dispatcher<ChatMessage.GiftMessage, ChatMessage.GiftMessage> implements Runnable {

    public static final String TAG = PopQueue.class.getSimpleName();

    Deque<ChatMessage.GiftMessage> queue;

    Handler handler;

    /**
     * Holds the last onPop result, which is reused as the retry delay. It is 0 after a success, so
     * the next head is offered on the next Handler turn.
     */
    long lastPopResult;


    public PopQueue() {
        queue = new ArrayDeque<>();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean add(ChatMessage.GiftMessage message) {

        if (message == null) return false;

        boolean result = false;

        boolean success = queue.offer(message);

        if (success) {
            MagicLog.debug(TAG, "添加信息成功");
            detectPop();
            result = true;
        } else {
            MagicLog.debug(TAG, "添加信息失败");
        }

        return result;
    }

    @Override
    public void run() {
        detectPop();
    }

    /**
     * 检测是否可以传消息了
     */
    private void detectPop() {

        MagicLog.debug(TAG, "detectPopMessage");

        ChatMessage.GiftMessage giftMessage = queue.peek();

        // With no listener, nothing is removed and the queue is checked again after the previous
        // delay.
        if (giftMessage != null && listener != null) {

            if (isValid(giftMessage)) {
                MagicLog.debug(TAG, "detectPopMessage# 检查消息有效性 成功");
                lastPopResult = listener.onPop(giftMessage);

                if (lastPopResult == 0) {
                    MagicLog.debug(TAG, "detectPopMessage# PopListener 接收信息成功");
                    queue.pop();
                } else {
                    MagicLog.debug(TAG, "detectPopMessage# PopListener 暂时不能接收消息");
                }
            } else {
                queue.pop();
                MagicLog.debug(TAG, "detectPopMessage# 从MessageBean 转成GiftBean 失败, 该消息无效.");
            }

        } else {
            MagicLog.debug(TAG, "detectPopMessage# Queue clear or PopListener is null.");
        }


        //如果队列中还有信息, 安排下一次检查
        if (queue.size() > 0) {
            scheduleNext();
        }
    }

    private void scheduleNext() {
        // Example: if onPop returned 2000, the same head is offered again 2000 ms later. Earlier
        // callbacks are not removed, so each add made while items wait queues one more check.
        handler.postDelayed(this, lastPopResult);

    }

    @Override
    public void release() {
        queue.clear();
        queue = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * 礼物消息必须要有发送者
     * <p>
     * --1 UserInfo 对象不能为空
     * --2 Uid 不能为空
     * --3 礼物Code 不能为空.
     *
     * @param gift 礼物消息
     * @return 该消息是否有效
     */
    private boolean isValid(ChatMessage.GiftMessage gift) {
        if (gift == null) {
            return false;
        }

        UserInfo info = gift.getUserInfo();
        // A gift whose number was missing from the JSON is parsed as an empty string and is
        // discarded here.
        return info != null && !TextUtils.isEmpty(info.getUserId()) && !TextUtils.isEmpty(gift.getNumber());
    }
}
