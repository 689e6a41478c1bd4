// Part of the stand-in for the app's HTTP backend (see BackendServer): the older half's comment,
// notice and like routes under magicapi.example/magicapi (CommentConstant, LZX_Constant),
// answered in the shapes its parsers read (ActivityVideoDetail.JsonToComment,
// JsonToObject.JsonToReplyComment, CommentJsonToObject.JsonToApprove,
// ActivityVideoDetail.checkLikeTask, UC_MsgActivity.jsonToMsgList, JsonToObject.JsonToUserLike).
// Same store collections as CommentRoutes ({@code comments}, {@code comment_approves}),
// HomeRoutes ({@code notices_read}, {@code sources}) and MagicBaseStoreRoutes ({@code favorites}).
package com.zalneno.magicbox.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** The older half reads {@code status} 0 as success and -1 as failure, with {@code msg}. */
public final class OlderHalfCommentRoutes {

    private static final String BASE = "magicapi.example/magicapi/";
    /** Top-level comments a page (param p, from 1). */
    public static final int PAGE_SIZE = 10;

    private OlderHalfCommentRoutes() {
    }

    public static void register(BackendServer server) {
        // HttpCenter.getComment / getCommentForH5: postid, p, [withHot=1|2], [content_type].
        server.route(BASE + "comment/getList", OlderHalfCommentRoutes::list);
        // HttpCenter.postComment: postid, content, comment_type, [commentid], content_type.
        server.route(BASE + "comment/add", OlderHalfCommentRoutes::add);
        // CommentItem / HttpCenter.getApprove: data = [{commentid, is_approve, addtime, content_type}].
        server.route(BASE + "comment/approve", OlderHalfCommentRoutes::approve);
        // HttpCenter.getMovieCheckLike: postid; is_like "1"|"0" for the caller (user or device).
        server.route(BASE + "user/checkCollect", OlderHalfCommentRoutes::checkCollect);
        // MagicHttpCenter.getUserCommentInfo (uid, p): JsonUtils.parseUserComment, the profile's
        // comment tab (user.CommentListFragment).
        server.route(BASE + "user/getComment", OlderHalfCommentRoutes::userComments);
        // HttpCenter.postQQConnect (access_token, openid) / postWeiboConnect (access_token, wb_uid),
        // each with identity (the device): JsonToObject.JsonToUserHead reads status, msg, auth_key,
        // is_cate_selected, profile.
        server.route(BASE + "user/connectQQ", call -> connect(call, "qq", "openid"));
        server.route(BASE + "user/connectWeibo", call -> connect(call, "weibo", "wb_uid"));
        // HttpCenter.getUserNotice (p): UC_MsgActivity's replies to and praises of the caller's
        // comments; listing marks them read.
        server.route(BASE + "user/getNotice", OlderHalfCommentRoutes::notices);
        // HttpCenter.getUserUnreadotice: num = the unread notices.
        server.route(BASE + "user/unreadNoticeNum", OlderHalfCommentRoutes::unreadCount);
        // HttpCenter.mypostCollectUser / postAllCollectUser: data = [{pid, is_like, like_time}];
        // JsonTopostLike reads status 0. The same change as the newer half's favorite_set.
        server.route(BASE + "user/collect", MagicBaseStoreRoutes::favoriteSet);
        // HttpCenter.getLikeList (uid, p): JsonToUserLike and FavoriteListFragment.getTotalCount.
        server.route(BASE + "user/getCollect", OlderHalfCommentRoutes::likes);
        // HttpCenter.postGetCommentCount (postid): data = {postid: comments on it}.
        server.route(BASE + "comment/count", OlderHalfCommentRoutes::count);
    }

    private static Reply failed(String msg) {
        JSONObject body = new JSONObject(true);
        body.put("status", -1);
        body.put("msg", msg);
        return Reply.json(body);
    }

    private static Reply done(Object data) {
        JSONObject body = new JSONObject(true);
        body.put("status", 0);
        body.put("msg", "");
        if (data != null) {
            body.put("data", data);
        }
        return Reply.json(body);
    }

