// Part of the stand-in for the app's HTTP backend (see BackendServer): the live library's routes
// (vmovierlive LiveApi), the coin order and the live status change.
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Routes of vmovierlive's {@code LiveApi} (settings keys {@code createLiveTask},
 * {@code getLiveTask}, {@code getServerToken}, {@code getAmount}, {@code consumeGift},
 * {@code getTopConsumerByLive}, {@code getTopConsumerByBroadcaster}, {@code gagUser}), PayUtils'
 * {@code payment_create} and {@code magicbase_live_change_status}, in the newer half's envelope.
 *
 * <p>Collections:
 * <ul>
 * <li>{@code live_rooms}: {@code liveid, title, cover, chatroomId, broadcaster_uid} (a
 * {@code users} uid), {@code is_open, is_close} ("1"/"0"), {@code push_link}, {@code rtmp},
 * {@code share_info{title, description, link, cover}}. A room is a task an admin made for its
 * broadcaster; the broadcaster's createLiveTask opens it.</li>
 * <li>{@code gifts}: {@code id, name, price} (coins), the gift numbers the app sends.</li>
 * <li>{@code balances}: {@code uid, amount} (coins; a user without a record has 0).</li>
 * <li>{@code consumes}: written by consumeGift: {@code uid, liveid, broadcaster_uid, giftid,
 * quantity, amount, time}.</li>
 * <li>{@code gags}: written by gagUser: {@code chatroomId, userid, by, time}.</li>
 * <li>{@code orders}: written by payment_create (see also {@link PayRoutes}): {@code orderNo, uid,
 * productId, payType, subject, channel, quantity, amount} (yuan), {@code status} 0 (nothing here
 * ever pays an order).</li>
 * </ul>
 * RoomInfoLoader reads envelope status -1 as "no such live task".
 */
public final class LiveRoutes {

    /** The envelope status RoomInfoLoader takes for a task that does not exist. */
    static final int TASK_NOT_FOUND = -1;
    /** The envelope status of a gift the caller's balance cannot pay. */
    static final int NOT_ENOUGH_COINS = 5;
    /** The envelope status of an action the caller may not take. */
    static final int FORBIDDEN = 6;

    private LiveRoutes() {
    }

    public static void register(BackendServer server) {
        // LiveBroadcastFragment: GET with the broadcaster's Auth-Key; AnchorLiveRoomBean.
        server.route("createLiveTask", LiveRoutes::createLiveTask);
        // WatchLiveFragment: GET liveid; WatchLiveRoomBean.
        server.route("getLiveTask", LiveRoutes::getLiveTask);
        // LiveChatKit: GET; data.token, which the Rong stand-in takes as the chat user id.
        server.route("getServerToken", LiveRoutes::serverToken);
        // BalanceManager: GET; data.amount as a digit string.
        server.route("getAmount", LiveRoutes::amount);
        // BalanceManager.requestConsume: POST liveid, giftid, quantity; data.amount.
        server.route("consumeGift", LiveRoutes::consumeGift);
        // ContributionDialog: POST liveid / userid; data[{user{uid,username,avatar},consume_amount}].
        server.route("getTopConsumerByLive", call -> topConsumers(call, "liveid", call.requireParam("liveid")));
        server.route("getTopConsumerByBroadcaster",
                call -> topConsumers(call, "broadcaster_uid", call.requireParam("userid")));
        // UserInfoDialog: POST userid, chatroomId; only success and msg are read.
        server.route("gagUser", LiveRoutes::gagUser);
        // PayUtils: POST productId, payType, subject, price, extra, channel, quantity (or orderNo);
        // data is the charge PayHelper reads (orderNo).
        server.route("payment_create", LiveRoutes::createPayment);
        // ApiUrls.LIVE_CHANGE_STATUS_URL: POST liveid with is_open and/or is_close.
        server.route("magicbase_live_change_status", LiveRoutes::changeStatus);
    }

    static Reply createLiveTask(Call call) {
        JSONObject user = call.requireUser();
        JSONObject room = null;
        for (JSONObject candidate : call.store().where("live_rooms", "broadcaster_uid", user.get(Users.ID))) {
            if (!Store.same(candidate.get("is_close"), "1")) {
                room = candidate;
                break;
            }
        }
        if (room == null) {
            return Reply.fail(TASK_NOT_FOUND, "task_not_found", "直播任务未创建");
        }
        room.put("is_open", "1");
        JSONObject data = roomData(call.store(), room);
        data.put("push_link", Store.str(room, "push_link", ""));
        return Reply.ok(data);
    }

