// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
