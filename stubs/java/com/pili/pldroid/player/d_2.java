// Stand-in for the Pili (Qiniu) player SDK (not served by any registry): d_2 is the obfuscated
// PLMediaPlayer, the handle PLVideoView hands to its listeners. Nested listeners, by signature:
// b_2 completion, c_2 error, d_3 info, e_2 prepared.
package com.pili.pldroid.player;

import android.content.Context;

public class d_2 {

    public d_2(Context context) {
    }

    /** OnCompletionListener. */
    public interface b_2 {
        void a(d_2 player);
    }

    /** OnErrorListener: a(player, errorCode). */
    public interface c_2 {
        boolean a(d_2 player, int errorCode);
    }

    /** OnInfoListener: a(player, what, extra). */
    public interface d_3 {
        boolean a(d_2 player, int what, int extra);
    }

    /** OnPreparedListener. */
    public interface e_2 {
        void b(d_2 player);
    }
}
