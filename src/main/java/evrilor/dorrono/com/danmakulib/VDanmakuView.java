/*
 * Wraps a renderer from the master.flame.danmaku library in a FrameLayout and exposes play, pause,
 * seek, show, hide and add-danmaku calls on it. Construction attaches a DanmakuView renderer,
 * hooks prepareListener onto it and creates the shared danmakuContext. loadDanmakuXml then
 * downloads an XML file on a worker thread, turns it into a DanmakuParser and passes parser and
 * context to the renderer. start, seekTo and pause calls made while the renderer's a() is false
 * are kept in seekPosition and playWhenReady, which prepareListener reads.
 */
package evrilor.dorrono.com.danmakulib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrono.libs.log.MagicLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import master.flame.danmaku.b.b.m;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;
import master.flame.danmaku.ui.widget.DanmakuTextureView;
import master.flame.danmaku.ui.widget.DanmakuView;

public class VDanmakuView extends FrameLayout {
    private static final String TAG = "VDanmakuView";

    /**
     * Render modes for setRender; the constructors always use RENDER_DANMAKU_VIEW.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_DANMAKU_VIEW = 1;

    public static final int RENDER_SURFACE_VIEW = 2;

    public static final int RENDER_TEXTURE_VIEW = 3;

    private master.flame.danmaku.a.f_2 danmakuView;

    /**
     * Static count of views built, which is never decremented; each view keeps its own number in
     * instanceId for lifecycle logs.
     */
    public static int instanceCounter = 0;
    public int instanceId;

    private master.flame.danmaku.b.b.a.c_2 danmakuContext;

    /**
     * These style values are applied to every danmaku built by addTextDanmaku and addImageDanmaku;
     * danmakuScale is also pushed into danmakuContext.
     */
    private float danmakuTextSize = DanmakuDefaults.textSizeSmall;
    private float danmakuScale = DanmakuDefaults.scaleNormal;
    private int danmakuTextColor = DanmakuColors.colorWhite;
    private int danmakuMaxScrollLine = 5;
    private int danmakuType = 1;

    /**
     * Deferred playback state, written by start, seekTo and pause while the renderer is not ready
     * and read by prepareListener.
     */
    private long seekPosition = 0;
    private boolean playWhenReady = false;

    private DanmakuParser parser;

    private Context context;

    public VDanmakuView(Context context) {
        super(context);

        this.context = context;

        initDanmakuView(context);
    }

