// Part of the stand-in for the app's HTTP backend (see BackendServer): the private chat's
// routes that no other part answers (chat register, block check and peer profiles are in
// MagicBaseStoreRoutes / MagicBaseRoutes).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Collection {@code user_reports}: reports on chat peers ({@code id}, {@code uid} of the reporter,
 * {@code report_userid}, {@code report_type}, {@code report_reason}, {@code addtime}).
 */
public final class ChatRoutes {

    private ChatRoutes() {
    }

    public static void register(BackendServer server) {
        // ApiRequests.reportUser (VChatFragment's report menu): POST report_userid, report_type,
        // report_reason with the reporter's Auth-Key; only success is read.
        server.route("vchat_report", ChatRoutes::report);
    }

    static Reply report(Call call) {
        JSONObject reporter = call.requireUser();
        String reported = call.requireParam("report_userid");
        if (Users.byId(call.store(), reported) == null) {
            return Reply.fail(Reply.NOT_FOUND, "user_not_found", "用户不存在");
        }
        JSONObject record = new JSONObject(true);
        record.put("uid", reporter.getString(Users.ID));
        record.put("report_userid", reported);
        record.put("report_type", call.paramOr("0", "report_type"));
        record.put("report_reason", call.paramOr("", "report_reason"));
        record.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        return Reply.ok(call.store().insert("user_reports", "id", record), "举报成功");
    }
}
