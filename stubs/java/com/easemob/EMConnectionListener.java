// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
