// Stand-in for the app's HTTP backend, which can't be had: a small working replacement that
// keeps JSON records in memory and answers the app's API routes in the shapes its parsers read.
// Test code only (compiled from stubs/server as a test source root); not part of the app.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in: an HTTP server (JDK {@code com.sun.net.httpserver}) on 127.0.0.1, port 80
 * by default, over a {@link Store} of JSON records loaded from a data folder.
 *
 * <h2>Addresses</h2>
 * The app's settings file sets every endpoint to {@code http://127.0.0.1/<settings key>}, so the
 * route of settings key {@code magicbase_login_qq} is the path {@code /magicbase_login_qq}. The
 * placeholder hosts the code names (e.g. {@code api.videosite.example}, {@code cdn.example}) map
 * to 127.0.0.1 through {@code stubs/hosts} ({@code -Djdk.net.hosts.file}), so their fixed paths
 * (e.g. {@code /reply/reply_index.php}) reach this server too.
 *
 * <h2>Answering a request</h2>
 * <ol>
 * <li>A route registered for {@code <host>/<path>}, then for {@code <path>} (no leading slash),
 * then the longest prefix route {@code <prefix>/*}. Routes run one at a time, holding the store's
 * lock.</li>
 * <li>Otherwise a file of the data folder at that path (images, videos, archives; any host; an
 * image-service suffix from an "@" on is dropped when the path itself names no file), with
 * GET, HEAD and single {@code Range} requests, {@code Content-Length}, {@code Accept-Ranges},
 * {@code ETag} (hex MD5), {@code Content-MD5} (base64 MD5) and {@code Last-Modified}. Files
 * uploaded through routes are served the same way from a temporary folder. A path naming no
 * file is tried with {@code .html} added (the web pages under settings keys, {@code h5_setting_mcn}).</li>
 * <li>Otherwise 404 (logged on stderr as a missing route).</li>
 * </ol>
 * A request whose {@code Auth-Key} header names no user is answered with an empty
 * {@code Set-AuthKey} header, which tells the app's MagicSession that its key was withdrawn.
 *
 * <h2>Adding routes</h2>
 * A class per part of the app with a {@code static void register(BackendServer)} that calls
 * {@link #route(String, Handler)} for each settings key, e.g.
 * {@code server.route("magicbase_find", call -> Reply.ok(...))}; add its register call to
 * {@link #registerRoutes()}. Routes read parameters through {@link Call}, records through
 * {@link Call#store()}, and answer with {@link Reply#ok}/{@link Reply#fail} (the newer half's
 * envelope) or {@link Reply#json} (the older half's shapes). Record fields follow the names the
 * newer half's parsers read (e.g. videos: {@code id}, {@code title}, {@code cover}, {@code intro});
 * routes for the older half translate them to its names (e.g. {@code pid}, {@code pname},
 * {@code pimg}).
 *
 * <h2>Control routes</h2>
 * For tests in other class loaders (see {@code com.zalneno.magicbox.testing.TestServer}):
 * {@code POST /_backend/reload[?collection=x]}, {@code GET /_backend/records?collection=x},
 * {@code GET /_backend/requests[?route=x]}, {@code POST /_backend/clear_requests}.
 *
 * <h2>Start</h2>
 * {@code java -Djdk.net.hosts.file=stubs/hosts -cp <test classes + class path>
 * com.zalneno.magicbox.server.BackendServer [dataFolder=stubs/server/data] [port=80]}
 */
public class BackendServer {

    /** A route: reads the call, answers a reply. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    public static final String DEFAULT_DATA = "stubs/server/data";
    public static final int DEFAULT_PORT = 80;
    public static final String CONTROL_PREFIX = "_backend/";

    private static final int LOG_LIMIT = 5000;

    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<JSONObject> requestLog = new ArrayList<>();
    private final Map<String, String[]> md5Cache = new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();
    private final Path uploads;
    private HttpServer http;
    private ExecutorService executor;
    private int port;
    private boolean verbose;

    public BackendServer(Path dataDir) throws IOException {
        store = new Store(dataDir);
        uploads = Files.createTempDirectory("magicbox-backend-uploads");
        uploads.toFile().deleteOnExit();
        store.reload();
        registerRoutes();
        registerControlRoutes();
    }

    /** Every part's routes. A part that brings in more of the app adds its line here. */
    private void registerRoutes() {
        MagicBaseRoutes.register(this);
        LiveRoutes.register(this);
        PayRoutes.register(this);
        MagicBaseStoreRoutes.register(this);
        ChatRoutes.register(this);
        OlderHalfRoutes.register(this);
        OlderHalfCommentRoutes.register(this);
        CommentRoutes.register(this);
        HomeRoutes.register(this);
        AppRoutes.register(this);
    }

    /**
     * Registers (or replaces) a route. The key is a path without its leading slash
     * ({@code magicbase_login_qq}, {@code reply/reply_index.php}), optionally led by a host
     * ({@code api.videosite.example/cover}), or a prefix ending in {@code /*}.
     */
    public BackendServer route(String key, Handler handler) {
        routes.put(normalize(key), handler);
        return this;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    public BackendServer verbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public synchronized void start(String host, int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started on port " + this.port);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 64);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        this.http = server;
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** Reloads every collection from the data folder, forgets uploads and the request log. */
    public void reload() throws IOException {
        synchronized (store) {
            store.reload();
            clearFolder(uploads);
            md5Cache.clear();
        }
        clearRequests();
    }

    /** Requests received so far (not control routes), oldest first, as logged by {@link Call}. */
    public List<JSONObject> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public void clearRequests() {
        synchronized (requestLog) {
            requestLog.clear();
        }
    }

    /** The address under which this server serves a data-folder (or uploaded) file. */
    public String fileUrl(String relativePath) {
        return "http://127.0.0.1" + (port == 80 || port == 0 ? "" : ":" + port) + "/" + relativePath;
    }

    /** Keeps an uploaded file (outside the data folder) and serves it at {@code relativePath}. */
    public void saveUpload(String relativePath, byte[] content) throws IOException {
        Path target = uploads.resolve(relativePath).normalize();
        if (!target.startsWith(uploads)) {
            throw new IOException("bad upload path " + relativePath);
        }
        Files.createDirectories(target.getParent());
        Files.write(target, content);
    }

    // ------------------------------------------------------------------ dispatch

    private void exchange(HttpExchange exchange) {
        try {
            handle(exchange);
        } catch (Throwable e) {
            System.err.println("[backend] " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            try {
                send(exchange, Reply.httpError(500, String.valueOf(e)));
            } catch (IOException ignore) {
                // the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath();
        String key = normalize(path);
        String host = hostOf(exchange.getRequestHeaders().getFirst("Host"));

        String routeKey = host + "/" + key;
        Handler handler = routes.get(routeKey);
        if (handler == null) {
            routeKey = key;
            handler = routes.get(routeKey);
        }
        if (handler == null) {
            routeKey = prefixRoute(host + "/" + key);
            if (routeKey == null) {
                routeKey = prefixRoute(key);
            }
            handler = routeKey == null ? null : routes.get(routeKey);
        }

        if (handler == null) {
            // A page is asked for by its settings key (h5_setting_mcn) and stored as <key>.html.
            if ((method.equals("GET") || method.equals("HEAD"))
                    && (serveFile(exchange, key, method) || serveFile(exchange, key + ".html", method))) {
                log(method + " " + path + " (file)");
                return;
            }
            System.err.println("[backend] no route or file for " + method + " " + host + path);
            send(exchange, Reply.httpError(404, "no route or file: " + path));
            return;
        }

        byte[] body = readAll(exchange.getRequestBody());
        Call call = new Call(this, method, host, path, routeKey, uri.getRawQuery(),
                exchange.getRequestHeaders(), body);
        boolean control = routeKey.startsWith(CONTROL_PREFIX);
        if (!control) {
            synchronized (requestLog) {
                if (requestLog.size() >= LOG_LIMIT) {
                    requestLog.remove(0);
                }
                requestLog.add(call.toLogRecord());
            }
        }

        Reply reply;
        synchronized (store) {
            try {
                reply = handler.handle(call);
            } catch (Reply.Stop stop) {
                reply = stop.reply;
            }
            if (reply == null) {
                reply = Reply.ok(null);
            }
            if (!control && call.authKey() != null && call.user() == null
                    && !reply.headers.containsKey(Users.SET_AUTH_KEY_HEADER)) {
                reply.header(Users.SET_AUTH_KEY_HEADER, "");
            }
        }
        reply.headers.putIfAbsent("X-Server", "magicbox-backend-stand-in");
        reply.headers.putIfAbsent("X-Requestid", String.valueOf(requestIds.incrementAndGet()));
        log(method + " " + path + " " + call.params() + " -> " + reply.httpStatus);
        send(exchange, reply);
    }

    private String prefixRoute(String key) {
        String best = null;
        for (String route : routes.keySet()) {
            if (route.endsWith("/*")) {
                String prefix = route.substring(0, route.length() - 1);
                if (key.startsWith(prefix) && (best == null || route.length() > best.length())) {
                    best = route;
                }
            }
        }
        return best;
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            headers.set(header.getKey(), header.getValue());
        }
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            headers.set("Content-Length", String.valueOf(reply.body.length));
            exchange.sendResponseHeaders(reply.httpStatus, -1);
            return;
        }
        exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private void log(String line) {
        if (verbose) {
            System.out.println("[backend] " + line);
        }
    }

    // ------------------------------------------------------------------ files

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[][] types = {
                {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"},
                {"gif", "image/gif"}, {"webp", "image/webp"}, {"mp4", "video/mp4"},
                {"flv", "video/x-flv"}, {"m3u8", "application/vnd.apple.mpegurl"},
                {"ts", "video/mp2t"}, {"mp3", "audio/mpeg"}, {"zip", "application/zip"},
                {"apk", "application/vnd.android.package-archive"},
                {"json", "application/json; charset=utf-8"}, {"html", "text/html; charset=utf-8"},
                {"htm", "text/html; charset=utf-8"}, {"js", "application/javascript"},
                {"css", "text/css"}, {"txt", "text/plain; charset=utf-8"},
        };
        for (String[] type : types) {
            TYPES.put(type[0], type[1]);
        }
    }

    private Path findFile(String key) {
        if (key.isEmpty()) {
            return null;
        }
        for (Path root : new Path[]{store.dir(), uploads}) {
            Path file = root.resolve(key).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                return file;
            }
        }
        // An image asked for sized ("x.png@640w_360h_1e_1c") is served as it is stored.
        int at = key.indexOf('@');
        return at > 0 ? findFile(key.substring(0, at)) : null;
    }

    private boolean serveFile(HttpExchange exchange, String key, String method) throws IOException {
        Path file = findFile(key);
        if (file == null) {
            return false;
        }
        long length = Files.size(file);
        long modified = Files.getLastModifiedTime(file).toMillis();
        String[] md5 = md5(file, length, modified);
        Headers headers = exchange.getResponseHeaders();
        String name = file.getFileName().toString();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        headers.set("Content-Type", TYPES.getOrDefault(extension.toLowerCase(Locale.ROOT),
                "application/octet-stream"));
        headers.set("Accept-Ranges", "bytes");
        headers.set("ETag", "\"" + md5[0] + "\"");
        headers.set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(modified)));
        headers.set("X-Server", "magicbox-backend-stand-in");

        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")
                && !range.contains(",")) {
            String spec = range.trim().substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long suffix = Long.parseLong(spec.substring(1).trim());
                    from = Math.max(0, length - suffix);
                } else if (dash > 0) {
                    from = Long.parseLong(spec.substring(0, dash).trim());
                    String end = spec.substring(dash + 1).trim();
                    if (!end.isEmpty()) {
                        to = Math.min(Long.parseLong(end), length - 1);
                    }
                }
                status = 206;
            } catch (NumberFormatException e) {
                from = 0;
                to = length - 1;
            }
            if (status == 206 && (from >= length || from > to)) {
                headers.set("Content-Range", "bytes */" + length);
                headers.set("Content-Length", "0");
                exchange.sendResponseHeaders(416, -1);
                return true;
            }
        }
        long count = length == 0 ? 0 : to - from + 1;
        if (status == 206) {
            headers.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        } else {
            headers.set("Content-MD5", md5[1]);
        }
        if (method.equals("HEAD")) {
            headers.set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return true;
        }
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count > 0) {
            try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r");
                 OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[64 * 1024];
                long left = count;
                while (left > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            } catch (IOException e) {
                // the client stopped reading (e.g. a paused download)
            }
        }
        return true;
    }

    /** {hex, base64} MD5 of a file, cached by path, size and time. */
    private String[] md5(Path file, long length, long modified) throws IOException {
        String cacheKey = file + "|" + length + "|" + modified;
        String[] cached = md5Cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] sum = digest.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : sum) {
                hex.append(String.format("%02x", b & 0xff));
            }
            String[] result = {hex.toString(), Base64.getEncoder().encodeToString(sum)};
            md5Cache.put(cacheKey, result);
            return result;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ control routes

    private void registerControlRoutes() {
        route(CONTROL_PREFIX + "reload", call -> {
            String collection = call.param("collection");
            if (collection == null) {
                reload();
            } else {
                store.reload(collection);
            }
            return Reply.ok(new JSONArray(new ArrayList<Object>(store.names())));
        });
        route(CONTROL_PREFIX + "records", call ->
                Reply.json(store.snapshot(call.requireParam("collection"))));
        route(CONTROL_PREFIX + "requests", call -> {
            String only = call.param("route");
            JSONArray out = new JSONArray();
            for (JSONObject record : requests()) {
                if (only == null || Store.same(record.get("route"), only)) {
                    out.add(record);
                }
            }
            return Reply.json(out);
        });
        route(CONTROL_PREFIX + "clear_requests", call -> {
            clearRequests();
            return Reply.ok(null);
        });
    }

    // ------------------------------------------------------------------ helpers

    /** JSON text of any value, with nulls kept and no fastjson {@code $ref} back-references. */
    public static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A path as a route key: no leading or trailing slash, no doubled slashes. */
    static String normalize(String path) {
        String key = path.replaceAll("/{2,}", "/");
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        while (key.endsWith("/") && !key.isEmpty()) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    private static String hostOf(String hostHeader) {
        if (hostHeader == null || hostHeader.isEmpty()) {
            return "127.0.0.1";
        }
        String host = hostHeader.trim().toLowerCase(Locale.ROOT);
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            return end > 0 ? host.substring(0, end + 1) : host;
        }
        int colon = host.indexOf(':');
        return colon >= 0 ? host.substring(0, colon) : host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void clearFolder(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (java.util.stream.Stream<Path> walk = Files.walk(folder)) {
            List<Path> paths = new ArrayList<>();
            walk.sorted(Comparator.reverseOrder()).forEach(paths::add);
            for (Path path : paths) {
                if (!path.equals(folder)) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }

    /** {@code BackendServer [dataFolder] [port]}: serves until the process is stopped. */
    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        if (!Files.isDirectory(data)) {
            System.err.println("no data folder " + data.toAbsolutePath());
            System.exit(2);
        }
        BackendServer server = new BackendServer(data).verbose(true);
        server.start("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] stand-in for the app's backend on http://127.0.0.1:" + server.port()
                + "/ with data " + data.toAbsolutePath() + " (collections " + server.store().names() + ")");
    }
}
