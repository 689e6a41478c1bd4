// Stand-in for DanmakuFlameMaster (not served by any registry): c_2 is the obfuscated DanmakuContext: a()
// create; a(style, values) setDanmakuStyle, h() setDuplicateMergingEnabled, c(float)
// setScrollSpeedFactor, b() setScaleTextSize, a(map) setMaximumLines, c(map) preventOverlapping;
// u is the DanmakuFactory. The stand-in draws nothing, so the display settings are accepted only.
package master.flame.danmaku.b.b.a;

import java.util.Map;

import master.flame.danmaku.b.b.DanmakuFactory;

public class c_2 {

    public final DanmakuFactory u = new DanmakuFactory();

    private c_2() {
    }

    public static c_2 a() {
        return new c_2();
    }

    public c_2 a(int style, float[] values) {
        return this;
    }

    public c_2 h(boolean enabled) {
        return this;
    }

    public c_2 c(float factor) {
        return this;
    }

    public c_2 b(float scale) {
        return this;
    }

    public c_2 a(Map<Integer, Integer> maxLinesPair) {
        return this;
    }

    public c_2 c(Map<Integer, Boolean> preventPair) {
        return this;
    }
}
