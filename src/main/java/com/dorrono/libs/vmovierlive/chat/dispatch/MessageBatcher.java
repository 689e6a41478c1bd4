/*
 * Collects incoming chat messages and hands them to the PopListener as one list, batching by time
 * and count. add rejects a count-type message from a user already seen, appends every other
 * message and calls flush. flush emits the list when the last emission is at least 500 ms old, or
 * when it is more than 200 ms old and more than 10 messages are pending. While anything is still
 * pending, flush posts itself (through run) to a main-thread Handler every 100 ms, so held
 * messages go out soon after the 500 ms mark. release sets the lists and the Handler to null, so
 * it must be the last call.
 */
package com.dorrono.libs.vmovierlive.chat.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

/**
 * 缓存消息
 * <p>
 * 消息信息到达时不能全部处理, 需要一个缓存
 * <p>
 * 当数量和时间满足一定条件的时候会全部输出
 */
public class MessageBatcher extends Dispatcher<ChatMessage, ArrayList<ChatMessage>> implements Runnable {
    private static final String TAG = MessageBatcher.class.getSimpleName();

    /**
     * 最小的推出消息间隔时间
     * 如果离上次推出小于这个时间就不会推出
     */
    private static final int MIN_FLUSH_INTERVAL = 200;

    /**
     * 最大的间隔时间
     * 超过这个时间我们需要主动推出所有的消息
     */
    private static final int MAX_FLUSH_INTERVAL = 500;

    /**
     * 消息缓存检查的时间间隔
     */
    private static final int RETRY_DELAY = 100;

    /**
     * 缓存数量的阀值
     * 如果没有超过阀值, 就把消息缓存起来
     */
    private static final int BATCH_THRESHOLD = 10;


    /**
     * Starts at construction time, so messages added in the first 200 ms are held rather than
     * flushed at once.
     */
    private long lastFlushTime = SystemClock.elapsedRealtime();

    /**
     * Bound to the main Looper, so run and every delayed flush execute on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 已记录的用户id, 这些用户的后续消息会被视作重复消息
     */
    private ArrayList<String> userIds;

    /**
     * 弹出消息的缓存列表
     */
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<>();

    public MessageBatcher() {
        userIds = new ArrayList<>();
    }

    /**
     * Non-count messages are always accepted. A count message is accepted only for a user not seen
     * before, and one without UserInfo is rejected. Each accepted message triggers an immediate
     * flush attempt.
     */
    @Override
    public boolean add(ChatMessage message) {
        if (message == null) {
            return false;
        }
        //用户去重
        if (message.getType() != ChatMessage.TYPE_COUNT || !isDuplicateUser(message)) {
            pendingMessages.add(message);
            flush();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        userIds.clear();
        userIds = null;
        pendingMessages.clear();
        pendingMessages = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void run() {
        flush();
    }

    /**
     * Removing the pending callback first keeps one retry queued, and each new call moves the next
     * check to 100 ms after the latest call.
     */
    private void scheduleFlush() {
        //取消上次任务
        handler.removeCallbacks(this);
        //执行下一次任务
        handler.postDelayed(this, RETRY_DELAY);
    }

    private void flush() {
        final long nowFlushTime = SystemClock.elapsedRealtime();

        // 如果刚刚执行过flush, 那么我们就直接跳过
        long interval = nowFlushTime - lastFlushTime;
        // Example, with the last flush at t=0: at 150 ms nothing happens; at 300 ms the list is
        // flushed only if it holds 11 or more messages; from 500 ms on it is flushed whatever its
        // size.
        if (interval <= MIN_FLUSH_INTERVAL) {
            MagicLog.debug(TAG, "离上次flush的时间 过于小, 我们不需要做任何事情");
        } else if (interval > MIN_FLUSH_INTERVAL && interval < MAX_FLUSH_INTERVAL) {
            MagicLog.debug(TAG, "离上次flush的时间 大于最小flush时间, 小于 最大flush 时间, 这个时候我们需要根据情况来判断是否需要处理");
            if (pendingMessages.size() > BATCH_THRESHOLD) {
                MagicLog.debug(TAG, "缓存数量已经大于我们的阀值");
                flushTo(nowFlushTime);
            } else {
                MagicLog.debug(TAG, "缓存数量还没有达到我们的阀值, 暂时不着急处理.");
            }
        } else if (interval >= MAX_FLUSH_INTERVAL) {
            MagicLog.debug(TAG, "已经大于我们能接受的最大flush 时间");
            flushTo(nowFlushTime);
        }

        // 如果缓存还有数据没处理
        if (pendingMessages.size() > 0) {
            scheduleFlush();
        }
    }

    /**
     * The listener receives the live list, which is cleared right after onPop returns, so a
     * listener that keeps the messages must copy them. The onPop return value is ignored here.
     */
    private void flushTo(long nowFlushTime) {
        if (listener != null) {
            listener.onPop(pendingMessages);
        }
        pendingMessages.clear();
        lastFlushTime = nowFlushTime;
    }

    /**
     * 检查消息的用户是否重复, 同一用户只算一次
     *
     * @param msg 传入的消息
     * @return 返回该消息是否有重复
     */
    private boolean isDuplicateUser(@NonNull ChatMessage msg) {
        UserInfo userInfo = msg.getUserInfo();

        if (userInfo == null) {
            return true;
        }

        String uid = userInfo.getUserId();

        //如果包含id,那么就认定为重复用户
        if (userIds.contains(uid)) {
            return true;
        }

        //记录该用户
        userIds.add(uid);
        return false;
    }

}
