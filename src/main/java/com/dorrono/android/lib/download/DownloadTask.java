/*
 * Describes one download. start, pause and remove control it, and the getters report its state,
 * timestamps, size, progress, speed, error and file. Network permissions and behaviour options are
 * single-bit int flags.
 */
package com.dorrono.android.lib.download;

import android.os.ParcelFileDescriptor;

import java.net.URI;
import java.net.URL;
import java.util.List;

public interface DownloadTask {

    /**
     * Network bits use bits 0 and 1 and the behaviour flags use bits 2 to 8, so all of them can
     * share one int without overlap.
     */
    int NETWORK_MOBILE = 1 << 0;
    int NETWORK_WIFI = 1 << 1;

    int FLAG_FOREGROUND = 1 << 2;
    int FLAG_RESUMABLE = 1 << 3;
    int FLAG_REQUIRES_IDLE = 1 << 4;
    int FLAG_VISIBLE = 1 << 5;
    int FLAG_AUTO_RETRY = 1 << 6;
    int FLAG_CHECK_MD5 = 1 << 7;
    int FLAG_DELETE_ON_FINISH = 1 << 8;

    /**
     * 384 is FLAG_CHECK_MD5 | FLAG_DELETE_ON_FINISH (128 + 256).
     */
    int MASK_VERIFY_FLAGS = 384;
    /**
     * The state masks OR state bit values together: 6 is 2|4, 14 adds 8, and 96 is 32|64.
     */
    int MASK_STATE_ACTIVE = 6;
    int MASK_STATE_RUNNING = 14;
    int MASK_STATE_DONE = 96;

    void start();
    void pause();
    void remove(boolean deleteFile);
    boolean hasFlag(int flag);
    boolean isFinished();

    long getId();

    String getUuid();

    int getState();
    long getCreateTime();
    long getModifyTime();

    long getLength();
    long getProgress();
    long getSpeed();
    String getError();
    boolean hasChecksum();

    URL getUrl();

    List<URL> getMirrorUrls();

    URI getDestination();

    ParcelFileDescriptor openFileDescriptor();

    String getPath();

    String getTitle();

    String getDescription();

    String getMimeType();

    boolean isMobileAllowed();

    void setMobileAllowed(boolean mobileAllowed);

    boolean isWifiAllowed();

    void setWifiAllowed(boolean wifiAllowed);

    void setNotificationVisible(boolean visible);

}
