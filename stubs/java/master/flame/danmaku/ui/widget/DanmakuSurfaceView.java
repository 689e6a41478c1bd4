// Stand-in for DanmakuFlameMaster (not served by any registry): the surface render view. The stand-in draws
// nothing, so it is the plain DanmakuView.
package master.flame.danmaku.ui.widget;

import android.content.Context;

public class DanmakuSurfaceView extends DanmakuView {

    public DanmakuSurfaceView(Context context) {
        super(context);
    }
}
