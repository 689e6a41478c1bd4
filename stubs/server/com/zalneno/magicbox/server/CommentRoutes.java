// Part of the stand-in for the app's HTTP backend (see BackendServer): the routes of the video and
// web-page comment screens (comment/CommentService, CommentMaskDialog), the comment emotions
// (utils/EmotionLoader) and the danmaku overlay's XML (danmakulib/VDanmakuView).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Comments, their replies, praises and reports, the emotion list and danmaku XML.
 *
 * <p>Collections:
 * <ul>
 * <li>{@code comments}: {@code commentid, postid, content_type} ("0" video, "1" web page),
 * {@code userid, content, addtime, count_approve, isrecommend} ("1" = shown among the hot
 * comments), {@code referid} (the comment answered, "0" for a top-level comment) and
 * {@code referfid} (its top-level comment, "0" for a top-level comment).</li>
 * <li>{@code comment_approves}: {@code uid, commentid}, one per praise.</li>
 * <li>{@code comment_reports}: {@code uid, commentid, report_type, report_reason, time}.</li>
 * <li>{@code comment_recommends}: what the first page recommends under a post: {@code for_postid}
 * plus the fields the app reads ({@code postid, title, description, cover, type, scheme,
 * extra_info{unit_price}}).</li>
 * <li>{@code emotions}: {@code txt, url, is_show}.</li>
 * <li>{@code danmaku} (written by magicbase_add_danmaku): {@code id, postid, play_time} (ms, as the
 * player reports it), {@code barrage_content, barrage_color} (a signed ARGB int),
 * {@code barrage_type} (1 scroll, 4 bottom, 5 top), {@code barrage_font_size, uid, addtime}.</li>
 * </ul>
 * A comment goes out with {@code user{uid,username,avatar}}, {@code isapprove} for the caller and,
 * for a reply, {@code replyuser}; a top-level one with up to {@link #SUB_PAGE} replies (oldest
 * first) under {@code subcomment}.
 */
public final class CommentRoutes {

    /** Top-level comments a page. */
    public static final int PAGE_SIZE = 10;
    /** Replies a page (under a comment in a list, and in comment_getOne). */
    public static final int SUB_PAGE = 3;

    private CommentRoutes() {
    }

