// Stand-in for DanmakuFlameMaster (not served by any registry): c_2 is the obfuscated DrawHandler; only its
// Callback (a_2) is used: a() prepared, a(timer) updateTimer, a(danmaku) danmakuShown, b() drawingFinished.
package master.flame.danmaku.a;

public final class c_2 {

    private c_2() {
    }

    public interface a_2 {
        void a();

        void a(master.flame.danmaku.b.b.f_2 timer);

        void a(master.flame.danmaku.b.b.d_2 danmaku);

        void b();
    }
}
