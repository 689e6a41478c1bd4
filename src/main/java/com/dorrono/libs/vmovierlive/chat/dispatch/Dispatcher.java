package com.dorrono.libs.vmovierlive.chat.dispatch;

/**
 * 消息分发器
 * 表示一个接管消息分发的对象, 用于转移某些流程
 */
public abstract class Dispatcher<M, POP> {

    /**
     * This is null until setListener is called, and subclasses check it before each onPop.
     */
    PopListener<POP> listener;

    /**
     * 设置弹出消息的监听
     *
     * @param listener 传入一个泛型的监听
     */
    public final void setListener(PopListener<POP> listener) {
        this.listener = listener;
    }

    /**
     * 将一个消息加载到Dispatcher
     *
     * @param message 传入的消息
     * @return 是否被接收
     */
    public abstract boolean add(M message);

    /**
     * 清理所有数据
     */
    public abstract void release();

}
