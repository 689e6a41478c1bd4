// Part of the stand-in for the app's HTTP backend (see BackendServer): the payment order check.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

/**
 * PayHelper.fetchOrderStatus: {@code GET <pay host>/api/order/find/<orderNo>?deviceVersion=1} on
 * {@code pay.example} or, in test mode, {@code pay-test.example}. Collection {@code orders}
 * ({@code orderNo}, {@code status}: 0 initialized, 1 paid, 2 failed, 3 refunded, 4 partly
 * refunded, 5 timed out, 6 refunding). The answer is PayHelper's own shape, not the envelope:
 * {@code {"success":true,"code":"","data":{"orderNo":..,"status":n}}}, or success false with a
 * code when the order is unknown. Nothing here marks an order paid; only the data does.
 */
public final class PayRoutes {

    private PayRoutes() {
    }

    public static void register(BackendServer server) {
        server.route("pay.example/api/order/find/*", PayRoutes::findOrder);
        server.route("pay-test.example/api/order/find/*", PayRoutes::findOrder);
    }

    static Reply findOrder(Call call) {
        String orderNo = call.path().substring(call.path().lastIndexOf('/') + 1);
        JSONObject order = call.store().first("orders", "orderNo", orderNo);
        JSONObject body = new JSONObject(true);
        body.put("success", order != null);
        body.put("code", order != null ? "" : "order_not_found");
        if (order != null) {
            JSONObject data = new JSONObject(true);
            data.put("orderNo", orderNo);
            data.put("status", Store.num(order, "status", 0));
            body.put("data", data);
        }
        return Reply.json(body);
    }
}
