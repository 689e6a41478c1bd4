/*
 * Decides, from a JSON description of a banner and a few values kept in a private
 * SharedPreferences file, whether an ad banner should be shown, and reports the outcome to a
 * listener. init must run once before getInstance or bounceView, because both rely on the single
 * instance and the preferences it opens. requestBanner reads the stored start time and flags, may
 * reset them, and builds a BannerInfo. setHandled and setAnimated let callers update the flags
 * that later requestBanner calls read back. bounceView plays a spring scale animation on a view
 * and records that the animation has been played.
 */
package com.dorrono.magicbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class AdBannerManager {

    /**
     * Spring settings for bounceView: origami tension and friction, and the end value the spring
     * moves toward.
     */
    public static final double SPRING_TENSION = 40d;
    public static final double SPRING_FRICTION = 3d;
    public static final double SPRING_END_SCALE = 0.5d;

    /**
     * Static so that every instance method and bounceView use one preferences handle; each
     * constructor call replaces it.
     */
    private static SharedPreferences prefs;
    public static AdBannerManager instance = null;

    public final static String PREFS_NAME = "MagicAdBanner";
    public final static String KEY_OLD_TIMESTAMP = "old_timestamp";
    public final static String KEY_HANDLE = "handle";
    public final static String KEY_ANIM = "anim";

    private final boolean enabled = false;

    /**
     * Holds the listener of the current requestBanner call only while it is notified; the set is
     * emptied at the end of every call.
     */
    private static HashSet<BannerListener> listeners = new HashSet<>();

    // singleton
    public AdBannerManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance only on the first call; later calls are ignored, even with a different
     * Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AdBannerManager(context);
        }
    }

    public static AdBannerManager getInstance() {
        return instance;
    }

    /**
     * Always calls back synchronously, even for empty or malformed json. sameTs ends up true only
     * when starttime is a non-zero digit string that is not later than the current time in epoch
     * seconds, and it either differs from the stored timestamp or matches it while the stored
     * handled flag is still false.
     */
    public void requestBanner(String json, BannerListener listener) {

        BannerInfo bannerInfo = new BannerInfo();
        boolean sameTs = false;

        // Empty json skips parsing, so the listener gets a BannerInfo with no cover or scheme and
        // handled false.
        if (!TextUtils.isEmpty(json)){
            try {
                JSONObject jObj = new JSONObject(json);
                String jCover = jObj.optString(BannerInfo.KEY_COVER);
                String jScheme = jObj.optString(BannerInfo.KEY_SCHEME);
                // optString yields an empty string for a missing key, and the invalid-timestamp
                // check below rejects it.
                String jStartTime = jObj.optString(BannerInfo.KEY_STARTTIME);

                // Falls back to 0 when nothing has been saved yet.
                String oldTimestamp = getSavedTimestamp();

                // A start time of 0 means there is no banner, and sameTs stays false.
                if ("0".equals(jStartTime)) {
                    logDebug("---no--- adbanner");
                } else {
                    logDebug("---has--- adbanner");
                    if (isInvalidTimestamp(jStartTime)) {
                        logDebug("---invalid--- timestamp");
                        sameTs = false;
                    } else {
                        logDebug("---valid--- timestamp");
                        // Compares against epoch seconds. For example, starttime 500 with the
                        // clock at 400 seconds is still ahead of schedule, so the banner is not
                        // shown yet.
                        boolean headOfSchedule = isBeforeSchedule(jStartTime);
                        if (headOfSchedule) {
                            logDebug("---head of schedule");
                            sameTs = false;
                        } else {
                            logDebug("---normal time");
                            sameTs = true;
                        }
                    }
                }

                if (!sameTs) {
                } else {
                    // Example: saved 300 and incoming 300 is the same banner as before, shown
                    // again only until setHandled(true) is stored; incoming 500 counts as a new
                    // banner.
                    if (oldTimestamp.equals(jStartTime)){
                        logDebug("is---same");
                        boolean handledBanner = isHandled();
                        if (!handledBanner) {
                            logDebug("---not handle");
                            sameTs = true;
                        } else {
                            logDebug("---handled");
                            sameTs = false;
                        }
                    } else {
                        logDebug("is---new");
                        // Clearing first drops the old handled and anim flags, so a new banner
                        // starts unhandled and unanimated before its start time is saved.
                        clearPreferences();
                        saveTimestamp(jStartTime);
                        sameTs = true;
                    }
                }


                if (sameTs) {
                    // Cover and scheme are copied only as a pair; if either is empty, both stay
                    // null while handled can still be true.
                    if (!TextUtils.isEmpty(jCover) && !TextUtils.isEmpty(jScheme)){
                        // 准备封装好 bannerInfo
                        bannerInfo.setCover(jCover);
                        bannerInfo.setScheme(jScheme);
                    }
                }

            } catch (Exception e) {
                // A JSON parse error, or a digit string too long for parseLong, lands here; sameTs
                // keeps the value it had reached, and the callback still runs.
                e.printStackTrace();
            }
        }

        // BannerInfo.handled carries the final show decision, not the stored handled flag.
        bannerInfo.setHandled(sameTs);
        // Read after any clearPreferences above, so a new banner always reports animated false.
        bannerInfo.setAnimated(isAnimated());

        listeners.add(listener);

        // 告知监听者
        Iterator<BannerListener> it = listeners.iterator();
        while (it.hasNext()) {
            BannerListener cb = it.next();
            if (cb != null) {
                cb.onBannerLoaded(bannerInfo);
            }
        }

        // Because of this clear, each call notifies only the listener added during that call, and
        // a null listener is skipped.
        listeners.clear();

        return ;
    }

    /**
     * Precondition: jStartTime is a digit string, which isInvalidTimestamp has already checked; a
     * value beyond long range throws NumberFormatException.
     */
    private boolean isBeforeSchedule(String jStartTime) {
        long ts = Long.parseLong(jStartTime);
        long cts = System.currentTimeMillis()/1000;

        return cts < ts;
    }

    private boolean isInvalidTimestamp(String jStartTime) {
        return TextUtils.isEmpty(jStartTime) || !TextUtils.isDigitsOnly(jStartTime);
    }

    private void saveTimestamp(String ts) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_OLD_TIMESTAMP, ts);
        editor.apply();
    }

    private String getSavedTimestamp() {
        return prefs.getString(KEY_OLD_TIMESTAMP, "0");
    }

    private boolean isHandled() {
        return prefs.getBoolean(KEY_HANDLE, false);
    }

    private boolean isAnimated() {
        return prefs.getBoolean(KEY_ANIM, false);
    }

    public void setHandled(boolean hd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_HANDLE, hd);
        editor.apply();
    }

    public void setAnimated(boolean anim) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_ANIM, anim);
        editor.apply();
    }

    private void clearPreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
    }

    private void logDebug(String message) {
    }


    public interface BannerListener {
        void onBannerLoaded(BannerInfo info);
    }


    /**
     * init must have run first, because getInstance returns null otherwise. The animated flag is
     * stored before the animation starts, so the next requestBanner reports animated true.
     */
    public static void bounceView(final View view) {
        AdBannerManager.getInstance().setAnimated(true);
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(SPRING_TENSION, SPRING_FRICTION));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                if (view != null) {
                    float value = (float) spring.getCurrentValue();
                    // A new Rebound spring rests at 0, so the scale starts at 0.5 and, with the
                    // end value 0.5, settles at 1.0.
                    float scale = value + 0.5f;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }

            }
        });
        spring.setEndValue(SPRING_END_SCALE);
    }

    /**
     * Result handed to BannerListener; cover and scheme stay null unless requestBanner decided to
     * show a banner whose JSON had both.
     */
    public static class BannerInfo {
        public static final String KEY_COVER = "cover";
        public static final String KEY_SCHEME = "scheme";
        public static final String KEY_STARTTIME = "starttime";

        private String cover;
        private String scheme;

        private boolean handled;
        private boolean animated;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean isAnimated() {
            return animated;
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }
    }

}
