// Part of the stand-in for the app's HTTP backend (see BackendServer): the store of JSON records.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Records by collection, loaded from a data folder: each top-level file {@code <collection>.json}
 * holds a JSON array of objects (an object file counts as one record). Collection names are the
 * file names, e.g. {@code videos}, {@code categories}, {@code users}, {@code options}.
 *
 * <p>Records are fastjson {@link JSONObject}s that routes read and change in place. The server
 * runs every route while holding this store's lock, so a route may use the live lists freely;
 * code outside a route (tests) reads through {@link #snapshot(String)}.
 *
 * <p>Field values are compared as strings ({@link #same}), so {@code 3} and {@code "3"} match.
 * Changes stay in memory: the data folder is never written, and {@link #reload()} throws them away.
 */
public class Store {

    private final Path dir;
    private final Map<String, List<JSONObject>> collections = new TreeMap<>();

    public Store(Path dir) {
        this.dir = dir.toAbsolutePath().normalize();
    }

    /** The data folder the records come from; the server also serves its files. */
    public Path dir() {
        return dir;
    }

    /** Drops every record and reads all {@code *.json} files of the data folder again. */
    public synchronized void reload() throws IOException {
        collections.clear();
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                collections.put(name.substring(0, name.length() - ".json".length()), read(file));
            }
        }
    }

    /** Reads one collection's file again (an absent file empties it); the others are kept. */
    public synchronized void reload(String collection) throws IOException {
        Path file = dir.resolve(collection + ".json");
        if (Files.isRegularFile(file)) {
            collections.put(collection, read(file));
        } else {
            collections.remove(collection);
        }
    }

    private static List<JSONObject> read(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        List<JSONObject> records = new ArrayList<>();
        if (text.isEmpty()) {
            return records;
        }
        Object parsed;
        try {
            parsed = JSON.parse(text, Feature.OrderedField);
        } catch (RuntimeException e) {
            throw new IOException("bad JSON in " + file + ": " + e.getMessage(), e);
        }
        if (parsed instanceof JSONArray) {
            for (Object item : (JSONArray) parsed) {
                if (!(item instanceof JSONObject)) {
                    throw new IOException(file + ": every element must be a JSON object");
                }
                records.add((JSONObject) item);
            }
        } else if (parsed instanceof JSONObject) {
            records.add((JSONObject) parsed);
        } else {
            throw new IOException(file + ": expected a JSON array of objects");
        }
        return records;
    }

    public synchronized Set<String> names() {
        return Collections.unmodifiableSet(new java.util.TreeSet<>(collections.keySet()));
    }

    /** The live list of a collection (created empty when absent). For use inside routes. */
    public synchronized List<JSONObject> list(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    /** Replaces a collection's records. */
    public synchronized void put(String collection, List<JSONObject> records) {
        collections.put(collection, new ArrayList<>(records));
    }

    /** The records that match, in store order. */
    public synchronized List<JSONObject> find(String collection, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject record : list(collection)) {
            if (filter.test(record)) {
                out.add(record);
            }
        }
        return out;
    }

    /** The records whose {@code field} equals {@code value} (compared as strings). */
    public synchronized List<JSONObject> where(String collection, String field, Object value) {
        return find(collection, r -> same(r.get(field), value));
    }

    /** The first record whose {@code field} equals {@code value}, or null. */
    public synchronized JSONObject first(String collection, String field, Object value) {
        for (JSONObject record : list(collection)) {
            if (same(record.get(field), value)) {
                return record;
            }
        }
        return null;
    }

    /** One more than the largest numeric {@code idField} in the collection (1 when none). */
    public synchronized long nextId(String collection, String idField) {
        long max = 0;
        for (JSONObject record : list(collection)) {
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(record.get(idField)).trim()));
            } catch (NumberFormatException ignore) {
                // ids that are not numbers do not count
            }
        }
        return max + 1;
    }

    /**
     * Appends a record. When it has no {@code idField} it gets {@link #nextId} as a string (the
     * app's parsers read ids as strings). Returns the record.
     */
    public synchronized JSONObject insert(String collection, String idField, JSONObject record) {
        if (idField != null && isBlank(record.get(idField))) {
            record.put(idField, String.valueOf(nextId(collection, idField)));
        }
        list(collection).add(record);
        return record;
    }

    /** Applies {@code change} to each matching record; returns how many matched. */
    public synchronized int update(String collection, Predicate<JSONObject> filter, Consumer<JSONObject> change) {
        int count = 0;
        for (JSONObject record : list(collection)) {
            if (filter.test(record)) {
                change.accept(record);
                count++;
            }
        }
        return count;
    }

    /** Removes the matching records; returns how many went. */
    public synchronized int remove(String collection, Predicate<JSONObject> filter) {
        List<JSONObject> records = list(collection);
        int before = records.size();
        records.removeIf(filter);
        return before - records.size();
    }

    /** A deep copy of a collection, safe to read outside a route (tests). */
    public synchronized JSONArray snapshot(String collection) {
        List<JSONObject> records = collections.get(collection);
        if (records == null) {
            return new JSONArray();
        }
        return (JSONArray) JSON.parse(BackendServer.toJson(records), Feature.OrderedField);
    }

    // ------------------------------------------------------------------ helpers for routes

    /** True when both are null, or their string forms are equal. */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    public static boolean isBlank(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    /** A field as a string, or {@code def} when absent or null. */
    public static String str(JSONObject record, String field, String def) {
        Object value = record == null ? null : record.get(field);
        return value == null ? def : String.valueOf(value);
    }

    /** A field as a long, or {@code def} when absent or not a number. */
    public static long num(JSONObject record, String field, long def) {
        try {
            return Long.parseLong(str(record, field, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Sorts (a copy) by a field read as a number, largest first when {@code descending}. */
    public static List<JSONObject> sortByNumber(List<JSONObject> records, String field, boolean descending) {
        List<JSONObject> out = new ArrayList<>(records);
        Comparator<JSONObject> order = Comparator.comparingLong(r -> num(r, field, 0));
        out.sort(descending ? order.reversed() : order);
        return out;
    }

    /**
     * One page of a list: {@code page} counts from 1 (values below 1 read as 1), {@code size}
     * below 1 means everything. A page past the end is empty.
     */
    public static <T> List<T> page(List<T> items, int page, int size) {
        if (size < 1) {
            return new ArrayList<>(items);
        }
        int from = (int) Math.min((long) (Math.max(page, 1) - 1) * size, items.size());
        int to = Math.min(from + size, items.size());
        return new ArrayList<>(items.subList(from, to));
    }

    /** A shallow copy of a record without the named fields (e.g. private ones). */
    public static JSONObject without(JSONObject record, String... fields) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(record);
        for (String field : fields) {
            copy.remove(field);
        }
        return copy;
    }
}
