/*
 * Builds a closed, scalable outline of cubic Bézier curves for a w by h box, and checks a path for
 * convexity. The outline is the top-left quarter traced from the left midpoint to the top centre,
 * then mirrored across x and y. Each control point is a fixed fraction of half the width or half
 * the height, so the shape keeps its proportions at any size.
 */
package com.dorrono.libs.views;

import android.graphics.Path;
import android.os.Build;

public class MagicPath {
    /**
     * Static helpers only, so construction always throws.
     */
    private MagicPath() {
        throw new RuntimeException("should be non-instanced");
    }

    /**
     * Path.isConvex exists only from API 21, so older devices throw here.
     */
    public static boolean isConvexPath(Path path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new RuntimeException("must be called above android 5.0");
        }
        return path.isConvex();
    }

    // Builds a closed outline of cubic curves, mirrored on both axes, reusing olderPath when given.
    public static Path createMagicPath(int w, int h, Path olderPath ) {
        Path p;
        // Reusing the caller's Path after reset() clears its old contour, so the shape can be
        // rebuilt on each measure without allocating.
        if (olderPath != null) {
            p = olderPath;
            p.reset();
        } else {
            p = new Path();
        }
        // Integer division: w = 101 gives centerX = 50.
        int centerX = w / 2;
        int centerY = h / 2;

        // With centerY = 50 this gives 28.12, and with centerX = 100 the x fractions below give
        // 2.75, 3.85, 4.74 and so on.
        float yHalfHeight = 0.5624F * centerY;
        float x275Width = 0.0275F * centerX;
        float y1753Height = 0.1753F * centerY;
        float x385Width = 0.0385F * centerX;
        float y1397Height = 0.1397F * centerY;
        float x474Width = 0.0474F * centerX;
        float y1123Height = 0.1123F * centerY;
        float x662Width = 0.0662F * centerX;
        float y996Height = 0.0996F * centerY;
        float x934Width = 0.0934F * centerX;
        float y892Height = 0.0892F * centerY;
        float x13997Width = 0.13997F * centerX;
        float y07113Height = 0.07113F * centerY;
        float x533Width = 0.533F * centerX;
        // The first three curves run from the left midpoint (0, centerY) up to the top centre
        // (centerX, 0); for w = 200, h = 100 the first ends at (3.85, 6.985).
        p.moveTo(0, centerY);
        p.cubicTo( 0 , yHalfHeight , x275Width, y1753Height, x385Width, y1397Height);
        p.cubicTo(x474Width, y1123Height, x662Width, y996Height, x934Width,y892Height);
        p.cubicTo(x13997Width, y07113Height,x533Width,0,centerX,0);

        // The top-right quarter reuses the same offsets measured from the right edge as w minus x,
        // ending at the right midpoint (w, centerY).
        p.cubicTo(w - x533Width, 0, w - x13997Width, y07113Height,  w - x934Width,y892Height);
        p.cubicTo(w - x662Width, y996Height, w - x474Width, y1123Height, w - x385Width,y1397Height);
        p.cubicTo( w - x275Width, y1753Height, w - 0, yHalfHeight, w - 0, centerY);
        // The bottom half mirrors the top half vertically by taking h minus each y offset.
        p.cubicTo( w - 0, h - yHalfHeight, w - x275Width, h - y1753Height, w - x385Width, h - y1397Height);
        p.cubicTo( w - x474Width, h-y1123Height, w - x662Width, h- y996Height,  w - x934Width, h-y892Height);
        p.cubicTo( w - x13997Width, h-y07113Height, w - x533Width, h-0,  w - centerX, h-0);

        p.cubicTo( x533Width, h - 0, x13997Width, h - y07113Height, x934Width, h-y892Height);
        p.cubicTo( x662Width, h-y996Height, x474Width, h-y1123Height, x385Width, h-y1397Height);
        p.cubicTo( x275Width, h-y1753Height, 0, h-yHalfHeight, 0, h - centerY);
        // close() adds a straight segment from the last point, (0, h - centerY), back to the start
        // at (0, centerY).
        p.close();
        return p;
    }
}
