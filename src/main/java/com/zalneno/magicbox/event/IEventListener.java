/*
 * Callback a dispatcher runs for each event whose target id matches its key.
 */
package com.zalneno.magicbox.event;

public interface IEventListener {
	public void handleEvent(TargetEvent event);
}
