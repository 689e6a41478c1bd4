/*
 * Wraps an org.json JSONObject so that key lookups never throw: each getter catches JSONException
 * and gives back null or the caller's default. Only parse reports failure, turning invalid JSON
 * text into ApiRequest.ApiException. Child objects and arrays can be returned raw or wrapped,
 * letting callers walk nested data without try blocks.
 */
package com.dorrono.android.lib.http;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectWrapper {
    private JSONObject object;

    private JsonObjectWrapper(JSONObject object) { this.object = object; }

    public static JsonObjectWrapper wrap(JSONObject object) { return new JsonObjectWrapper(object); }

    public static JsonObjectWrapper parse(String text) throws ApiRequest.ApiException {
        try {
            return wrap(new JSONObject(text));
        } catch (JSONException e) {
            throw new ApiRequest.ApiException(e);
        }
    }

    public JSONObject getObject() { return object; }

    /**
     * Built on getJsonObject, so a missing key or a non-object value gives null instead of a
     * wrapper.
     */
    public JsonObjectWrapper getChildObject(String key) {
        JSONObject obj = getJsonObject(key);
        return obj!=null ? JsonObjectWrapper.wrap(obj) : null;
    }

    public JSONObject getJsonObject(String key) {
        JSONObject result = null;
        try { result = object.getJSONObject(key); } catch (JSONException ignore) { }
        return result;
    }

    public JSONArray getJsonArray(String key) {
        JSONArray result = null;
        try { result = object.getJSONArray(key); } catch (JSONException ignore) { }
        return result;
    }

    /**
     * Returns null when the key is absent or its value is not an array.
     */
    public JsonArrayWrapper getChildArray(String key) {
        try {
            JSONArray arr = object.getJSONArray(key);
            return arr!=null ? JsonArrayWrapper.wrap(arr) : null;
        } catch (JSONException ignore) { }
        return null;
    }

    /**
     * For a missing key or an unconvertible value the default is returned; a numeric string such
     * as "12" is converted to 12.
     */
    public int getInt(String key, int def) {
        try { def = object.getInt(key); } catch (JSONException ignore) { }
        return def;
    }

    public long getLong(String key, long def) {
        try { def = object.getLong(key); } catch (JSONException ignore) { }
        return def;
    }

    public double getDouble(String key, double def) {
        try { def = object.getDouble(key); } catch (JSONException ignore) { }
        return def;
    }

    public boolean getBoolean(String key, boolean def) {
        try { def = object.getBoolean(key); } catch (JSONException ignore) { }
        return def;
    }

    public String getString(String key) {
        String result = null;
        try { result = object.getString(key); } catch (JSONException ignore) { }
        return result;
    }

    @SuppressWarnings("unused")
    public String getStringOr(String key, String def) {
        try { def = object.getString(key); } catch (JSONException ignore) { }
        return def;
    }

    /**
     * JSON null comes back as JSONObject.NULL, while a missing key gives Java null.
     */
    public Object getValue(String key) {
        Object result = null;
        try { result = object.get(key); } catch (JSONException ignore) { }
        return result;
    }

    /**
     * Hands back the underlying object's key iterator rather than a copy.
     */
    public Iterator<?> keys() { return object.keys(); }

    @Override
    public String toString() { return object.toString(); }

    /**
     * Returns null rather than throwing when the object cannot be serialized.
     */
    public String toJsonString(int indentSpaces) {
        String result = null;
        try { result = object.toString(indentSpaces); } catch (JSONException ignore) { }
        return result;
    }
}
