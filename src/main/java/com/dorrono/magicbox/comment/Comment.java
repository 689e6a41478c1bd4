/*
 * Holds one comment as a mutable bean, with its replies kept as a list of child Comment objects
 * and an optional back link to the parent comment. Besides the content fields it carries view
 * state (highlighted, deleted, expanded, loading), so the same object can drive display. copyFrom
 * rebuilds a comment from another one: it copies user profiles field by field, while the reply
 * elements and the loading flag are shared. addSubComment and removeSubComment only edit the child
 * list, and the caller handles counts, parent links and totals.
 */
package com.dorrono.magicbox.comment;

import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Comment {

    /**
     * String keys whose text matches a field of the same meaning, such as commentid for commentId;
     * nothing in this class reads them.
     */
    public static final String KEY_COMMENT_ID = "commentid";
    public static final String KEY_REFER_FID = "referfid";
    public static final String KEY_REFER_ID = "referid";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_COUNT_APPROVE = "count_approve";
    public static final String KEY_ADD_TIME = "addtime";
    public static final String KEY_IS_APPROVE = "isapprove";
    public static final String KEY_USER = "user";

    public static final String KEY_POST_ID = "postid";
    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String KEY_SUBCOMMENT_PAGE_SIZE = "subcomment_page_size";
    public static final String KEY_SUBCOMMENT_TOTAL = "subcomment_total";
    public static final String KEY_SUBCOMMENT = "subcomment";
    public static final String KEY_REPLY_USER = "replyuser";

    private String commentId;
    private String referFid;
    private String referId;
    private String content;
    private int countApprove;
    private String addTime;
    private boolean isApprove;
    private UserProfile user;
    private UserProfile replyUser;
    private String postId;
    private String contentType;

    private int subCommentPageSize;
    private int subCommentTotal;
    /**
     * Reply total as first reported by the server, kept apart from subCommentTotal, which can be
     * changed freely; its setter accepts a value only while this is still 0.
     */
    private int serverSubCommentTotal;
    /**
     * Child comments; this stays null until a reply is added or a list is set, so readers must
     * handle null as well as empty.
     */
    private List<Comment> subComments;
    private boolean isDeleted;
    private boolean isHighlighted;
    private boolean isExpanded;
    /**
     * Starts true. The field holds a reference to an AtomicBoolean so callers can flip it
     * atomically; copyFrom hands the same instance to the copy.
     */
    private volatile AtomicBoolean loadingFlag = new AtomicBoolean(true);

    /**
     * Back link to the enclosing comment for a reply; copyFrom always clears it on the copy.
     */
    private Comment parent;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReferFid() {
        return referFid;
    }

    public void setReferFid(String referFid) {
        this.referFid = referFid;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCountApprove() {
        return countApprove;
    }

    public void setCountApprove(int countApprove) {
        this.countApprove = countApprove;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isApprove() {
        return isApprove;
    }

    public void setApprove(boolean approve) {
        isApprove = approve;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getSubCommentPageSize() {
        return subCommentPageSize;
    }

    public void setSubCommentPageSize(int subCommentPageSize) {
        this.subCommentPageSize = subCommentPageSize;
    }

    public int getServerSubCommentTotal() {
        return serverSubCommentTotal;
    }

    /**
     * Write-once guard: any call while the stored value is nonzero throws
     * IllegalArgumentException. Setting 0 leaves it writable, so set(0) then set(12) succeeds, but
     * set(12) then set(15) throws. copyFrom writes the field directly and is not bound by this
     * check.
     */
    public void setServerSubCommentTotal(int serverSubCommentTotal) {
        if (this.serverSubCommentTotal != 0) {
            throw new IllegalArgumentException("this serverSubCommentTotal should not changed");
        }
        this.serverSubCommentTotal = serverSubCommentTotal;
    }

    public int getSubCommentTotal() {
        return subCommentTotal;
    }

    public void setSubCommentTotal(int subCommentTotal) {
        this.subCommentTotal = subCommentTotal;
    }

    public List<Comment> getSubComments() {
        return subComments;
    }

    public void setSubComments(List<Comment> subComments) {
        this.subComments = subComments;
    }

    public UserProfile getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserProfile replyUser) {
        this.replyUser = replyUser;
    }

    public Comment getParent() {
        return parent;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Returns the live flag object, not its value, so a change made through it is seen by every
     * comment holding the same instance.
     */
    public AtomicBoolean getLoading() {
        return loadingFlag;
    }

    public void setLoading(AtomicBoolean loading) {
        this.loadingFlag = loading;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Overwrites every field from src. src.user must be non-null because its uid, name and avatar
     * are read without a check, while replyUser is copied the same way only when present. The
     * reply list is a new ArrayList holding the same child objects, so adding or removing replies
     * on one comment does not touch the other, but edits to a shared child show in both.
     */
    public void copyFrom(Comment src) {
        this.commentId = src.commentId;
        this.referFid = src.referFid;
        this.referId = src.referId;
        this.content = src.content;
        this.countApprove = src.countApprove;
        this.addTime = src.addTime;
        this.isApprove = src.isApprove;
        UserProfile newUser = new UserProfile();
        newUser.setUid(src.user.getUid());
        newUser.setName(src.user.getName());
        newUser.setAvatar(src.user.getAvatar());
        this.user = newUser;
        this.postId = src.postId;
        this.contentType = src.contentType;
        this.subCommentPageSize = src.subCommentPageSize;
        this.subCommentTotal = src.subCommentTotal;
        this.serverSubCommentTotal = src.serverSubCommentTotal;
        if (src.subComments != null) {
            List<Comment> dst = new ArrayList<>();
            dst.addAll(src.subComments);
            this.subComments = dst;
        } else {
            this.subComments = null;
        }

        UserProfile newReplyUser = null;
        if (src.replyUser != null) {
            newReplyUser = new UserProfile();
            newReplyUser.setUid(src.replyUser.getUid());
            newReplyUser.setName(src.replyUser.getName());
            newReplyUser.setAvatar(src.replyUser.getAvatar());
        }
        this.replyUser = newReplyUser;
        this.parent = null;
        this.isHighlighted = src.isHighlighted;
        this.isDeleted = src.isDeleted;
        // Shares the loading flag instead of copying it, so setting it on either comment affects
        // both until setLoading replaces one side's instance.
        this.loadingFlag = src.loadingFlag;
        this.isExpanded = src.isExpanded;

    }

    /**
     * Creates the list on first use; the added reply's parent and this comment's totals are not
     * updated here.
     */
    public void addSubComment(Comment subComment) {
        if (subComments == null) {
            subComments = new ArrayList<>();
        }
        subComments.add(subComment);
    }

    /**
     * Comment does not override equals, so removal matches by identity; a null list makes this a
     * no-op.
     */
    public void removeSubComment(Comment sub) {
        if(subComments != null){
            subComments.remove(sub);
        }
    }
}
