/*
 * Builds and shows a dialog whose content view, a c_2, is created from the nested builder's
 * settings. The view is created on the first show after construction or after a dismissal. In mode
 * 200, the builder default, show starts a Timer that runs a k task at a fixed rate. In mode 201,
 * callers drive the view through a(float). The dismiss listener j cancels the timer, resets d and
 * nulls b so the next show rebuilds the view.
 */
package com.umeng.socialize.view.a;

import android.content.Context;

import java.util.Timer;

public class i_2 extends com.umeng.socialize.view.a.a_2 {

    com.umeng.socialize.view.a.b.c_2 b;
    Timer c;
    int d = 0;
    a_2 a;

    private i_2(a_2 builder) {
        super(builder.a);

        this.a = builder;

        setOnDismissListener(new j(this));
    }

    @Override
    public void show() {

        if (b == null) {

            // The size is the inherited a(Context) result times the builder's b (0.25 by default),
            // truncated to int.
            int size = (int) (a(a.a) * a.b);

            b = new com.umeng.socialize.view.a.b.c_2(a.a, size,
                    a.c, a.e, a.d,
                    a.h, a.l, a.i,
                    a.f, a.g, a.j, a.k);
        }

        super.setContentView(b);
        super.show();

        // mode 200: the view is redrawn by a timer
        if (a.o == 200) {

            // The period in ms comes from the builder's m: the default 6.67 gives 1000 / 6.67 ≈
            // 149.9, truncated to 149 ms, used as both the first delay and the interval.
            long delay = (long) (1000 / a.m);

            // Cancelling the earlier Timer keeps repeated show calls from running two schedules at
            // once.
            if (c != null) {
                c.cancel();
            }
            c = new Timer();
            c.scheduleAtFixedRate(new k(this),
                    delay, delay);
        }
    }

    // mode 201: progress is set from outside
    public void a(float progress) {
        // Calls made before the first show or after a dismissal are dropped because b is null
        // then. progress is multiplied by 360, so 0.5 passes 180.0 to b.a.
        if (a.o == 201
                && b != null) {
            b.a(1.0f * 360 * progress);
        }
    }

    /**
     * The overloaded setters differ only by parameter type. For example, b(1) sets the int field f
     * rather than the float e, and a(0.5f) sets b while an int argument to a sets c.
     */
    public static class a_2 {

        private float b = 0.25f;

        private int c = 0xff000000;

        private float d = 20f;

        private float e = 0.5f;

        private int f = 0xffffffff;

        private float g = 0.9f;

        private float h = 0.2f;

        private int i = 3;

        private int j = 0xffffffff;

        private float k = 0.9f;

        private float l = 0.08f;

        private float m = 6.67f;

        int n = 100;

        private int o = 200;

        private Context a;

        public a_2(Context context) {

            this.a = context;
        }

        public a_2 a(float sizeRatio) {

            this.b = sizeRatio;
            return this;
        }

        public a_2 a(int color) {

            this.c = color;
            return this;
        }

        public a_2 b(float innerRatio) {

            this.e = innerRatio;
            return this;
        }

        public a_2 c(float textSize) {

            this.d = textSize;
            return this;
        }

        public a_2 b(int innerColor) {

            this.f = innerColor;
            return this;
        }

        public a_2 d(float innerAlpha) {

            this.g = innerAlpha;
            return this;
        }

        public a_2 e(float dotRatio) {

            this.h = dotRatio;
            return this;
        }

        public a_2 c(int dotCount) {

            this.i = dotCount;
            return this;
        }

        public a_2 d(int dotColor) {

            this.j = dotColor;
            return this;
        }

        public a_2 f(float dotAlpha) {

            this.k = dotAlpha;
            return this;
        }

        public a_2 g(float sweep) {

            this.l = sweep;
            return this;
        }

        public a_2 h(float frameRate) {

            this.m = frameRate;
            return this;
        }

        public a_2 e(int maxProgress) {

            this.n = maxProgress;
            return this;
        }

        public a_2 f(int mode) {

            this.o = mode;
            return this;
        }

        /**
         * The dialog keeps a reference to this builder, so later setter calls are seen each time
         * show reads the settings again.
         */
        public i_2 a() {

            return new i_2(this);
        }
    }

}
