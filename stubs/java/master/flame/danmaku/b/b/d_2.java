// Stand-in for DanmakuFlameMaster (not served by any registry): d_2 is the obfuscated BaseDanmaku, one comment
// on the timeline. Fields as VDanmakuView sets them: m text, q textColor, t textShadowColor,
// u underlineColor, v textSize, w borderColor, x padding, y priority, I isLive; d(long) setTime.
package master.flame.danmaku.b.b;

public class d_2 {

    public CharSequence m;
    public int q;
    public int t;
    public int u;
    public float v;
    public int w;
    public int x;
    public int y;
    public boolean I;

    private final int type;
    private long time;

    d_2(int type) {
        this.type = type;
    }

    public void d(long time) {
        this.time = time;
    }
}
