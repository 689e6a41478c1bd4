/*
 * Dismiss listener for i_2: it cancels and drops the Timer, resets d to 0 and nulls b so the next
 * show rebuilds the view.
 */
package com.umeng.socialize.view.a;

import android.content.DialogInterface;

class j implements DialogInterface.OnDismissListener {

    final i_2 a;

    j(i_2 dialog) {
        this.a = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.a.c != null) {
            this.a.c.cancel();
            this.a.c = null;
        }

        this.a.d = 0;
        this.a.b = null;
    }
}
