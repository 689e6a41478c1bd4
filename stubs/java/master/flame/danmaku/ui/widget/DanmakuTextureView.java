// Stand-in for DanmakuFlameMaster (not served by any registry): the texture render view. The stand-in draws
// nothing, so it is the plain DanmakuView.
package master.flame.danmaku.ui.widget;

import android.content.Context;

public class DanmakuTextureView extends DanmakuView {

    public DanmakuTextureView(Context context) {
        super(context);
    }
}
