// Stand-in for DanmakuFlameMaster (not served by any registry): m is the obfuscated IDanmakus, a collection of comments.
package master.flame.danmaku.b.b;

public interface m {

    boolean addItem(d_2 danmaku);

    void clear();

    int size();
}
