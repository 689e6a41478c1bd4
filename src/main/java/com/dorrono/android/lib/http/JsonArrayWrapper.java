/*
 * Wraps an org.json JSONArray so that index lookups never throw: every getter catches
 * JSONException and returns null or the caller's default. parse is the one exception path, turning
 * malformed text into ApiRequest.ApiException. Nested elements can be fetched raw or wrapped
 * again, which allows chained lookups such as getObject(0).getChildArray("items").
 */
package com.dorrono.android.lib.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class JsonArrayWrapper {
    private JSONArray array;

    private JsonArrayWrapper(JSONArray array) { this.array = array; }

    public static JsonArrayWrapper wrap(JSONArray array) { return new JsonArrayWrapper(array); }

    /**
     * Example: parse("[1,") throws ApiException wrapping the JSONException, while parse("[]")
     * returns a wrapper with length() 0.
     */
    public static JsonArrayWrapper parse(String text) throws ApiRequest.ApiException {
        try {
            return wrap(new JSONArray(text));
        } catch (JSONException e) {
            throw new ApiRequest.ApiException(e);
        }
    }

    public JSONArray getArray() { return array; }

    /**
     * Returns null when the index is out of range or the element is not an object.
     */
    public JsonObjectWrapper getObject(int index) {
        try {
            JSONObject obj = array.getJSONObject(index);
            return obj!=null ? JsonObjectWrapper.wrap(obj) : null;
        } catch (JSONException ignore) { }
        return null;
    }

    public JSONObject getJsonObject(int index) {
        JSONObject obj = null;
        try { obj = array.getJSONObject(index); } catch (JSONException ignore) { }
        return obj;
    }

    public JsonArrayWrapper getNestedArray(int index) {
        try {
            JSONArray arr = array.getJSONArray(index);
            return arr!=null ? JsonArrayWrapper.wrap(arr) : null;
        } catch (JSONException ignore) { }
        return null;
    }

    public JSONArray getJsonArray(int index) {
        JSONArray result = null;
        try { result = array.getJSONArray(index); } catch (JSONException ignore) { }
        return result;
    }

    /**
     * The default comes back when the index is missing or the value cannot be converted; org.json
     * also converts numeric strings, so a stored "7" gives 7.
     */
    public int getInt(int index, int def) {
        try { def = array.getInt(index); } catch (JSONException ignore) { }
        return def;
    }

    public long getLong(int index, long def) {
        try { def = array.getLong(index); } catch (JSONException ignore) { }
        return def;
    }

    public double getDouble(int index, double def) {
        try { def = array.getDouble(index); } catch (JSONException ignore) { }
        return def;
    }

    public boolean getBoolean(int index, boolean def) {
        // Besides real booleans, org.json accepts the strings "true" and "false" in any letter
        // case.
        try { def = array.getBoolean(index); } catch (JSONException ignore) { }
        return def;
    }

    /**
     * Returns null rather than throwing when the index has no usable value.
     */
    public String getString(int index) {
        String result = null;
        try { result = array.getString(index); } catch (JSONException ignore) { }
        return result;
    }

    @SuppressWarnings("SameParameterValue")
    public String getStringOr(int index, String def) {
        try { def = array.getString(index); } catch (JSONException ignore) { }
        return def;
    }

    /**
     * A JSON null element comes back as JSONObject.NULL, not Java null; use isNull to tell it
     * apart from a missing index.
     */
    public Object getValue(int index) {
        Object result = null;
        try { result = array.get(index); } catch (JSONException ignore) { }
        return result;
    }

    /**
     * Also true for an index out of range.
     */
    public boolean isNull(int index) { return array.isNull(index); }
    public int length() { return array.length(); }

    @Override
    public String toString() { return array.toString(); }

    /**
     * Returns null instead of throwing when serialization fails.
     */
    public String toJsonString(int indentSpaces) {
        String result = null;
        try { result = array.toString(indentSpaces); } catch (JSONException ignore) { }
        return result;
    }
}
