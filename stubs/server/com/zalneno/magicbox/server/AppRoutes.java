// Part of the stand-in for the app's HTTP backend (see BackendServer): the app's own routes that
// no library part answers (the self-update check).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection {@code app_versions}: the published versions ({@code version} like "1.2.0",
 * {@code url}, {@code size}, {@code description}, {@code force}).
 */
public final class AppRoutes {

    /** The app's version in its Magic-Agent header: "MagicBox 1.0(1) / Android ...". */
    private static final Pattern AGENT_VERSION = Pattern.compile("^\\S+ ([0-9][0-9.]*)\\(");

    private AppRoutes() {
    }

    public static void register(BackendServer server) {
        // UpdateManager.checkUpdate / fetchUpdate: POST, no parameters; the version comes in the
        // Magic-Agent header. data = {update: 1 and the newest version's fields, or update: 0}.
        server.route("update_version", AppRoutes::updateVersion);
    }

    static Reply updateVersion(Call call) {
        String installed = "";
        String agent = call.header("Magic-Agent");
        if (agent != null) {
            Matcher matcher = AGENT_VERSION.matcher(agent);
            if (matcher.find()) {
                installed = matcher.group(1);
            }
        }
        JSONObject newest = null;
        for (JSONObject version : call.store().list("app_versions")) {
            if (newest == null || compare(Store.str(version, "version", ""), Store.str(newest, "version", "")) > 0) {
                newest = version;
            }
        }
        JSONObject data = new JSONObject(true);
        if (newest == null || compare(Store.str(newest, "version", ""), installed) <= 0) {
            data.put("update", 0);
            return Reply.ok(data);
        }
        data.put("update", 1);
        data.put("version", Store.str(newest, "version", ""));
        data.put("url", Store.str(newest, "url", ""));
        data.put("size", Store.num(newest, "size", 0));
        data.put("description", Store.str(newest, "description", ""));
        data.put("force", Store.same(newest.get("force"), "1") ? 1 : 0);
        return Reply.ok(data);
    }

    /** Compares dotted versions number by number: "1.10" is newer than "1.9". */
    static int compare(String a, String b) {
        String[] left = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] right = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parse(left[i]) : 0;
            long r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
