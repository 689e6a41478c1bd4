// Part of the stand-in for the app's HTTP backend (see BackendServer): what a route answers.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP answer: status line code, headers and body.
 *
 * <p>The newer half (magicbaselib {@code HttpResponse}) reads the envelope
 * {@code {"status": int, "data": object|array, "msg": string, "code": string}}: only
 * {@code status == 0} is success; {@code data} may be an object or an array. Use {@link #ok} and
 * {@link #fail}. Failure statuses here never use 1, which {@code UserUtil.parseUserInfo} also takes
 * for success.
 *
 * <p>The older half (com.zalneno.* JsonToObject, JsonUtils) reads various shapes, most with a
 * top-level {@code status} (0 = success) and {@code msg}: routes for it build the object themselves
 * and answer it with {@link #json}.
 */
public class Reply {

    /** Envelope status for a request whose parameters are missing or wrong. */
    public static final int BAD_REQUEST = 2;
    /** Envelope status for an id that names no record. */
    public static final int NOT_FOUND = 3;
    /** Envelope status for a route that needs a logged-in user and got no valid Auth-Key. */
    public static final int NOT_LOGGED_IN = 4;

    final int httpStatus;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.body = body;
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
    }

    /** Adds a response header (an empty value is sent as an empty header). */
    public Reply header(String name, String value) {
        headers.put(name, value == null ? "" : value);
        return this;
    }

    /** The newer half's success envelope around {@code data} (object, array, list, map or null). */
    public static Reply ok(Object data) {
        return envelope(0, data, "", "");
    }

    public static Reply ok(Object data, String msg) {
        return envelope(0, data, msg, "");
    }

    /** The newer half's failure envelope (HTTP 200, as the app reads the envelope's status). */
    public static Reply fail(int status, String code, String msg) {
        return envelope(status, null, msg, code);
    }

    public static Reply envelope(int status, Object data, String msg, String code) {
        JSONObject body = new JSONObject(true);
        body.put("status", status);
        body.put("data", data);
        body.put("msg", msg == null ? "" : msg);
        body.put("code", code == null ? "" : code);
        return json(body);
    }

    /** Any JSON value as the whole body (the older half's shapes). */
    public static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8",
                BackendServer.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text, String contentType) {
        return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A non-200 answer with an envelope body, for errors outside the app's protocol. */
    public static Reply httpError(int httpStatus, String msg) {
        JSONObject body = new JSONObject(true);
        body.put("status", httpStatus);
        body.put("data", null);
        body.put("msg", msg);
        body.put("code", "http_" + httpStatus);
        return new Reply(httpStatus, "application/json; charset=utf-8",
                BackendServer.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Thrown by a route (or by {@link Call} helpers such as {@link Call#requireUser()}) to end with
     * the given reply.
     */
    public static class Stop extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final transient Reply reply;

        public Stop(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
