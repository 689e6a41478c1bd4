// Stand-in for the Pili (Qiniu) player SDK (not served by any registry): player options;
// b(String, int) is setInteger.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> integers = new HashMap<String, Integer>();

    public void b(String key, int value) {
        integers.put(key, value);
    }
}
