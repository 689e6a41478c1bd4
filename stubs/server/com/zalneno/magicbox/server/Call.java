// Part of the stand-in for the app's HTTP backend (see BackendServer): one incoming request.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request as a route sees it: method, host, path, headers (names matched without regard to
 * case) and parameters merged from the query string and the body. Bodies are read as
 * {@code application/x-www-form-urlencoded}, {@code multipart/form-data} (file parts go to
 * {@link #files()}) or JSON (an object's members become parameters; the whole value is
 * {@link #json()}).
 */
public class Call {

    /** An uploaded file part of a multipart body. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] content;

        Upload(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    final BackendServer server;
    final String method;
    final String host;
    final String path;
    final String route;
    final Map<String, List<String>> headers;
    final byte[] body;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    Object json;

    Call(BackendServer server, String method, String host, String path, String route, String query,
         Map<String, List<String>> headers, byte[] body) {
        this.server = server;
        this.method = method;
        this.host = host;
        this.path = path;
        this.route = route;
        TreeMap<String, List<String>> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(headers);
        this.headers = Collections.unmodifiableMap(sorted);
        this.body = body;
        parseForm(query, params);
        parseBody();
    }

    public BackendServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    /** GET, POST, PUT, DELETE, PATCH or HEAD. */
    public String method() {
        return method;
    }

    /** The Host header without its port, lower case (e.g. {@code 127.0.0.1}, {@code cdn.example}). */
    public String host() {
        return host;
    }

    /** The decoded request path, e.g. {@code /magicbase_login_qq}. */
    public String path() {
        return path;
    }

    /** The route key the path matched, e.g. {@code magicbase_login_qq}. */
    public String route() {
        return route;
    }

    /** A header's first value, or null. */
    public String header(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public byte[] body() {
        return body;
    }

    /** The parsed JSON body, or null when the body was not JSON. */
    public Object json() {
        return json;
    }

    /** All parameters (query string first, then body). */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** A parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The first of the named parameters that is present and not blank, or {@code def}. */
    public String paramOr(String def, String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return def;
    }

    /** A parameter as an int, or {@code def} when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A parameter that must be present and not blank, else the route ends with BAD_REQUEST. */
    public String requireParam(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Reply.Stop(Reply.fail(Reply.BAD_REQUEST, "missing_" + name, "缺少参数 " + name));
        }
        return value;
    }

    /** The {@code Auth-Key} header the app's MagicSession adds for a logged-in user, or null. */
    public String authKey() {
        String key = header(Users.AUTH_KEY_HEADER);
        return key == null || key.isEmpty() ? null : key;
    }

    /** The user whose auth key the request carries, or null. */
    public JSONObject user() {
        return Users.byAuthKey(store(), authKey());
    }

    /** {@link #user()}, or the route ends with NOT_LOGGED_IN. */
    public JSONObject requireUser() {
        JSONObject user = user();
        if (user == null) {
            throw new Reply.Stop(Reply.fail(Reply.NOT_LOGGED_IN, "need_login", "请先登录"));
        }
        return user;
    }

    /** A summary for the request log. */
    JSONObject toLogRecord() {
        JSONObject record = new JSONObject(true);
        record.put("method", method);
        record.put("host", host);
        record.put("path", path);
        record.put("route", route);
        record.put("params", new JSONObject(new LinkedHashMap<String, Object>(params)));
        record.put("files", new java.util.ArrayList<>(files.keySet()));
        String authKey = authKey();
        if (authKey != null) {
            record.put("auth_key", authKey);
        }
        return record;
    }

    // ------------------------------------------------------------------ body parsing

    private void parseBody() {
        if (body == null || body.length == 0) {
            return;
        }
        String type = header("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            String boundary = attribute(type, "boundary");
            if (boundary != null) {
                parseMultipart(boundary);
            }
        } else if (lower.contains("json")) {
            parseJson();
        } else if (lower.startsWith("application/x-www-form-urlencoded") || lower.isEmpty()) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (lower.isEmpty() && (text.startsWith("{") || text.startsWith("["))) {
                parseJson();
            } else {
                parseForm(text, params);
            }
        }
    }

    private void parseJson() {
        try {
            json = JSON.parse(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return;
        }
        if (json instanceof JSONObject) {
            for (Map.Entry<String, Object> entry : ((JSONObject) json).entrySet()) {
                Object value = entry.getValue();
                if (value != null && !(value instanceof Map) && !(value instanceof List)) {
                    params.put(entry.getKey(), String.valueOf(value));
                } else if (value != null) {
                    params.put(entry.getKey(), BackendServer.toJson(value));
                }
            }
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** A {@code name=value} attribute of a header value such as {@code multipart/form-data; boundary=x}. */
    static String attribute(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        for (String part : headerValue.split(";")) {
            String trimmed = part.trim();
            int eq = trimmed.indexOf('=');
            if (eq > 0 && trimmed.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = trimmed.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the next delimiter belongs to the delimiter
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(start, end);
            pos = next;
        }
    }

    private int skipLineBreak(int at) {
        if (at < body.length && body[at] == '\r') {
            at++;
        }
        if (at < body.length && body[at] == '\n') {
            at++;
        }
        return at;
    }

    private void readPart(int start, int end) {
        byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, separator, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            separator = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, separator, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
        }
        contentStart = headerEnd + separator.length;
        String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String disposition = null;
        String contentType = null;
        for (String line : partHeaders.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Disposition")) {
                disposition = value;
            } else if (name.equalsIgnoreCase("Content-Type")) {
                contentType = value;
            }
        }
        String name = attribute(disposition, "name");
        if (name == null) {
            return;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(body, contentStart, Math.max(0, end - contentStart));
        String fileName = attribute(disposition, "filename");
        if (fileName != null) {
            files.put(name, new Upload(fileName, contentType, content.toByteArray()));
        } else {
            params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