    static Reply getLiveTask(Call call) {
        JSONObject room = call.store().first("live_rooms", "liveid", call.requireParam("liveid"));
        if (room == null) {
            return Reply.fail(TASK_NOT_FOUND, "task_not_found", "直播不存在");
        }
        JSONObject data = roomData(call.store(), room);
        JSONObject playLink = new JSONObject(true);
        playLink.put("rtmp", Store.str(room, "rtmp", ""));
        data.put("play_link", playLink);
        return Reply.ok(data);
    }

    /** The fields both room kinds carry, with the broadcaster's profile. */
    private static JSONObject roomData(Store store, JSONObject room) {
        JSONObject data = new JSONObject(true);
        for (String field : new String[]{"liveid", "title", "cover", "chatroomId"}) {
            data.put(field, Store.str(room, field, ""));
        }
        data.put("is_open", Store.str(room, "is_open", "0"));
        data.put("is_close", Store.str(room, "is_close", "0"));
        JSONObject broadcaster = Users.byId(store, Store.str(room, "broadcaster_uid", null));
        if (broadcaster != null) {
            data.put("broadcaster", userBrief(broadcaster));
        }
        Object share = room.get("share_info");
        if (share != null) {
            data.put("share_info", share);
        }
        return data;
    }

    private static JSONObject userBrief(JSONObject user) {
        JSONObject brief = new JSONObject(true);
        brief.put("uid", Store.str(user, Users.ID, ""));
        brief.put("username", Store.str(user, "username", ""));
        brief.put("avatar", Store.str(user, "avatar", ""));
        return brief;
    }

    static Reply serverToken(Call call) {
        JSONObject user = call.requireUser();
        JSONObject data = new JSONObject(true);
        data.put("token", Store.str(user, Users.ID, ""));
        return Reply.ok(data);
    }

    private static JSONObject balance(Store store, JSONObject user) {
        JSONObject balance = store.first("balances", "uid", user.get(Users.ID));
        if (balance == null) {
            balance = new JSONObject(true);
            balance.put("uid", Store.str(user, Users.ID, ""));
            balance.put("amount", 0);
            store.insert("balances", null, balance);
        }
        return balance;
    }

    private static Reply amountReply(JSONObject balance) {
        JSONObject data = new JSONObject(true);
        data.put("amount", String.valueOf(Store.num(balance, "amount", 0)));
        return Reply.ok(data);
    }

    static Reply amount(Call call) {
        return amountReply(balance(call.store(), call.requireUser()));
    }

    static Reply consumeGift(Call call) {
        JSONObject user = call.requireUser();
        JSONObject room = call.store().first("live_rooms", "liveid", call.requireParam("liveid"));
        if (room == null) {
            return Reply.fail(Reply.NOT_FOUND, "live_not_found", "直播不存在");
        }
        JSONObject gift = call.store().first("gifts", "id", call.requireParam("giftid"));
        if (gift == null) {
            return Reply.fail(Reply.NOT_FOUND, "gift_not_found", "没有这个礼物");
        }
        int quantity = call.intParam("quantity", 0);
        if (quantity < 1) {
            return Reply.fail(Reply.BAD_REQUEST, "bad_quantity", "数量不对");
        }
        JSONObject balance = balance(call.store(), user);
        long cost = Store.num(gift, "price", 0) * quantity;
        long amount = Store.num(balance, "amount", 0);
        if (cost > amount) {
            return Reply.fail(NOT_ENOUGH_COINS, "not_enough_coins", "余额不足");
        }
        balance.put("amount", amount - cost);
        JSONObject consume = new JSONObject(true);
        consume.put("uid", Store.str(user, Users.ID, ""));
        consume.put("liveid", Store.str(room, "liveid", ""));
        consume.put("broadcaster_uid", Store.str(room, "broadcaster_uid", ""));
        consume.put("giftid", Store.str(gift, "id", ""));
        consume.put("quantity", quantity);
        consume.put("amount", cost);
        consume.put("time", System.currentTimeMillis() / 1000);
        call.store().insert("consumes", null, consume);
        return amountReply(balance);
    }

