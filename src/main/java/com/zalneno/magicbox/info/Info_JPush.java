/*
 * Parses a push payload string as JSON and keeps its id and a type chosen from the "catalog"
 * value. A payload that fails to parse leaves id, type and json null.
 */
package com.zalneno.magicbox.info;

import android.util.Log;

import org.json.JSONObject;

public class Info_JPush {
    public enum Type {
        App, Update, Article, Link
    }

    public String id;
    public Type type;
    private static final String TAG = "Info_JPush";
    private JSONObject json;

    public Info_JPush(String coverStr) {
        try {
            JSONObject jo = new JSONObject(coverStr);
            init(jo);
        } catch (Exception e) {
        }
    }

    public void init(JSONObject jo) {
        json = jo;
        if (jo != null) {
            String typeString = jo.optString("catalog");
            id = jo.optString("id");
            // optString gives "" for a missing key, so a missing or unknown catalog falls through
            // to App, the same as "app". "url" maps to Link.
            if (typeString.equals("update")) {
                type = Type.Update;
            } else if (typeString.equals("url")) {
                type = Type.Link;
            } else if (typeString.equals("article")) {
                type = Type.Article;
            } else if (typeString.equals("app")) {
                type = Type.App;
            } else {
                type = Type.App;
            }
            Log.e(TAG, ">>>>> " + type);
            Log.e(TAG, ">>>>> " + id);
        }

    }
}
