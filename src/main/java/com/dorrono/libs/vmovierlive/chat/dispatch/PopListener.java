package com.dorrono.libs.vmovierlive.chat.dispatch;

/**
 * 消息弹出监听器
 * <p>
 * 对于弹出没有限制, 也可以限制弹出
 */
public interface PopListener<POP> {
    /**
     * 当缓存的消息弹出时, 这里会回调对应的消息
     * <p>
     * 如果在该方法内部, 有任何操作对传入的对象进行改造
     * 那么可能会影响返回值的查找
     *
     * @param pop 接受到的弹出消息
     * @return 返回接收的状态, 返回为0表示接收成功. 有返回值表示接受失败
     */
    long onPop(POP pop);
}
