/*
 * Contract for a live publisher: listeners receive state and error codes, one of three start
 * methods publishes to a URL from a GLSurfaceView preview with a watermark given as a resource id,
 * a file or a string, and the remaining methods control the running session.
 */
package com.dorrono.libs.vmovierlive.core;

import android.opengl.GLSurfaceView;
import android.support.annotation.IdRes;

import java.io.File;

public interface LivePusher {

    interface PusherListener {
        void onStateChange(int old, int state);

        void onError(int code, String msg);
    }

    void init();

    void addListener(PusherListener listener);

    void startWithResId(String url, GLSurfaceView previewView,
            @IdRes int resourceId);

    void startWithFile(String url,
            GLSurfaceView previewView, File file);

    void startWithText(String url,
            GLSurfaceView previewView, String text);

    void resume();

    void removeListener(PusherListener listener);

    void pause();

    void destroy();

    void toggleBeauty();

    void switchCamera();

}
