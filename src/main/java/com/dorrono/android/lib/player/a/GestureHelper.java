/*
 * Turns raw touch events on a video area into player gestures for a single listener. onTouchEvent
 * feeds each event to a GestureDetector, whose handler reports taps and classifies scrolls. On
 * touch-down it sizes the area and starts a timer; on release it reports any fast swipe and resets
 * the per-gesture state. A scroll is locked on its first callback to a left or right half for
 * vertical drags, or to the top or bottom for horizontal ones. Movement past a distance threshold
 * within 200 ms counts as a swipe reported on release, and slower movement is streamed to the
 * listener as continuous scrolling.
 */
package com.dorrono.android.lib.player.a;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureHelper {
    private static final String TAG = "GestureHelper";
    private GestureDetector gestureDetector;
    private GestureListener listener;
    private final int swipeDistanceThreshold;
    private final int swipeTimeThreshold;

    private Context context;

    public GestureHelper(Context context) {
        this.context = context;
        // Twice the system touch slop in pixels, so a swipe must clearly exceed the movement that
        // still counts as a tap.
        swipeDistanceThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        // Milliseconds from touch-down within which movement counts as a quick swipe rather than a
        // drag.
        swipeTimeThreshold = 200;
        gestureDetector = new GestureDetector(context, new GestureEventHandler());
        // Long press is off, so a finger held still and then moved still produces scroll
        // callbacks.
        gestureDetector.setIsLongpressEnabled(false);
        displayMetrics = context.getResources().getDisplayMetrics();
    }


    /**
     * The region the current gesture is locked to; it stays NONE until the first scroll callback
     * classifies it.
     */
    private int gestureRegion = ScrollRegion.NONE;
    /**
     * Height of the touch area in pixels; zero means onTouchStart derives it from the screen.
     */
    private int fixedHeight = 0;
    private long touchStartTime = 0l;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set while a quick swipe has passed the distance threshold; it decides whether onSwipeRelease
     * fires on release.
     */
    private boolean swipeConfirmed = false;
    /**
     * Direction of the confirmed swipe: true for upward or rightward movement.
     */
    private boolean isForward = true;
    private DisplayMetrics displayMetrics;


    /**
     * Codes held in gestureRegion: the halves are for vertical drags, top and bottom for
     * horizontal ones.
     */
    public class ScrollRegion {
        public static final int NONE = 0;
        public static final int LEFT_HALF = 1;
        public static final int RIGHT_HALF = 2;
        public static final int TOP = 3;
        public static final int BOTTOM = 4;
    }

    public void setFixedHeight(int height){
        this.fixedHeight = height;
    }

    public interface GestureListener {
        boolean onSingleTap(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        // 拖动时, 返回所在区域及该方向上滑动的距离
        boolean onVerticalScroll(int region, float distance);

        /**
         * 滑动时, 显示快进快退的界面, 滑动结束
         *
         * @param isForward 是否快进
         */
        boolean onSwipeRelease(int region, boolean isForward);

        void onTouchDown(MotionEvent e);
        void onGestureEnd();
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the detector's result, replaced by onSwipeRelease's result when a confirmed swipe
     * ends.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "MotionEvent.ACTION_DOWN:");
                Logger2.debug(TAG, "mSwipeDistanceThreshold is" + swipeDistanceThreshold);
                if (listener != null) {
                    listener.onTouchDown(event);
                }
                onTouchStart();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL ends a gesture the same way as UP, so an interrupted swipe that was confirmed
            // is still reported.
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "MotionEvent.ACTION_UP:");
                if (listener != null) {
                    if (swipeConfirmed) {
                        result = listener.onSwipeRelease(gestureRegion, isForward);
                    }
                    listener.onGestureEnd();
                }
                // Clears per-gesture state so the next touch-down starts unclassified with no
                // pending swipe.
                resetState();
                break;
        }

        return result;
    }

    /**
     * Takes width and height from screen metrics, which matches the raw screen coordinates that
     * onScroll compares against them.
     */
    private void onTouchStart() {
        int configOrientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = configOrientation == Configuration.ORIENTATION_PORTRAIT;
        viewWidth = displayMetrics.widthPixels;
        if (fixedHeight == 0) {
            if (isPortrait) {
                // In portrait with no fixed height, the area is assumed to be 16:9 at full width;
                // width 1080 gives 1080 / 16 = 67 after integer truncation, times 9 = 603 pixels.
                viewHeight = (viewWidth / 16) * 9;
            } else {
                viewHeight = displayMetrics.heightPixels;
            }
        } else {
            viewHeight = fixedHeight;
        }
        // Start time for the 200 ms swipe window measured in onScroll.
        touchStartTime = System.currentTimeMillis();
    }

    private void resetState() {
        touchStartTime = 0l;
        swipeConfirmed = false;
        isForward = true;
        viewWidth = viewHeight = 0;
        gestureRegion = ScrollRegion.NONE;
    }

    private class GestureEventHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger2.debug(TAG, "onSingleTapConfirmed");
            if (listener != null) {
                return listener.onSingleTap(e);
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger2.debug(TAG, "onDoubleTap");
            if (listener != null) {
                return listener.onDoubleTap(e);
            } else {
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent firstEvent, MotionEvent thisEvent,
                                float distanceX, float distanceY) {
            float firstX = firstEvent.getRawX();
            float firstY = firstEvent.getRawY();
            float currentX = thisEvent.getRawX();
            float currentY = thisEvent.getRawY();
            // Y is taken as first minus current so upward movement is positive, while X grows
            // rightward.
            float totalDistanceY = firstY - currentY;
            float totalDistanceX = currentX - firstX;
            // Ratios of vertical to horizontal travel and the reverse. With zero horizontal
            // travel, float division gives Infinity, which counts as steep; zero travel on both
            // axes gives NaN, which fails every comparison.
            float totalScrollDistanceY = Math.abs(totalDistanceY / totalDistanceX);
            float totalScrollDistanceX = Math.abs(totalDistanceX / totalDistanceY);

            // Classified once per gesture. A path more than twice as steep as it is wide picks the
            // half its start lies in, for example dx 10 and dy 40 give ratios 4 and 0.25. Other
            // starts are split at half the area height into TOP or BOTTOM.
            if (gestureRegion == ScrollRegion.NONE) {
                if (firstX > (viewWidth / 2) && totalScrollDistanceY > 2
                        && totalScrollDistanceX < 0.5) {//右侧滑动
                    gestureRegion = ScrollRegion.RIGHT_HALF;
                } else if (firstX < (viewWidth / 2) && totalScrollDistanceY > 2
                        && totalScrollDistanceX < 0.5) {//左侧滑动
                    gestureRegion = ScrollRegion.LEFT_HALF;
                } else if (firstX < viewWidth || firstX > viewWidth) {
                    if (firstY < (viewHeight / 2)) {//视频上方
                        gestureRegion = ScrollRegion.TOP;
                    } else {//视频下方
                        gestureRegion = ScrollRegion.BOTTOM;
                    }
                }
            }

            // Time elapsed since touch-down decides between a quick swipe and a continuous drag.
            long touchScrollTimeDiff = System.currentTimeMillis() - touchStartTime;
            Logger2.debug(TAG, "至今为止, 滑动总时间为 " + touchScrollTimeDiff);

            switch (gestureRegion) {
                case ScrollRegion.LEFT_HALF:
                case ScrollRegion.RIGHT_HALF:
                    // Inside the window only the size of the vertical travel matters; both
                    // directions use the same threshold, and the event is not consumed.
                    if (touchScrollTimeDiff < swipeTimeThreshold) {
                        if (totalDistanceY > 0) {
                            if (totalDistanceY < swipeDistanceThreshold) {
                                swipeConfirmed = false;
                            } else {
                                swipeConfirmed = true;
                            }
                        } else {
                            if (-totalDistanceY < swipeDistanceThreshold) {
                                swipeConfirmed = false;
                            } else {
                                swipeConfirmed = true;
                            }
                        }
                        if (swipeConfirmed) {
                            // Upward travel means forward.
                            isForward = totalDistanceY > 0;
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        // Past the window the gesture becomes a drag, so any earlier swipe is
                        // dropped and the total upward distance is streamed to the listener
                        // instead.
                        swipeConfirmed = false;
                        if (listener != null) {
                            return listener.onVerticalScroll(gestureRegion, totalDistanceY);
                        } else {
                            return false;
                        }
                    }
                case ScrollRegion.TOP:
                case ScrollRegion.BOTTOM:
                    if (touchScrollTimeDiff < swipeTimeThreshold) {
                        if (totalDistanceX > 0) {
                            if (totalDistanceX < swipeDistanceThreshold) {
                                swipeConfirmed = false;
                            } else {
                                swipeConfirmed = true;
                            }
                        } else {
                            if (-totalDistanceX < swipeDistanceThreshold) {
                                swipeConfirmed = false;
                            } else {
                                swipeConfirmed = true;
                            }
                        }
                        if (swipeConfirmed) {
                            // Rightward travel means forward.
                            isForward = totalDistanceX > 0;
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        // Top and bottom drags also go through onVerticalScroll, but carry the
                        // horizontal distance, positive to the right.
                        swipeConfirmed = false;
                        if (listener != null) {
                            return listener.onVerticalScroll(gestureRegion, totalDistanceX);
                        } else {
                            return false;
                        }
                    }
                default:
                    return false;
            }
        }
    }

    /**
     * Drops references, including context; no further touch-down may be delivered after this,
     * because onTouchStart reads the context.
     */
    public void release() {
        listener = null;
        gestureDetector = null;
        context = null;
    }
}
