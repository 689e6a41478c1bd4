// Stand-in for DanmakuFlameMaster (not served by any registry): f_2 is the obfuscated IDanmakuView, the render view
// VDanmakuView drives. a() isPrepared, b() isPaused, a(long) start, a(Long) seekTo,
// b(Long) showAndResumeDrawTask, m() hideAndPauseDrawTask, k() show, l() hide, i() release,
// n() stop, d() clear, a(parser, context) prepare, a(danmaku) addDanmaku, g() pause, h() resume,
// b(boolean) showFPS, a(boolean) enableDanmakuDrawingCache, c(boolean) a drawing flag.
package master.flame.danmaku.a;

import android.view.View;

import master.flame.danmaku.b.b.a.c_2;
import master.flame.danmaku.b.b.d_2;
import master.flame.danmaku.b.c.BaseDanmakuParser;

public interface f_2 {

    boolean a();

    boolean b();

    void a(long position);

    void a(Long position);

    void b(Long position);

    long m();

    void k();

    void l();

    void i();

    void n();

    void d();

    void a(BaseDanmakuParser parser, c_2 config);

    void a(d_2 danmaku);

    void g();

    void h();

    void a(boolean enabled);

    void b(boolean show);

    void c(boolean enabled);

    View getView();

    void setCallback(master.flame.danmaku.a.c_2.a_2 callback);

    void setOnDanmakuClickListener(a listener);

    long getCurrentTime();

    boolean isShown();

    /** OnDanmakuClickListener; the stand-in views report no clicks. */
    interface a {
    }
}
