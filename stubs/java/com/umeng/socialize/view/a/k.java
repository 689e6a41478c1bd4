// Stand-in for the Umeng social SDK (not served by any registry): the internals that the SDK files of the first commit (view/a/i_2, j) use, under their obfuscated names.
package com.umeng.socialize.view.a;

import java.util.TimerTask;

/** Advances the pie of a timer-driven dialog by one step (obfuscated name). */
class k extends TimerTask {
    private final i_2 dialog;

    k(i_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final com.umeng.socialize.view.a.b.c_2 view = dialog.b;
        if (view == null) {
            return;
        }
        int steps = Math.max(1, dialog.a.n);
        dialog.d = (dialog.d + 1) % (steps + 1);
        final float angle = 360f * dialog.d / steps;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.a(angle);
            }
        });
    }
}