    public static void register(BackendServer server) {
        server.route("comment_getList", CommentRoutes::list);
        server.route("comment_getOne", CommentRoutes::replies);
        server.route("comment_add", CommentRoutes::add);
        server.route("comment_approve", CommentRoutes::approve);
        server.route("comment_delete", CommentRoutes::delete);
        server.route("comment_admin_delete", CommentRoutes::adminDelete);
        server.route("comment_admin_disable_delete", CommentRoutes::adminDisable);
        server.route("comment_report", CommentRoutes::report);
        server.route("comment_emotion", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject emotion : call.store().list("emotions")) {
                JSONObject item = new JSONObject(true);
                item.put("txt", Store.str(emotion, "txt", ""));
                item.put("url", Store.str(emotion, "url", ""));
                item.put("is_show", Store.str(emotion, "is_show", "1"));
                out.add(item);
            }
            return Reply.ok(out);
        });
        server.route("danmaku/*", CommentRoutes::danmakuXml);
    }

    // ------------------------------------------------------------------ lists

    /**
     * CommentService.loadComments: POST postid, content_type, then either sort=new p=1 withHot=1
     * withRecommend=1 (first page) or lastid (the page after that comment). Newest first. data =
     * {total (all comments, replies included), first_total (top-level), page_size, page_number,
     * has_more, last_commentid, [hotComments], [recommend], comments}.
     */
    static Reply list(Call call) {
        String postId = call.requireParam("postid");
        String contentType = call.paramOr("0", "content_type");
        List<JSONObject> all = call.store().find("comments", c -> Store.same(c.get("postid"), postId)
                && Store.same(Store.str(c, "content_type", "0"), contentType));
        List<JSONObject> top = newestFirst(topLevel(all));
        List<JSONObject> rest = after(top, call.param("lastid"));
        List<JSONObject> page = Store.page(rest, 1, PAGE_SIZE);

        JSONObject data = new JSONObject(true);
        data.put("total", String.valueOf(all.size()));
        data.put("first_total", String.valueOf(top.size()));
        data.put("page_size", String.valueOf(PAGE_SIZE));
        data.put("page_number", String.valueOf(1 + (top.size() - rest.size()) / PAGE_SIZE));
        data.put("has_more", rest.size() > page.size() ? "1" : "0");
        data.put("last_commentid", page.isEmpty() ? "0" : Store.str(page.get(page.size() - 1), "commentid", "0"));
        if ("1".equals(call.param("withHot"))) {
            JSONArray hot = new JSONArray();
            for (JSONObject comment : top) {
                if ("1".equals(Store.str(comment, "isrecommend", "0"))) {
                    hot.add(withReplies(call, comment));
                }
            }
            data.put("hotComments", hot);
        }
        if ("1".equals(call.param("withRecommend"))) {
            JSONArray recommend = new JSONArray();
            for (JSONObject item : call.store().where("comment_recommends", "for_postid", postId)) {
                recommend.add(Store.without(item, "for_postid"));
            }
            data.put("recommend", recommend);
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : page) {
            comments.add(withReplies(call, comment));
        }
        data.put("comments", comments);
        return Reply.ok(data);
    }

    /** CommentService.loadSubComments: POST commentid, lastid ("0" = first). data = {subcomment}. */
    static Reply replies(Call call) {
        JSONObject root = requireComment(call, call.requireParam("commentid"));
        JSONArray out = new JSONArray();
        for (JSONObject reply : Store.page(after(repliesOf(call, root), call.param("lastid")), 1, SUB_PAGE)) {
            out.add(reply(call, reply));
        }
        JSONObject data = new JSONObject(true);
        data.put("subcomment", out);
        return Reply.ok(data);
    }

    // ------------------------------------------------------------------ writes

    /**
     * CommentService.sendComment: POST postid, commentid (the comment answered; blank or "0" for a
     * new comment), comment_type, content_type, content. Needs a user. data = the new comment, a
     * reply with its replyuser.
     */
    static Reply add(Call call) {
        JSONObject user = call.requireUser();
        if (Store.same(user.get("comment_disabled"), "1")) {
            return Reply.fail(Reply.BAD_REQUEST, "comment_disabled", "已被禁言");
        }
        String content = call.requireParam("content").trim();
        if (content.isEmpty()) {
            return Reply.fail(Reply.BAD_REQUEST, "empty_content", "评论内容为空");
        }
        String referId = call.paramOr("0", "commentid");
        JSONObject answered = "0".equals(referId) ? null : requireComment(call, referId);
        JSONObject record = new JSONObject(true);
        record.put("postid", answered == null ? call.requireParam("postid") : answered.getString("postid"));
        record.put("content_type", answered == null ? call.paramOr("0", "content_type")
                : Store.str(answered, "content_type", "0"));
        record.put("comment_type", call.paramOr("", "comment_type"));
        record.put("userid", user.getString(Users.ID));
        record.put("content", content);
        record.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        record.put("count_approve", "0");
        record.put("isrecommend", "0");
        record.put("referid", referId);
        record.put("referfid", answered == null ? "0" : rootId(answered));
        call.store().insert("comments", "commentid", record);
        JSONObject video = call.store().first("videos", "id", record.get("postid"));
        if (video != null && "0".equals(record.getString("content_type"))) {
            video.put("count_comment", String.valueOf(Store.num(video, "count_comment", 0) + 1));
        }
        return Reply.ok(answered == null ? topComment(call, record) : reply(call, record));
    }

    /** CommentService.setCommentApproved: POST commentid, is_approve 1|0. data = {count_approve, isapprove}. */
    static Reply approve(Call call) {
        JSONObject user = call.requireUser();
        JSONObject comment = requireComment(call, call.requireParam("commentid"));
        Object uid = user.get(Users.ID);
        boolean had = call.store().remove("comment_approves", r -> Store.same(r.get("uid"), uid)
                && Store.same(r.get("commentid"), comment.get("commentid"))) > 0;
        boolean approve = !"0".equals(call.paramOr("1", "is_approve"));
        if (approve) {
            JSONObject row = new JSONObject(true);
            row.put("uid", uid);
            row.put("commentid", comment.get("commentid"));
            call.store().insert("comment_approves", null, row);
        }
        if (had != approve) {
            comment.put("count_approve", String.valueOf(Math.max(0, Store.num(comment, "count_approve", 0) + (approve ? 1 : -1))));
        }
        JSONObject data = new JSONObject(true);
        data.put("count_approve", Store.str(comment, "count_approve", "0"));
        data.put("isapprove", approve ? "1" : "0");
        return Reply.ok(data);
    }

    /** CommentService.deleteComment: POST commentid; the caller's own comment, with its replies. */
    static Reply delete(Call call) {
        JSONObject user = call.requireUser();
        JSONObject comment = requireComment(call, call.requireParam("commentid"));
        if (!Store.same(comment.get("userid"), user.get(Users.ID)) && !isAdmin(user)) {
            return Reply.fail(Reply.BAD_REQUEST, "not_owner", "只能删除自己的评论");
        }
        return Reply.ok(removeWithReplies(call, comment));
    }

    /** CommentService.deleteReply (admin): POST id. */
    static Reply adminDelete(Call call) {
        requireAdmin(call);
        return Reply.ok(removeWithReplies(call, requireComment(call, call.requireParam("id"))));
    }

    /**
     * CommentService.setUserDisabled (admin): POST userid, disable. The user is marked
     * {@code comment_disabled} = "1" (comment_add then refuses it) and loses every comment.
     */
    static Reply adminDisable(Call call) {
        requireAdmin(call);
        JSONObject target = Users.byId(call.store(), call.requireParam("userid"));
        if (target == null) {
            return Reply.fail(Reply.NOT_FOUND, "user_not_found", "用户不存在");
        }
        target.put("comment_disabled", "1");
        int removed = 0;
        for (JSONObject comment : call.store().where("comments", "userid", target.get(Users.ID))) {
            removed += removeWithReplies(call, comment).getIntValue("removed");
        }
        JSONObject data = new JSONObject(true);
        data.put("removed", removed);
        return Reply.ok(data);
    }

    /** ApiRequests.reportComment / CommentService.reportComment: POST commentid, report_type, report_reason. */
    static Reply report(Call call) {
        JSONObject comment = requireComment(call, call.requireParam("commentid"));
        JSONObject row = new JSONObject(true);
        JSONObject user = call.user();
        row.put("uid", user == null ? "" : user.getString(Users.ID));
        row.put("commentid", comment.get("commentid"));
        row.put("report_type", call.paramOr("", "report_type"));
        row.put("report_reason", call.paramOr("", "report_reason"));
        row.put("time", System.currentTimeMillis() / 1000);
        return Reply.ok(call.store().insert("comment_reports", "id", row));
    }

    // ------------------------------------------------------------------ danmaku

    /**
     * VDanmakuView.loadDanmakuXml: GET /danmaku/{postid}.xml. The post's danmaku in the XML the
     * overlay's DanmakuParser reads: {@code <i><d p="seconds,type,size,rgb,addtime,0,uid,id">text</d></i>},
     * earliest first.
     */
    static Reply danmakuXml(Call call) {
        String name = call.path().substring(call.path().lastIndexOf('/') + 1);
        if (!name.endsWith(".xml")) {
            return Reply.httpError(404, "no danmaku file " + call.path());
        }
        String postId = name.substring(0, name.length() - ".xml".length());
        List<JSONObject> items = new ArrayList<>(call.store().where("danmaku", "postid", postId));
        items.sort(Comparator.comparingLong(d -> Store.num(d, "play_time", 0)));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<i>\n");
        for (JSONObject d : items) {
            long color = parseLong(Store.str(d, "barrage_color", ""), 0xFFFFFF) & 0xFFFFFFL;
            String size = Store.str(d, "barrage_font_size", "");
            xml.append("  <d p=\"").append(Store.num(d, "play_time", 0) / 1000.0).append(',')
                    .append(Store.str(d, "barrage_type", "").isEmpty() ? "1" : Store.str(d, "barrage_type", "1")).append(',')
                    .append(size.isEmpty() ? "25" : size).append(',')
                    .append(color).append(',')
                    .append(Store.str(d, "addtime", "0")).append(",0,")
                    .append(Store.str(d, "uid", "")).append(',')
                    .append(Store.str(d, "id", "")).append("\">")
                    .append(escape(Store.str(d, "barrage_content", ""))).append("</d>\n");
        }
        xml.append("</i>\n");
        return Reply.text(xml.toString(), "text/xml; charset=utf-8");
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject requireComment(Call call, String id) {
        JSONObject comment = call.store().first("comments", "commentid", id);
        if (comment == null) {
            throw new Reply.Stop(Reply.fail(Reply.NOT_FOUND, "comment_not_found", "评论不存在: " + id));
        }
        return comment;
    }

    private static boolean isAdmin(JSONObject user) {
        return Store.same(user.get("is_admin"), "1");
    }

    private static void requireAdmin(Call call) {
        if (!isAdmin(call.requireUser())) {
            throw new Reply.Stop(Reply.fail(Reply.BAD_REQUEST, "not_admin", "没有管理权限"));
        }
    }

    private static boolean isTopLevel(JSONObject comment) {
        String refer = Store.str(comment, "referfid", "0");
        return refer.isEmpty() || "0".equals(refer);
    }

    private static String rootId(JSONObject comment) {
        return isTopLevel(comment) ? comment.getString("commentid") : comment.getString("referfid");
    }

    static List<JSONObject> topLevel(List<JSONObject> comments) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (isTopLevel(comment)) {
                out.add(comment);
            }
        }
        return out;
    }

    static List<JSONObject> newestFirst(List<JSONObject> comments) {
        List<JSONObject> out = new ArrayList<>(comments);
        out.sort(Comparator.comparingLong((JSONObject c) -> Store.num(c, "addtime", 0))
                .thenComparingLong(c -> Store.num(c, "commentid", 0)).reversed());
        return out;
    }

    /** Replies to a top-level comment, oldest first. */
    private static List<JSONObject> repliesOf(Call call, JSONObject root) {
        List<JSONObject> out = new ArrayList<>(call.store().where("comments", "referfid", root.get("commentid")));
        out.sort(Comparator.comparingLong((JSONObject c) -> Store.num(c, "addtime", 0))
                .thenComparingLong(c -> Store.num(c, "commentid", 0)));
        return out;
    }

    /** The comments after the one whose commentid is lastId; blank or "0" = all, unknown = none. */
    private static List<JSONObject> after(List<JSONObject> comments, String lastId) {
        if (Store.isBlank(lastId) || "0".equals(lastId.trim())) {
            return comments;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (Store.same(comments.get(i).get("commentid"), lastId.trim())) {
                return comments.subList(i + 1, comments.size());
            }
        }
        return new ArrayList<>();
    }

    private static JSONObject author(Call call, Object uid) {
        JSONObject user = Users.byId(call.store(), uid == null ? null : String.valueOf(uid));
        JSONObject out = new JSONObject(true);
        out.put("uid", uid == null ? "" : String.valueOf(uid));
        out.put("username", Store.str(user, "username", ""));
        out.put("avatar", Store.str(user, "avatar", ""));
        return out;
    }

    /** A stored comment in the list shape, without its replies. */
    private static JSONObject base(Call call, JSONObject comment) {
        JSONObject out = Store.without(comment, "userid", "isrecommend", "comment_type");
        for (String field : new String[]{"referid", "referfid", "count_approve"}) {
            out.putIfAbsent(field, "0");
        }
        out.put("content_type", Store.str(comment, "content_type", "0"));
        JSONObject caller = call.user();
        boolean approved = caller != null && !call.store().find("comment_approves",
                r -> Store.same(r.get("uid"), caller.get(Users.ID))
                        && Store.same(r.get("commentid"), comment.get("commentid"))).isEmpty();
        out.put("isapprove", approved ? "1" : "0");
        out.put("user", author(call, comment.get("userid")));
        return out;
    }

    private static JSONObject topComment(Call call, JSONObject comment) {
        JSONObject out = base(call, comment);
        out.put("subcomment_page_size", String.valueOf(SUB_PAGE));
        out.put("subcomment_total", "0");
        return out;
    }

    static JSONObject withReplies(Call call, JSONObject comment) {
        JSONObject out = topComment(call, comment);
        List<JSONObject> replies = repliesOf(call, comment);
        JSONArray sub = new JSONArray();
        for (JSONObject reply : Store.page(replies, 1, SUB_PAGE)) {
            sub.add(reply(call, reply));
        }
        out.put("subcomment_total", String.valueOf(replies.size()));
        out.put("subcomment", sub);
        return out;
    }

    private static JSONObject reply(Call call, JSONObject reply) {
        JSONObject out = base(call, reply);
        JSONObject answered = call.store().first("comments", "commentid", reply.get("referid"));
        out.put("replyuser", author(call, answered == null ? null : answered.get("userid")));
        return out;
    }

    private static JSONObject removeWithReplies(Call call, JSONObject comment) {
        Object id = comment.get("commentid");
        boolean top = isTopLevel(comment);
        int removed = call.store().remove("comments", c -> c == comment || (top && Store.same(c.get("referfid"), id)));
        JSONObject video = call.store().first("videos", "id", comment.get("postid"));
        if (video != null && "0".equals(Store.str(comment, "content_type", "0"))) {
            video.put("count_comment", String.valueOf(Math.max(0, Store.num(video, "count_comment", 0) - removed)));
        }
        JSONObject data = new JSONObject(true);
        data.put("removed", removed);
        return data;
    }

    private static long parseLong(String text, long def) {
        try {
            return text.contains(".") ? (long) Double.parseDouble(text) : Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
