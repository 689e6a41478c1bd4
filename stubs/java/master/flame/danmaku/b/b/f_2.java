// Stand-in for DanmakuFlameMaster (not served by any registry): f_2 is the obfuscated DanmakuTimer, passed to the draw callback.
package master.flame.danmaku.b.b;

public class f_2 {
}
