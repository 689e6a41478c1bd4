/*
 * Looks up resource ids by name at run time, in the package of the context passed to setContext,
 * which must be called first. Each typed getter passes its resource type to getIdentifier. That
 * method throws a RuntimeException instead of returning 0 when no resource matches.
 */
package com.dorrono.libs.vmovierlive.network;

import android.content.Context;
import android.util.Log;

public class ResourceIds {
    private static final String TAG = "Resource";
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static int getLayoutId(String value) {
        return getIdentifier(value, "layout");
    }

    public static int getViewId(String value) {
        return getIdentifier(value, "id");
    }

    public static int getStyleId(String value) {
        return getIdentifier(value, "style");
    }

    public static int getDrawableId(String value) {
        return getIdentifier(value, "drawable");
    }

    public static int getAnimId(String value) {
        return getIdentifier(value, "anim");
    }

    public static int getRawId(String value) {
        return getIdentifier(value, "raw");
    }

    public static int getIdentifier(String value, String type) {
        int res = context.getResources().getIdentifier(value, type, context.getPackageName());
        // Resources.getIdentifier returns 0 for a name it cannot find, so a missing resource is
        // logged and then fails loudly here.
        if (res == 0) {
            Log.e(TAG, "未找到资源文件" + value + ",请检查是否已将此文件放入当前工程中...");
            throw new RuntimeException("未找到资源文件" + value + ",请检查是否已将此文件放入当前工程中...");
        }
        return res;
    }
}