    /** data = {totalCount (top-level), comments (page p, newest first), [hotComments]}. */
    static Reply list(Call call) {
        String postId = call.requireParam("postid");
        String contentType = call.paramOr("0", "content_type");
        int page = (int) Math.max(1, parseLong(call.paramOr("1", "p")));
        List<JSONObject> all = call.store().find("comments", c -> Store.same(c.get("postid"), postId)
                && Store.same(Store.str(c, "content_type", "0"), contentType));
        List<JSONObject> top = CommentRoutes.newestFirst(CommentRoutes.topLevel(all));
        JSONObject data = new JSONObject(true);
        data.put("totalCount", String.valueOf(top.size()));
        if (!Store.isBlank(call.param("withHot"))) {
            JSONArray hot = new JSONArray();
            for (JSONObject comment : top) {
                if ("1".equals(Store.str(comment, "isrecommend", "0"))) {
                    hot.add(CommentRoutes.withReplies(call, comment));
                }
            }
            data.put("hotComments", hot);
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : Store.page(top, page, PAGE_SIZE)) {
            comments.add(CommentRoutes.withReplies(call, comment));
        }
        data.put("comments", comments);
        return done(data);
    }

    /** data = the new comment (with {@code user}, and {@code replyuser} for a reply). */
    static Reply add(Call call) {
        if (call.user() == null) {
            return failed("请先登录");
        }
        if (call.paramOr("", "content").trim().isEmpty()) {
            return failed("评论内容为空");
        }
        if (Store.same(call.user().get("comment_disabled"), "1")) {
            return failed("已被禁言");
        }
        return CommentRoutes.add(call);
    }

