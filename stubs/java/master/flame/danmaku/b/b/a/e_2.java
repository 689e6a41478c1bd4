// Stand-in for DanmakuFlameMaster (not served by any registry): e_2 is the obfuscated Danmakus, a thread-safe list of comments.
package master.flame.danmaku.b.b.a;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.b.b.d_2;
import master.flame.danmaku.b.b.m;

public class e_2 implements m {

    private final List<d_2> items = new ArrayList<d_2>();

    @Override
    public synchronized boolean addItem(d_2 danmaku) {
        return danmaku != null && items.add(danmaku);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }
}
