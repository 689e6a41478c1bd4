/*
 * A plain record for one video item: public string fields, progress counters, lists of types,
 * videos and introduction lines, an optional bitmap and share links. getYoukuVid is its only
 * logic; it takes an id out of a video page link by removing text.
 */
package com.zalneno.magicbox.info;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class Info_Movie {
    public String id;
    public String postId;
    public String categoryId;
    public String title;
    public String author;
    public String name;
    public String introductionString;
    public String time;
    public String thumbnail;
    public String json;
    public String link;
    public String md5;
    public String length;
    public String shareVideo;
    public String videoType;
    public String sharelink;
    public String short_Description;
    public String star;
    public String downloadPic;
    public String downloadType;
    /**
     * Download progress state: movieSize and doneSize start at 0 and isFinish starts false.
     * Nothing in this class updates them.
     */
    public boolean isFinish = false;
    public int movieSize = 0;
    public int doneSize = 0;
    public String videolink = "";
    public String typeString = "";
    /**
     * The lists start empty rather than null, so callers can add to them at once.
     */
    public ArrayList<String> types = new ArrayList<String>();
    public ArrayList<Info_Video> videos = new ArrayList<Info_Video>();
    public ArrayList<String> introductions = new ArrayList<String>();
    public Bitmap bmp;
    public boolean needDownloadFromDorroNo = false;
    public boolean isLimited = false;
    public String shareCount = "0";

    public long timer;
    public long random;
    
    public String commentCount = "0";
    
    public Info_Share share;
    
    public String seriesid = "0";
    public String is_recent_hot = "0";
    
    @Override
    public String toString() {
        // Prints only a subset of the fields.
        return "Id = " + id + "; postId = " + postId + "; title =" + title + "; star =" + star
                + "; short_Description =" + short_Description + "; thumbnail =" + thumbnail + "; categoryId ="
                + categoryId + "; json =" + json + "; sharelink =" + sharelink;
    }

    /**
     * 从视频地址中获取优酷视频ID
     * 
     * @param link 视频地址
     */
    public String getYoukuVid(String link) {
        String vid = "";
        if (link != null) {
            // Removes the fixed page prefix and every ".html": a link of the expected form ending
            // in id_abc123.html gives abc123. A link in any other form comes back whole except for
            // ".html" removed, and a null link gives "".
            vid = link.replace("http://v.youku.com/v_show/id_", "").replace(".html", "");
            Log.i("getYoukuVid", vid);
        } else {
            Log.i("getYoukuVid", "getYoukuVid is null");
        }
        return vid;
    }
}
