/*
 * Parses a JSON reply body and its headers into an immutable result. The status field decides
 * success, and the data field is exposed both as an object and as an array. The request id, server
 * and new auth key come from the headers named in HttpRequest. MagicSession reads the kept header
 * map to track the auth key.
 */
package com.dorrono.libs.magicbaselib.utils.http;

import android.support.annotation.Nullable;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    public final boolean success;

    @Nullable
    public final String message;

    @Nullable
    public final String errorCode;

    public final JsonObjectWrapper data;
    public final JsonArrayWrapper dataArray;
    public final int statusCode;

    @Nullable
    public final String requestId;

    @Nullable
    public final String server;

    @Nullable
    public final String authKey;

    final Map<String, String> headers;

    HttpResponse(String rawResponse, Map<String, String> headers) throws JSONException {
        JsonObjectWrapper json = JsonObjectWrapper.wrap(new JSONObject(rawResponse));
        // A missing status reads as -1, so only an explicit 0 counts as success.
        statusCode = json.getInt("status", -1);
        if (statusCode == 0) {
            success = true;
        } else {
            success = false;
        }
        // Both wrappers read the same key; toString prints the object form if present, otherwise
        // the array.
        data = json.getChildObject("data");
        dataArray = json.getChildArray("data");


        message = json.getStringOr("msg", "");
        errorCode = json.getStringOr("code", "");

        // Plain map lookups, so each of these is null when its header is absent.
        requestId = headers.get(HttpRequest.requestIdHeader);
        server = headers.get(HttpRequest.serverHeader);
        authKey = headers.get(HttpRequest.setAuthKeyHeader);

        this.headers = headers;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (requestId != null) {
            builder.append("RequestID: " + requestId + " (on " + server + ")\n");
        }

        if (success) {
            builder.append("成功 ->>\n");
        } else {
            builder.append("失败 ->> " + message + " (" + errorCode + ")\n");
        }

        if (data != null) {
            builder.append(data.toJsonString(4) + "\n <<- 响应完毕");
        } else if (dataArray != null) {
            builder.append(dataArray.toJsonString(4) + "\n <<- 响应完毕");
        }

        return builder.toString();
    }
}
