// Stand-in for DanmakuFlameMaster (not served by any registry): the base of the app's DanmakuParser.
// a(IDataSource) load, b() getDanmakus (parses once through a()), a() parse, f() getDisplayer.
// The render view sets the context and the displayer when it prepares.
package master.flame.danmaku.b.c;

import android.content.res.Resources;

import master.flame.danmaku.b.a.IDataSource;
import master.flame.danmaku.b.b.IDisplayer;
import master.flame.danmaku.b.b.a.c_2;
import master.flame.danmaku.b.b.m;

public abstract class BaseDanmakuParser {

    protected IDataSource mDataSource;
    protected c_2 mContext;
    private IDisplayer displayer = densityDisplayer(Resources.getSystem().getDisplayMetrics().density);
    private m danmakus;

    public BaseDanmakuParser a(IDataSource source) {
        mDataSource = source;
        danmakus = null;
        return this;
    }

    public m b() {
        if (danmakus == null) {
            danmakus = a();
        }
        return danmakus;
    }

    protected abstract m a();

    public IDisplayer f() {
        return displayer;
    }

    public BaseDanmakuParser setConfig(c_2 context) {
        mContext = context;
        return this;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public static IDisplayer densityDisplayer(final float density) {
        return new IDisplayer() {
            @Override
            public float g() {
                return density;
            }
        };
    }
}
