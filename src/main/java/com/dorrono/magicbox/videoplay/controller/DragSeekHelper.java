package com.dorrono.magicbox.videoplay.controller;

import com.dorrono.libs.log.MagicLog;

/**
 * Des:此类用于辅助计算拖动的进度
 */

public class DragSeekHelper {

    public static final String TAG = "DragSeekHelper";

    long startProgress;
    int startX;
    int endX;
    long duration;
    float touchX;

    float deltaFromStart;//屏幕点x 与 屏幕起点 x 间的距离
    float deltaToEnd;//屏幕点x 与 屏幕终点 x 间的距离
    int rangeX;//屏幕范围
    long rangeProgress;//视频进度范围
    float midX;
    float a;
    float b;

    /**
     *
     * @param sp 视频总时长
     * @param sx 进度条 起点 x 坐标
     * @param ex 进度条 终点 x 坐标
     * @param du 滑动开始时的进度
     * @param tx 屏幕点x 坐标
     */
    public DragSeekHelper(long sp, int sx, int ex, long du, float tx){
        startProgress = sp;
        startX = sx;
        endX = ex;
        duration = du;
        touchX = tx;

        deltaFromStart = tx - sx;
        deltaToEnd = ex - tx;
        rangeX = ex - sx;
        rangeProgress = sp - du;
        // Integer division happens before widening to float: sx=0 and ex=101 give 50, not 50.5.
        midX = (ex + sx) / 2;
        if(rangeX * du < sp * deltaFromStart){
            if(rangeProgress * rangeX > 2 * sp * deltaToEnd){
                a = du / (tx - midX);
            }else {
                if(tx == ex){
                    a = du / (tx - midX);
                }else {
                    a = (du - sp) / (tx - ex);
                }
            }
        }else {
            if(rangeX * du > 2 * sp * deltaFromStart){
                a = (du - sp) / (tx - midX);
            }else {
                if(tx == sx){
                    a =  (du - sp) / (tx - midX);;
                }else {
                    a = du / (tx - sx);
                }
            }
        }

        // b places the touch point (tx, du) on the line, so toProgress(tx) is the position at
        // touch-down, du.
        b = du - a * tx;
        MagicLog.debug(TAG, "a --> " + a + "  b -->" + b);
    }

    /**
     * 获取进度
     */
    public int toProgress(float x){
        // Math.round(float) returns an int. The result is not clamped to 0..duration.
        return Math.round(a * x + b);
    }
}
