/*
 * Wraps a RelativeLayout so that adding, removing and dispatching typed events are delegated to an
 * EventDispatcher, which is created on first use with this view as its target.
 */
package com.zalneno.magicbox.targetview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.event.EventDispatcher;
import com.zalneno.magicbox.event.IEventDispatcher;
import com.zalneno.magicbox.event.IEventListener;
import com.zalneno.magicbox.event.TargetEvent;

/**
 * 支持事件分发的RelativeLayout，记录当前的位置currentIndex
 *
 */
public class TargetRelativeLayout extends RelativeLayout implements IEventDispatcher{

	private EventDispatcher eventDispatcher = null;
	public int currentIndex;
	
	public TargetRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TargetRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	public void addEventListener(String type, IEventListener listener) {
		// Lazy creation means a layout that never uses events never allocates a dispatcher.
		if (eventDispatcher == null) {
			eventDispatcher = new EventDispatcher(this);
		}
		eventDispatcher.addEventListener(type, listener);
	}
	
	@Override
	public void dispatchEvent(TargetEvent event) {
		if (eventDispatcher == null) {
			eventDispatcher = new EventDispatcher(this);
		}
		eventDispatcher.dispatchEvent(event);
	}
	
	@Override
	public void removeEventListener(String type, IEventListener listener) {
		if (eventDispatcher == null) {
			eventDispatcher = new EventDispatcher(this);
		}
		eventDispatcher.removeEventListener(type, listener);
	}

	/**
	 * Replacing the dispatcher drops every listener registered on the previous one.
	 */
	public void setEventDispatcher(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	public EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}
	
	@Override
	public void removeAllEventListener() {
		// Unlike the other methods, this one does not create a dispatcher; it does nothing when
		// none exists.
		if (eventDispatcher != null) {
			eventDispatcher.removeAllEventListener();
		}
	}

}
