/*
 * Carries a target id, an optional resource string and two stop flags that EventDispatcher reads
 * while passing the event along.
 */
package com.zalneno.magicbox.event;

import android.view.View;

public class TargetEvent {
	public View target;
	public View source;
	public boolean isBubble = false;
	private boolean stop = false;// 停止事件冒泡
	private boolean stopImmediately = false;// 停止事件传递
	private String targetId;
	private String targetRes;

	public TargetEvent(String targetId, String targetRes) {
		this.targetId = targetId;
		this.targetRes = targetRes;
	}

	public void setTarget(View view) {
		this.target = view;
	}

	public View getTarget() {
		return target;
	}

	public boolean isStopped() {
		return stop;
	}
	
	/**
	 * Blocks bubbling to ancestors but lets the current dispatcher finish its listeners.
	 */
	public void stop() {
		stop = true;
	}

	public boolean isStopImmediately() {
		return stopImmediately;
	}

	/**
	 * Ends dispatch at once: later listeners and bubbling are both skipped.
	 */
	public void stopImmediately() {
		stopImmediately = true;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTargetRes() {
		return targetRes;
	}
}
