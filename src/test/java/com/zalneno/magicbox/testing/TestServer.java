package com.zalneno.magicbox.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zalneno.magicbox.server.BackendServer;
import com.zalneno.magicbox.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the backend stand-in ({@code stubs/server}, {@link BackendServer}) once per JVM, on
 * 127.0.0.1 port 80 (where the app's settings and {@code stubs/hosts} send every request), over a
 * temporary data folder that each test fills with its own records:
 *
 * <pre>
 * TestServer.start();
 * TestServer.clear();
 * TestServer.put("videos", "[{\"id\":\"1\",\"title\":\"A\",\"cover\":\"http://cdn.example/a.png\"}]");
 * TestServer.putFile("a.png", pngBytes);
 * ... drive the app ...
 * JSONObject user = TestServer.record("users", "openid", "test-openid");
 * JSONArray logins = TestServer.requests("magicbase_login_qq");
 * </pre>
 *
 * Robolectric may load this class again in another sandbox, so the running server is found
 * through system properties and driven through its control routes ({@code /_backend/...}), which
 * work from any class loader.
 */
public final class TestServer {

    /** System property choosing the port (default 80, the one the app's addresses name). */
    public static final String PORT_PROPERTY = "magicbox.backend.port";
    private static final String DATA_PROPERTY = "magicbox.backend.data";
    private static final String STARTED_PORT_PROPERTY = "magicbox.backend.started.port";

    private TestServer() {
    }

    /** Starts the server unless this JVM already runs it. Safe to call before every test. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(DATA_PROPERTY) != null) {
                return;
            }
            int port = Integer.getInteger(PORT_PROPERTY, BackendServer.DEFAULT_PORT);
            try {
                final Path data = Files.createTempDirectory("magicbox-backend-data");
                final BackendServer server = new BackendServer(data);
                try {
                    server.start("127.0.0.1", port);
                } catch (BindException e) {
                    throw new IllegalStateException("port " + port + " on 127.0.0.1 is taken (is the"
                            + " backend stand-in already running from the start command?)", e);
                }
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    server.stop();
                    deleteTree(data, true);
                }));
                System.setProperty(DATA_PROPERTY, data.toString());
                System.setProperty(STARTED_PORT_PROPERTY, String.valueOf(server.port()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The data folder the running server reads; {@link #put} and {@link #putFile} write to it. */
    public static Path dataDir() {
        start();
        return Paths.get(System.getProperty(DATA_PROPERTY));
    }

    public static int port() {
        start();
        return Integer.parseInt(System.getProperty(STARTED_PORT_PROPERTY));
    }

    /** The address of a route or file, e.g. {@code url("magicbase_login_qq")}. */
    public static String url(String path) {
        int port = port();
        String base = "http://127.0.0.1" + (port == 80 ? "" : ":" + port) + "/";
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Empties the data folder and the store, and forgets the request log. */
    public static void clear() {
        deleteTree(dataDir(), false);
        reload();
    }

    /** Writes {@code <collection>.json} (a JSON array of objects) and loads that collection. */
    public static void put(String collection, String jsonArray) {
        try {
            Files.write(dataDir().resolve(collection + ".json"), jsonArray.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        control("POST", "reload?collection=" + encode(collection));
    }

    /** Same as {@link #put(String, String)} for records given as objects (maps, lists, beans). */
    public static void put(String collection, Object records) {
        put(collection, BackendServer.toJson(records));
    }

    /** Writes a file the server then serves at {@code /<relativePath>} on any host. */
    public static void putFile(String relativePath, byte[] content) {
        try {
            Path file = dataDir().resolve(relativePath).normalize();
            if (!file.startsWith(dataDir())) {
                throw new IllegalArgumentException("outside the data folder: " + relativePath);
            }
            Files.createDirectories(file.getParent());
            Files.write(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reloads every collection from the data folder (dropping changes) and forgets requests. */
    public static void reload() {
        control("POST", "reload");
    }

    /** A copy of a collection's records as the server holds them now. */
    public static JSONArray records(String collection) {
        return (JSONArray) JSON.parse(control("GET", "records?collection=" + encode(collection)),
                Feature.OrderedField);
    }

    /** The first record whose field equals the value (compared as strings), or null. */
    public static JSONObject record(String collection, String field, Object value) {
        for (Object item : records(collection)) {
            JSONObject record = (JSONObject) item;
            if (Store.same(record.get(field), value)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Requests the server received since the last reload: objects with method, host, path, route,
     * params, files and auth_key. {@code route} (a settings key) narrows them; null gives all.
     */
    public static JSONArray requests(String route) {
        return (JSONArray) JSON.parse(control("GET", "requests" + (route == null ? "" : "?route=" + encode(route))),
                Feature.OrderedField);
    }

    public static void clearRequests() {
        control("POST", "clear_requests");
    }

    // ------------------------------------------------------------------ helpers

    private static String control(String method, String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(url(BackendServer.CONTROL_PREFIX + pathAndQuery)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream body = in) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = body.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            if (code != 200) {
                throw new IllegalStateException("backend stand-in " + pathAndQuery + ": HTTP " + code + " " + text);
            }
            return text;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void deleteTree(Path root, boolean includingRoot) {
        if (!Files.exists(root)) {
            return;
        }
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.sorted(Comparator.reverseOrder()).forEach(paths::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path path : paths) {
            if (includingRoot || !path.equals(root)) {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }
}
