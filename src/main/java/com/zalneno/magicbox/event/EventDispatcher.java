/*
 * Routes TargetEvents for one view. Listeners are kept per target id and run in the order they
 * were added. A bubbling event then climbs to the nearest ancestor that is itself an
 * IEventDispatcher. The same event object travels the whole way, so stop flags set by any listener
 * affect the later steps.
 */
package com.zalneno.magicbox.event;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventDispatcher implements IEventDispatcher {
	/**
	 * Lists are created per key on first use; a listener added twice runs twice.
	 */
	private HashMap<String, List<IEventListener>> maps = new HashMap<String, List<IEventListener>>();
	private View view;

	public EventDispatcher(View view) {
		this.view = view;
	}

	@Override
	public void addEventListener(String key, IEventListener eventListener) {
		if (!maps.containsKey(key)) {
			maps.put(key, new ArrayList<IEventListener>());
		}
		maps.get(key).add(eventListener);
	}

	@Override
	public void removeEventListener(String key, IEventListener eventListener) {
		if (maps.containsKey(key)) {
			maps.get(key).remove(eventListener);
		}
	}

	@Override
	public void dispatchEvent(TargetEvent event) {
		if (event.source == null) {
			// The first dispatcher to see the event records its view as the source; ancestors keep
			// it.
			event.source = view;
		}

		// 先由自己处理这个事件, 在没有阻止事件传递的情况下才会向上传递
		if (maps != null) {
			List<IEventListener> list = maps.get(event.getTargetId());
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).handleEvent(event);
					// stopImmediately skips the remaining listeners and the bubbling step as well.
					if (event.isStopImmediately()) {
						return;
					}
				}
			}
		}

		// 需要冒泡, 并且没有阻止冒泡
		if (event.isBubble && !event.isStopped()) {
			ViewParent parent = view.getParent();
			// Plain parents between this view and the next dispatcher are skipped.
			while (parent != null) {
				if (parent instanceof IEventDispatcher) {
					break;
				} else {
					parent = parent.getParent();
				}
			}
			if (parent != null) {
				((IEventDispatcher) parent).dispatchEvent(event);
			}
		}
	}

	@Override
	public void removeAllEventListener() {
		maps.clear();
	}

}