    static Reply approve(Call call) {
        if (call.user() == null) {
            return failed("请先登录");
        }
        JSONArray items = JSONArray.parseArray(call.requireParam("data"));
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject comment = call.store().first("comments", "commentid", item.getString("commentid"));
            if (comment == null) {
                return failed("评论不存在");
            }
            Object uid = call.user().get(Users.ID);
            boolean had = call.store().remove("comment_approves", r -> Store.same(r.get("uid"), uid)
                    && Store.same(r.get("commentid"), comment.get("commentid"))) > 0;
            boolean approve = !"0".equals(Store.str(item, "is_approve", "1"));
            if (approve) {
                JSONObject row = new JSONObject(true);
                row.put("uid", uid);
                row.put("commentid", comment.get("commentid"));
                call.store().insert("comment_approves", null, row);
            }
            if (had != approve) {
                comment.put("count_approve", String.valueOf(Math.max(0,
                        Store.num(comment, "count_approve", 0) + (approve ? 1 : -1))));
            }
        }
        return done(null);
    }

    static Reply checkCollect(Call call) {
        String postId = call.requireParam("postid");
        boolean liked = !call.store().find("favorites", MagicBaseStoreRoutes.owner(call)
                .and(r -> Store.same(r.get("postid"), postId))).isEmpty();
        JSONObject body = new JSONObject(true);
        body.put("status", "0");
        body.put("is_like", liked ? "1" : "0");
        return Reply.json(body);
    }

    /**
     * data = {ftotalCount, comments: page p, newest first, each with {@code user{username}},
     * {@code isapprove} for the caller and {@code post} (the video in OlderHalfRoutes.post's fields;
     * comments on videos no longer stored are left out)}.
     */
    static Reply userComments(Call call) {
        String uid = call.requireParam("uid");
        int page = (int) Math.max(1, parseLong(call.paramOr("1", "p")));
        List<JSONObject> mine = new java.util.ArrayList<>();
        for (JSONObject comment : CommentRoutes.newestFirst(call.store().where("comments", "userid", uid))) {
            if (!"0".equals(Store.str(comment, "content_type", "0"))
                    || call.store().first("videos", "id", comment.get("postid")) != null) {
                mine.add(comment);
            }
        }
        JSONObject caller = call.user();
        JSONObject author = Users.byId(call.store(), uid);
        JSONArray comments = new JSONArray();
        for (JSONObject comment : Store.page(mine, page, PAGE_SIZE)) {
            JSONObject out = new JSONObject(true);
            out.put("commentid", Store.str(comment, "commentid", ""));
            out.put("content", Store.str(comment, "content", ""));
            out.put("addtime", Store.str(comment, "addtime", "0"));
            out.put("count_approve", Store.str(comment, "count_approve", "0"));
            boolean approved = caller != null && !call.store().find("comment_approves",
                    r -> Store.same(r.get("uid"), caller.get(Users.ID))
                            && Store.same(r.get("commentid"), comment.get("commentid"))).isEmpty();
            out.put("isapprove", approved ? "1" : "0");
            String contentType = Store.str(comment, "content_type", "0");
            out.put("content_type", contentType);
            JSONObject user = new JSONObject(true);
            user.put("uid", uid);
            user.put("username", Store.str(author, "username", ""));
            user.put("avatar", Store.str(author, "avatar", ""));
            out.put("user", user);
            JSONObject video = call.store().first("videos", "id", comment.get("postid"));
            JSONObject post;
            if (video != null) {
                post = OlderHalfRoutes.post(video);
            } else {
                post = new JSONObject(true);
                post.put("id", Store.str(comment, "postid", ""));
            }
            out.put("post", post);
            comments.add(out);
        }
        JSONObject data = new JSONObject(true);
        data.put("ftotalCount", String.valueOf(mine.size()));
        data.put("comments", comments);
        return done(data);
    }

    /**
     * Finds or creates the platform's user and signs it in. Status 0 when the device (identity) has
     * no watch records, 1 when only it has some (merged without asking), 2 when the account has
     * some too (msg asks whether to merge).
     */
    static Reply connect(Call call, String platform, String idParam) {
        String openId = call.param(idParam);
        if (Store.isBlank(openId)) {
            return failed("缺少参数 " + idParam);
        }
        JSONObject user = Users.findOrCreate(call.store(), platform, "openid", openId);
        if (Store.same(user.get("banned"), "1")) {
            return failed("该账号已被禁用");
        }
        if (!Store.isBlank(call.param("access_token"))) {
            user.put("access_token", call.param("access_token"));
        }
        user.put("last_login", System.currentTimeMillis() / 1000);
        int device = call.store().find("stats", MagicBaseStoreRoutes.ownedBy(null, call.param("identity"))
                .and(OlderHalfRoutes::watched)).size();
        boolean account = !call.store().find("stats", MagicBaseStoreRoutes.ownedBy(user, null)
                .and(OlderHalfRoutes::watched)).isEmpty();
        int status = device == 0 ? 0 : account ? 2 : 1;
        JSONObject body = new JSONObject(true);
        body.put("status", status);
        body.put("msg", status == 2 ? "这台设备上有 " + device + " 条观看记录，要合并到你的账号吗？" : "登录成功");
        body.put("auth_key", Users.issueAuthKey(user));
        body.put("is_cate_selected", Store.isBlank(user.get("cate_preference")) ? "0" : "1");
        body.put("profile", Users.profile(user));
        return Reply.json(body);
    }

    /**
     * data = page p of the notices, newest first: type "1" (a reply, on a video) or "3" (on a web
     * page) with comment (the reply, with its user) and reply_comment (the caller's comment); type
     * "2" or "4" (a praise) with approve_comment and from_user; each with addtime, isread and
     * post {image, postid, title} (types 1, 2) or activity_detail_data {image, id, title, link}.
     */
    static Reply notices(Call call) {
        JSONObject caller = call.user();
        if (caller == null) {
            return failed("请先登录");
        }
        JSONArray data = new JSONArray();
        for (JSONObject notice : Store.page(notices(call, caller), (int) parseLong(call.paramOr("1", "p")), PAGE_SIZE)) {
            if ("0".equals(notice.get("isread"))) {
                JSONObject read = new JSONObject(true);
                read.put("uid", caller.get(Users.ID));
                read.put("kind", notice.get("_kind"));
                read.put("key", notice.get("_key"));
                call.store().insert("notices_read", null, read);
            }
            data.add(Store.without(notice, "_kind", "_key"));
        }
        return done(data);
    }

    static Reply unreadCount(Call call) {
        JSONObject caller = call.user();
        if (caller == null) {
            return failed("请先登录");
        }
        int unread = 0;
        for (JSONObject notice : notices(call, caller)) {
            unread += "0".equals(notice.get("isread")) ? 1 : 0;
        }
        JSONObject body = new JSONObject(true);
        body.put("status", 0);
        body.put("msg", "");
        body.put("num", String.valueOf(unread));
        return Reply.json(body);
    }

    /** Replies to and praises of the caller's comments by others, newest first. */
    private static List<JSONObject> notices(Call call, JSONObject caller) {
        Object uid = caller.get(Users.ID);
        List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject reply : call.store().list("comments")) {
            JSONObject mine = call.store().first("comments", "commentid", reply.get("referid"));
            if (mine != null && Store.same(mine.get("userid"), uid) && !Store.same(reply.get("userid"), uid)) {
                JSONObject notice = notice(call, caller, "reply", Store.str(reply, "commentid", ""), mine,
                        Store.str(reply, "addtime", "0"), "1");
                notice.put("comment", brief(call, reply));
                notice.put("reply_comment", brief(call, mine));
                out.add(notice);
            }
        }
        for (JSONObject approve : call.store().list("comment_approves")) {
            JSONObject mine = call.store().first("comments", "commentid", approve.get("commentid"));
            if (mine != null && Store.same(mine.get("userid"), uid) && !Store.same(approve.get("uid"), uid)) {
                JSONObject notice = notice(call, caller, "praise", Store.str(approve, "uid", "") + ":"
                        + Store.str(mine, "commentid", ""), mine,
                        Store.str(approve, "addtime", Store.str(mine, "addtime", "0")), "2");
                notice.put("approve_comment", brief(call, mine));
                JSONObject from = Users.byId(call.store(), Store.str(approve, "uid", ""));
                JSONObject fromUser = new JSONObject(true);
                for (String field : new String[]{"uid", "username", "avatar"}) {
                    fromUser.put(field, Store.str(from, field, ""));
                }
                notice.put("from_user", fromUser);
                out.add(notice);
            }
        }
        return Store.sortByNumber(out, "addtime", true);
    }

    /** A notice's common fields; a comment on a web page counts two types on (3, 4). */
    private static JSONObject notice(Call call, JSONObject caller, String kind, String key, JSONObject about,
                                     String addtime, String type) {
        JSONObject notice = new JSONObject(true);
        notice.put("_kind", kind);
        notice.put("_key", key);
        boolean page = "1".equals(Store.str(about, "content_type", "0"));
        notice.put("type", page ? String.valueOf(Integer.parseInt(type) + 2) : type);
        notice.put("addtime", addtime);
        boolean read = !call.store().find("notices_read", r -> Store.same(r.get("uid"), caller.get(Users.ID))
                && Store.same(r.get("kind"), kind) && Store.same(r.get("key"), key)).isEmpty();
        notice.put("isread", read ? "1" : "0");
        if (page) {
            JSONObject source = call.store().first("sources", "id", about.get("postid"));
            JSONObject detail = new JSONObject(true);
            detail.put("image", Store.str(source, "pimg", ""));
            detail.put("id", Store.str(about, "postid", ""));
            detail.put("title", Store.str(source, "pname", ""));
            detail.put("link", Store.str(source, "link", ""));
            notice.put("activity_detail_data", detail);
        } else {
            JSONObject video = call.store().first("videos", "id", about.get("postid"));
            JSONObject post = new JSONObject(true);
            post.put("image", Store.str(video, "cover", ""));
            post.put("postid", Store.str(about, "postid", ""));
            post.put("title", Store.str(video, "title", ""));
            notice.put("post", post);
        }
        return notice;
    }

    /** {commentid, content, addtime, user{uid, username, avatar}}. */
    private static JSONObject brief(Call call, JSONObject comment) {
        JSONObject out = new JSONObject(true);
        out.put("commentid", Store.str(comment, "commentid", ""));
        out.put("content", Store.str(comment, "content", ""));
        out.put("addtime", Store.str(comment, "addtime", "0"));
        JSONObject author = Users.byId(call.store(), Store.str(comment, "userid", ""));
        JSONObject user = new JSONObject(true);
        for (String field : new String[]{"uid", "username", "avatar"}) {
            user.put(field, Store.str(author, field, ""));
        }
        out.put("user", user);
        return out;
    }

    /**
     * The likes of user uid (blank: the caller's), newest first: count_collect (all of them),
     * data = page p as posts (OlderHalfRoutes.post; likes of videos no longer stored left out).
     */
    static Reply likes(Call call) {
        String uid = call.param("uid");
        java.util.function.Predicate<JSONObject> whose = Store.isBlank(uid) ? MagicBaseStoreRoutes.owner(call)
                : r -> Store.same(r.get("uid"), uid);
        List<JSONObject> posts = new java.util.ArrayList<>();
        for (JSONObject like : Store.sortByNumber(call.store().find("favorites", whose), "like_time", true)) {
            JSONObject video = call.store().first("videos", "id", like.get("postid"));
            if (video != null) {
                posts.add(OlderHalfRoutes.post(video));
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("status", "0");
        body.put("msg", "");
        body.put("count_collect", String.valueOf(posts.size()));
        body.put("data", new JSONArray(new java.util.ArrayList<Object>(
                Store.page(posts, (int) parseLong(call.paramOr("1", "p")), PAGE_SIZE))));
        return Reply.json(body);
    }

    /** data = {id: count} for each id of postid (a comma list): the comments on that video. */
    static Reply count(Call call) {
        JSONObject data = new JSONObject(true);
        for (String id : call.requireParam("postid").split(",")) {
            data.put(id.trim(), String.valueOf(call.store().find("comments", c -> Store.same(c.get("postid"), id.trim())
                    && "0".equals(Store.str(c, "content_type", "0"))).size()));
        }
        return done(data);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