    /** Coins spent per user over the consumes whose field equals value, most first. */
    static Reply topConsumers(Call call, String field, String value) {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (JSONObject consume : call.store().where("consumes", field, value)) {
            String uid = Store.str(consume, "uid", "");
            totals.put(uid, totals.getOrDefault(uid, 0L) + Store.num(consume, "amount", 0));
        }
        List<Map.Entry<String, Long>> ranking = new ArrayList<>(totals.entrySet());
        ranking.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Long> entry : ranking) {
            JSONObject user = Users.byId(call.store(), entry.getKey());
            if (user == null) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("user", userBrief(user));
            row.put("consume_amount", String.valueOf(entry.getValue()));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    static Reply gagUser(Call call) {
        JSONObject user = call.requireUser();
        String target = call.requireParam("userid");
        String chatroomId = call.requireParam("chatroomId");
        JSONObject room = call.store().first("live_rooms", "chatroomId", chatroomId);
        if (room == null) {
            return Reply.fail(Reply.NOT_FOUND, "live_not_found", "直播不存在");
        }
        if (!Store.same(user.get("is_admin"), "1") && !Store.same(room.get("broadcaster_uid"), user.get(Users.ID))) {
            return Reply.fail(FORBIDDEN, "not_allowed", "没有禁言权限");
        }
        if (Store.same(room.get("broadcaster_uid"), target)) {
            return Reply.fail(FORBIDDEN, "not_allowed", "不能禁言主播");
        }
        call.store().remove("gags", g -> Store.same(g.get("chatroomId"), chatroomId) && Store.same(g.get("userid"), target));
        JSONObject gag = new JSONObject(true);
        gag.put("chatroomId", chatroomId);
        gag.put("userid", target);
        gag.put("by", Store.str(user, Users.ID, ""));
        gag.put("time", System.currentTimeMillis() / 1000);
        call.store().insert("gags", null, gag);
        return Reply.ok(null, "禁言成功");
    }

    static Reply createPayment(Call call) {
        JSONObject user = call.requireUser();
        String orderNo = call.param("orderNo");
        JSONObject order;
        if (!Store.isBlank(orderNo)) {
            order = call.store().first("orders", "orderNo", orderNo);
            if (order == null || !Store.same(order.get("uid"), user.get(Users.ID))) {
                return Reply.fail(Reply.NOT_FOUND, "order_not_found", "订单不存在");
            }
        } else {
            int quantity = call.intParam("quantity", 0);
            long perYuan;
            try {
                perYuan = Long.parseLong(call.requireParam("price").trim());
            } catch (NumberFormatException e) {
                perYuan = 0;
            }
            if (quantity < 1 || perYuan < 1) {
                return Reply.fail(Reply.BAD_REQUEST, "bad_order", "订单参数不对");
            }
            order = new JSONObject(true);
            order.put("orderNo", UUID.randomUUID().toString().replace("-", ""));
            order.put("uid", Store.str(user, Users.ID, ""));
            for (String field : new String[]{"productId", "payType", "subject", "channel", "extra"}) {
                order.put(field, call.paramOr("", field));
            }
            order.put("quantity", quantity);
            order.put("amount", String.valueOf((double) quantity / perYuan));
            order.put("status", 0);
            call.store().insert("orders", null, order);
        }
        JSONObject charge = new JSONObject(true);
        for (String field : new String[]{"orderNo", "subject", "channel", "amount"}) {
            charge.put(field, Store.str(order, field, ""));
        }
        return Reply.ok(charge);
    }

    static Reply changeStatus(Call call) {
        JSONObject user = call.requireUser();
        JSONObject room = call.store().first("live_rooms", "liveid", call.requireParam("liveid"));
        if (room == null) {
            return Reply.fail(Reply.NOT_FOUND, "live_not_found", "直播不存在");
        }
        if (!Store.same(user.get("is_admin"), "1") && !Store.same(room.get("broadcaster_uid"), user.get(Users.ID))) {
            return Reply.fail(FORBIDDEN, "not_allowed", "没有权限");
        }
        for (String flag : new String[]{"is_open", "is_close"}) {
            String value = call.param(flag);
            if (value != null) {
                room.put(flag, "1".equals(value.trim()) ? "1" : "0");
            }
        }
        return Reply.ok(roomData(call.store(), room));
    }
}
