/*
 * Contract for objects that keep listeners by string key and pass TargetEvents to them.
 */
package com.zalneno.magicbox.event;

public interface IEventDispatcher {
	public void addEventListener(String key, IEventListener eventListener);

	public void removeEventListener(String key, IEventListener eventListener);

	public void removeAllEventListener();

	public void dispatchEvent(TargetEvent event);
}
