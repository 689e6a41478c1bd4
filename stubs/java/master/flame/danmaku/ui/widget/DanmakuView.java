// Stand-in for DanmakuFlameMaster (not served by any registry): the render view VDanmakuView uses by default.
// Its state lives in DanmakuPlayback; it draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.view.View;

import master.flame.danmaku.a.c_2;
import master.flame.danmaku.a.f_2;
import master.flame.danmaku.b.b.d_2;
import master.flame.danmaku.b.c.BaseDanmakuParser;

public class DanmakuView extends View implements f_2 {

    private final DanmakuPlayback playback = new DanmakuPlayback(this);
    private f_2.a onDanmakuClickListener;
    private boolean drawingCacheEnabled;
    private boolean showFps;
    private boolean drawingFlag;

    public DanmakuView(Context context) {
        super(context);
    }

    @Override
    public boolean a() {
        return playback.isPrepared();
    }

    @Override
    public boolean b() {
        return playback.isPaused();
    }

    @Override
    public void a(long position) {
        playback.start(position);
    }

    @Override
    public void a(Long position) {
        playback.seekTo(position);
    }

    @Override
    public void b(Long position) {
        playback.showAndResume(position);
    }

    @Override
    public long m() {
        return playback.hideAndPause();
    }

    @Override
    public void k() {
        playback.setShown(true);
    }

    @Override
    public void l() {
        playback.setShown(false);
    }

    @Override
    public void i() {
        playback.release();
    }

    @Override
    public void n() {
        playback.stop();
    }

    @Override
    public void d() {
        playback.clear();
    }

    @Override
    public void a(BaseDanmakuParser parser, master.flame.danmaku.b.b.a.c_2 config) {
        playback.prepare(parser, config);
    }

    @Override
    public void a(d_2 danmaku) {
        playback.add(danmaku);
    }

    @Override
    public void g() {
        playback.pause();
    }

    @Override
    public void h() {
        playback.resume();
    }

    /**
     * Stored only, as are the two flags below. The library's view turns its drawing cache on or
     * off here, while this one keeps no cache and draws no frame rate.
     */
    @Override
    public void a(boolean enabled) {
        drawingCacheEnabled = enabled;
    }

    @Override
    public void b(boolean show) {
        showFps = show;
    }

    @Override
    public void c(boolean enabled) {
        drawingFlag = enabled;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCallback(c_2.a_2 callback) {
        playback.setCallback(callback);
    }

    @Override
    public void setOnDanmakuClickListener(f_2.a listener) {
        onDanmakuClickListener = listener;
    }

    @Override
    public long getCurrentTime() {
        return playback.getCurrentTime();
    }

    @Override
    public boolean isShown() {
        return playback.isShown() && super.isShown();
    }
}