    public VDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initDanmakuView(context);
    }

    public VDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initDanmakuView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VDanmakuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        initDanmakuView(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        MagicLog.debug("Lifecycle", "VDanmakuView is GCed. My id is " + instanceId);
    }

    private void initDanmakuView(Context context) {
        MagicLog.debug(TAG, "initDanmakuView");
        // The counter is incremented before it is read, so ids start at 1.
        instanceId = ++instanceCounter;
        MagicLog.debug("Lifecycle", "VDanmakuView is created, My id is" + instanceId);

        setRender(RENDER_DANMAKU_VIEW);

        // keyed by danmaku type: 1 scroll, 5 top, 4 bottom
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // A null value is stored for each type key, while overlap flags are set for types 1 and 5
        // only, so type 4 gets no overlap entry.
        maxLinesPair.put(1, null);
        maxLinesPair.put(5, null);
        maxLinesPair.put(4, null);

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        setDanmakuType(1);

        // danmakuScale is passed in only here, so setScaleMode must call b again for a later
        // change to take effect.
        danmakuContext = master.flame.danmaku.b.b.a.c_2.a();
        danmakuContext.a(2, new float[]{3f}).h(false).c(1.2f)
                .b(danmakuScale).a(maxLinesPair).c(overlappingEnablePair);
    }

    /**
     * Calls n() and i() on the old renderer, clears its callback and removes its view, then adds
     * the new view full size and centered with prepareListener attached; a null view only tears
     * down.
     */
    private void setRenderView(final master.flame.danmaku.a.f_2 view) {
        if(danmakuView != null) {
            danmakuView.n();
            danmakuView.i();
            View oldView = danmakuView.getView();
            danmakuView.setCallback(null);
            danmakuView = null;
            this.removeView(oldView);
        }

        if (view != null) {
            danmakuView = view;
            this.addView(danmakuView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // The callback is set before any load, so events raised after a later a(parser,
            // context) reach prepareListener.
            danmakuView.setCallback(prepareListener);
            danmakuView.b(false);
            danmakuView.a(true);
            danmakuView.setOnDanmakuClickListener(null);
        }
    }

    private void setRender(int type) {
        // Unknown types match no case and leave the renderer unchanged.
        switch (type) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_DANMAKU_VIEW:
                setRenderView(new DanmakuView(getContext()));
                break;
            case RENDER_SURFACE_VIEW:
                setRenderView(new DanmakuSurfaceView(getContext()));
                break;
            case RENDER_TEXTURE_VIEW:
                setRenderView(new DanmakuTextureView(getContext()));
                break;
        }
    }

    /**
     * Of these callbacks only the no-argument a() acts on playback; b() only logs and the other
     * two are empty.
     */
    master.flame.danmaku.a.c_2.a_2 prepareListener = new master.flame.danmaku.a.c_2.a_2() {
        @Override
        public void a() {
            MagicLog.debug(TAG, "prepared");

            // start called before preparation sets playWhenReady, so playback starts here at the
            // stored position.
            if (playWhenReady) {
                MagicLog.debug(TAG, "prepared#  playWhenReady is true" + "   mSeekWhenPrepared is" + seekPosition);

                start(seekPosition);
            }
        }

        @Override
        public void a(master.flame.danmaku.b.b.f_2 timer) {

        }

        @Override
        public void a(master.flame.danmaku.b.b.d_2 danmaku) {

        }

        @Override
        public void b() {
            MagicLog.debug(TAG, "drawingFinished");
        }
    };

    /**
     * Each query returns false or 0 while no renderer is attached.
     */
    public boolean isPrepared() {
        return danmakuView != null && danmakuView.a();
    }

    public boolean isPaused() {
        return danmakuView != null && danmakuView.b();
    }

    public long getCurrentTime() {
        return danmakuView != null ? danmakuView.getCurrentTime() : 0;
    }

    @Deprecated
    public boolean isDanmakuShown() {
        return danmakuView != null && danmakuView.isShown();
    }

    /**
     * 重从0开始播放
     */
    public void restart() {
        // Before the renderer is ready this also defers, with position 0.
        start(0);
    }

    /**
     * 从指定位置开始播放
     *
     * @param pos 单位ms
     */
    public void start(long pos) {
        MagicLog.debug(TAG, "start postion is " + pos);
        MagicLog.debug(TAG, "danmaku prepared is " + danmakuView.a());

        // Example: start(5000) before loading stores 5000 and sets playWhenReady; prepareListener
        // then calls start(5000) again, which calls a(5000) once a() is true.
        if (danmakuView != null && danmakuView.a()) {
            danmakuView.a(pos);
        } else {
            playWhenReady = true;
            seekPosition = pos;
        }
    }

    /**
     * 暂停弹幕的播放
     */
    public void pause() {
        if (danmakuView != null && danmakuView.a()) {
            danmakuView.g();
        } else {
            // Before readiness a pause only clears playWhenReady, which cancels a pending start
            // while keeping seekPosition.
            playWhenReady = false;
        }
    }

    /**
     * 恢复弹幕播放
     */
    public void resume() {
        if (danmakuView != null) {
            danmakuView.h();
        }
    }

    public void release() {
        if (danmakuView != null) {
            // The renderer stays attached; dropping the parser makes addTextDanmaku return early
            // from then on.
            danmakuView.i();
            parser = null;
        }
    }

    /**
     * 跳转到指定的位置
     *
     * @param pos 单位ms
     */
    public void seekTo(long pos) {
        MagicLog.debug(TAG, "seekTo postion is " + pos);
        MagicLog.debug(TAG, "danmaku prepared is " + danmakuView.a());

        if (danmakuView != null && danmakuView.a()) {
            // The boxed Long selects a different overload of a(...) than the primitive long used
            // in start.
            danmakuView.a(Long.valueOf(pos));
        } else {
            // Before preparation the position is only stored. It is used only if start later sets
            // playWhenReady.
            seekPosition = pos;
        }
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.k();
        }
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.l();
        }
    }

    public void seekToTime(Long mServerTime) {
        if (danmakuView != null) {
            // Unlike seekTo, the value goes straight to b with no readiness check and no deferral.
            danmakuView.b(mServerTime);
        }
    }

    /**
     * 获取弹幕时间戳
     */
    public long getDanmakuTime() {
        return danmakuView != null ? danmakuView.m() : 0;
    }

    public static String getStringByName(final String name, final Context context) {
        // Looks up a string resource by name in the app package; getIdentifier returns 0 for an
        // unknown name, and getString(0) then throws Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public void loadDanmakuXml(@NonNull final String fileName) {
        // Download, parsing and the renderer's a(parser, context) call all run on this new thread.
        new Thread() {
            InputStream stream;

            public void run() {
                try {
                    String url = getStringByName("magicbase_get_danmaku",context);
                    if(TextUtils.isEmpty(url)) {
                        return;
                    }
                    // fileName and ".xml" are appended directly to the resource value, so that
                    // value needs its own trailing separator: base "x/" and name "42" give
                    // "x/42.xml".
                    URL u = new URL(url + fileName + ".xml");
                    MagicLog.debug(TAG, "xml: " + u.toString());
                    URLConnection conn = u.openConnection();
                    // Only a 15 s read timeout is set; the connect step keeps the URLConnection
                    // default.
                    conn.setReadTimeout(15000);
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.connect();
                    stream = conn.getInputStream();

                    parser = parseDanmaku(stream);

                    // init danmaku view
                    danmakuView.a(parser, danmakuContext);
                    MagicLog.debug(TAG, "mDanmakuView start prepared");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a missing resource or a network error, still hands
                    // the renderer a parser and the context, built from a null stream.
                    parser = parseDanmaku(null);
                    danmakuView.a(parser, danmakuContext);
                }
            };
        }.start();
    }

    private void loadParser(@NonNull InputStream stream) {
        parser = parseDanmaku(stream);
        // init danmaku view
        danmakuView.a(parser, danmakuContext);
    }

    private void setParser(@NonNull DanmakuParser parser) {
        this.parser = parser;
        // init danmaku view
        danmakuView.a(parser, danmakuContext);
    }

    @Nullable
    public DanmakuParser getParser() {
        return parser;
    }

    public void addTextDanmaku(boolean islive, String text) {
        // Does nothing until a load has assigned the parser, which is dereferenced below.
        master.flame.danmaku.b.b.d_2 danmaku = danmakuContext.u.a(getDanmakuType());
        if (danmaku == null || danmakuView == null || parser == null) {
            return;
        }
        danmaku.m = text;
        danmaku.x = 5;
        danmaku.y = 1;
        danmaku.I = islive;
        // The time passed to d is 1200 ahead of getCurrentTime().
        danmaku.d(getCurrentTime() + 1200);
        // The configured size is scaled by the parser's f().g() minus 0.6; for example, size 18
        // with g() equal to 2 gives 18 × 1.4 = 25.2.
        danmaku.v = getDanmakuTextSize() * (parser.f().g() - 0.6f);
        danmaku.q = getDanmakuTextColor();
        danmaku.t = Color.BLACK;
        danmaku.w = Color.WHITE;

        danmakuView.a(danmaku);
    }

    /**
     * No null checks are made here, so a loaded parser and an attached renderer are preconditions;
     * the launcher icon is bounded to 100 by 100 px before buildMixedText wraps it.
     */
    public void addImageDanmaku(boolean islive) {
        master.flame.danmaku.b.b.d_2 danmaku = danmakuContext.u.a(getDanmakuType());
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        drawable.setBounds(0, 0, 100, 100);
        danmaku.m = buildMixedText(drawable);
        danmaku.x = 5;
        danmaku.y = 1;
        danmaku.I = islive;
        danmaku.d(danmakuView.getCurrentTime() + 1200);
        danmaku.v = getDanmakuTextSize() * (parser.f().g() - 0.6f);
        danmaku.q = getDanmakuTextColor();
        danmaku.t = 0;
        danmaku.u = Color.GREEN;
        danmakuView.a(danmaku);
    }

    public void setDanmakuDrawing(boolean lock) {
        if (danmakuView != null) {
            danmakuView.c(lock);
        }
    }

    public void clearDanmakus() {
        if (danmakuView != null) {
            danmakuView.d();
        }
    }

    public void stop() {
        if (danmakuView != null) {
            danmakuView.n();
        }
    }

    public float getDanmakuTextSize() {
        return danmakuTextSize;
    }

    public void setDanmakuTextSize(float danmakuTextSize) {
        this.danmakuTextSize = danmakuTextSize;
    }

    public void setDanmakuTextColor(int danmakuTextColor) {
        this.danmakuTextColor = danmakuTextColor;
    }

    public int getDanmakuTextColor() {
        return danmakuTextColor;
    }

    public int getDanmakuMaxScrollLine() {
        return danmakuMaxScrollLine;
    }

    public void setDanmakuMaxScrollLine(int danmakuMaxScrollLine) {
        this.danmakuMaxScrollLine = danmakuMaxScrollLine;
    }

    public int getDanmakuType() {
        return danmakuType;
    }

    public void setDanmakuType(int danmakuType) {
        this.danmakuType = danmakuType;
    }

    public void setScaleMode(boolean largeScreenMode) {
        // true selects scaleNormal (1) and false selects scaleLarge (1.3), and the value is pushed
        // into danmakuContext.
        danmakuScale = largeScreenMode ? DanmakuDefaults.scaleNormal : DanmakuDefaults.scaleLarge;
        danmakuContext.b(danmakuScale);
    }

    private SpannableStringBuilder buildMixedText(Drawable drawable) {

        // The ImageSpan covers the six placeholder chars so the drawable is drawn in their place;
        // the appended label follows it, and a background color span covers the whole string.
        SpannableStringBuilder spannable = new SpannableStringBuilder("bitmap");
        spannable.setSpan(new ImageSpan(drawable), 0, "bitmap".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.append("图文混排");
        spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false passes nothing to the renderer view and reports the touch as unhandled,
        // so it goes on to views beneath.
        return false;
    }

    /**
     * 解析弹幕数据流，流为空时返回空的解析器
     */
    private DanmakuParser parseDanmaku(InputStream stream) {
        DanmakuParser parser;

        // For a null stream the parser's a() builds a new e_2 on each call, and b() delegates to
        // a().
        if (stream == null) {
            parser = new DanmakuParser() {
                @Override
                public m b() {
                    return a();
                }

                @Override
                public master.flame.danmaku.b.b.a.e_2 a() {
                    return new master.flame.danmaku.b.b.a.e_2();
                }
            };

        } else {
            master.flame.danmaku.b.a.a_2 loader = master.flame.danmaku.b.a.a.c_2.a(master.flame.danmaku.b.a.a.c_2.a);

            // A load failure is only printed, and parsing goes on with whatever loader.a()
            // returns.
            try {
                loader.a(stream);
            } catch (master.flame.danmaku.b.a.b_2 e) {
                e.printStackTrace();
            }
            parser = new DanmakuParser();
            parser.a(loader.a());
        }

        return parser;
    }

    /**
     * Gathers every byte into the buffer and logs each 4096-byte chunk decoded on its own, so a
     * multi-byte char split across chunks shows broken only in the log; the returned string is
     * decoded whole.
     */
    public static String readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = inStream.read(b)) != -1) {
            String readed = new String(b, 0, n);
            bytes.write(b, 0, n);
            MagicLog.debug(TAG, readed);
        }
        return bytes.toString();
    }
}
