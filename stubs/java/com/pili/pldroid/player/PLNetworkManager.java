// Stand-in for the Pili (Qiniu) player SDK (not served by any registry): the DNS cache service keeps
// the host list and resolves nothing (no network calls).
package com.pili.pldroid.player;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PLNetworkManager {

    private static final PLNetworkManager INSTANCE = new PLNetworkManager();

    private volatile List<String> hosts = Collections.emptyList();

    private PLNetworkManager() {
    }

    public static PLNetworkManager getInstance() {
        return INSTANCE;
    }

    public void startDnsCacheService(Context context, String[] hosts) throws UnknownHostException {
        this.hosts = hosts == null ? Collections.<String>emptyList() : Arrays.asList(hosts.clone());
    }
}
