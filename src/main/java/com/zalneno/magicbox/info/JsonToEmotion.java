/*
 * Holds an emotion update time and a list of emotion entries. UPTIME and ARRAY_EMOTION are key
 * names that no method here reads. emotionList is null until set.
 */
package com.zalneno.magicbox.info;

import com.zalneno.expression.Info_Emotion_main;

import java.util.List;

public class JsonToEmotion {
    /**
     * 表情的更新时间
     */
    public static final String UPTIME = "uptime";
    /**
     * 表情的json数组
     */
    public static final String ARRAY_EMOTION = "emotion";

    private int uptime;
    private List<Info_Emotion_main> emotionList;

    public int getUptime() {
        return uptime;
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

    /**
     * Returns the stored list itself, so changes to it by a caller show up here too.
     */
    public List<Info_Emotion_main> getEmotionList() {
        return emotionList;
    }

    public void setEmotionList(List<Info_Emotion_main> emotionList) {
        this.emotionList = emotionList;
    }

}
