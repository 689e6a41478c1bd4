/*
 * Holds the parsed state of one comment or reply. CommentJsonParser fills it field by field from
 * the JSON keys declared below, and CommentStore reads it back to decide thread position and where
 * "more replies" goes. Root comments get parentId "-1" plus reply-count and page-size values.
 * Replies get the parent's comment id, a reply user and the needAt flag. The server reply total
 * and the local reply total start out equal through setServerSubCommentTotal and can drift apart
 * later. copyFrom moves every field from another instance and shares that instance's object
 * references.
 */
package com.dorrono.libs.magicbaselib.utils.comment;

import com.dorrono.libs.magicbaselib.utils.user.UserProfile;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 单条评论的描述
 */
public class CommentInfo {

    /**
     * JSON field names that CommentJsonParser looks up on each comment object; changing one
     * changes which server field is read.
     */
    public static final String KEY_COMMENT_ID = "commentid";
    public static final String KEY_POST_ID = "postid";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_COUNT_APPROVE = "count_approve";
    public static final String KEY_ADDTIME = "addtime";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_IS_APPROVE = "isapprove";
    public static final String KEY_SUBCOMMENT_TOTAL = "subcomment_total";
    public static final String KEY_SUBCOMMENT_PAGE_SIZE = "subcomment_page_size";

    /**
     * For replies, the parser compares the values under these two keys and sets needAt when they
     * differ. Both default to "0" when absent.
     */
    public static final String KEY_REFER_FID = "referfid";
    public static final String KEY_REFER_ID = "referid";

    private String commentId;
    private String postId;
    private String referId;
    private String referFid;
    private String content;
    private int countApprove;
    private String addtime;
    private String contentType;
    private boolean isApprove;
    /**
     * Reply count as the server reported it. CommentStore.isReplyValid compares it with
     * subcommentPageSize, and it never consults subcommentTotal.
     */
    private int serverSubCommentTotal;
    /**
     * Local reply count. It is reset to the server value whenever setServerSubCommentTotal runs,
     * and is changed on its own only through setSubcommentTotal.
     */
    private int subcommentTotal;
    private int subcommentPageSize; //与serverSubCommentTotal比较, 决定是否需要插入“更多回复”
    private UserProfile postUser;
    private UserProfile replyUser;
    private boolean isSubComment;
    private boolean isNeedAt; //仅在subcomment中使用此字段，对应原字段referid和referfid
    /**
     * "-1" marks a root comment (set by the parser). A reply holds its parent's commentId, which
     * CommentStore uses as the key into its sub-comment map.
     */
    private String parentId;
    /**
     * Starts as true for every new instance. copyFrom hands over the source's AtomicBoolean object
     * itself, so after a copy both comments flip together.
     */
    private volatile AtomicBoolean approveEnable = new AtomicBoolean(true);

    public CommentInfo () {}

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getReferFid() {
        return referFid;
    }

    public void setReferFid(String referFid) {
        this.referFid = referFid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getCommentId () {
        return this.commentId;
    }

    public String getPostId() {
        return this.postId;
    }

    public String getReferId() {
        return this.referId;
    }


    public String getContent() {
        return this.content;
    }

    public String getAddtime() {
        return this.addtime;
    }

    public UserProfile getPostUser() {
        return this.postUser;
    }

    public void setPostUser(UserProfile postUser) {
        this.postUser = postUser;
    }

    public UserProfile getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserProfile replyUser) {
        this.replyUser = replyUser;
    }

    public boolean isSubComment() {
        return isSubComment;
    }

    public void setSubComment(boolean subComment) {
        isSubComment = subComment;
    }

    public boolean isApprove() {
        return isApprove;
    }

    public void setApprove(boolean approve) {
        isApprove = approve;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getSubcommentPageSize() {
        return subcommentPageSize;
    }

    public void setSubcommentPageSize(int subcommentPageSize) {
        this.subcommentPageSize = subcommentPageSize;
    }

    public int getSubcommentTotal() {
        return subcommentTotal;
    }

    public void setSubcommentTotal(int subcommentTotal) {
        this.subcommentTotal = subcommentTotal;
    }

    public int getServerSubCommentTotal() {
        return serverSubCommentTotal;
    }

    /**
     * Writes both totals. In copyFrom this runs before setSubcommentTotal, so a source with server
     * 10 and local 12 ends up as 10 and 12, not 10 and 10.
     */
    public void setServerSubCommentTotal(int serverSubCommentTotal) {
        this.serverSubCommentTotal = serverSubCommentTotal;
        this.subcommentTotal = serverSubCommentTotal;
    }

    public int getCountApprove() {
        return countApprove;
    }

    public void setCountApprove(int countApprove) {
        this.countApprove = countApprove;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public AtomicBoolean getApproveEnable() {
        return approveEnable;
    }

    public void setApproveEnable(AtomicBoolean approveEnable) {
        this.approveEnable = approveEnable;
    }

    public boolean isNeedAt() {
        return isNeedAt;
    }

    /**
     * Shallow copy: the strings and ints are assigned, and postUser, replyUser and approveEnable
     * end up pointing at the same objects as in info. A null info throws NullPointerException on
     * the first getter call.
     */
    public void copyFrom(CommentInfo info) {
        setCommentId(info.getCommentId());
        setPostId(info.getPostId());
        setContent(info.getContent());
        setCountApprove(info.getCountApprove());
        setAddtime(info.getAddtime());
        setContentType(info.getContentType());
        setApprove(info.isApprove());
        // The order of this call and the next matters, because setServerSubCommentTotal overwrites
        // subcommentTotal.
        setServerSubCommentTotal(info.getServerSubCommentTotal());
        setSubcommentTotal(info.getSubcommentTotal());
        setSubcommentPageSize(info.getSubcommentPageSize());
        setPostUser(info.getPostUser());
        setReplyUser(info.getReplyUser());
        setSubComment(info.isSubComment());
        setNeedAt(info.isNeedAt());
        setParentId(info.getParentId());
        setApproveEnable(info.getApproveEnable());
        setReferId(info.getReferId());
        setReferFid(info.getReferFid());
    }

    public void setNeedAt(boolean needAt) {
        isNeedAt = needAt;
    }

    @Override
    public String toString() {
        // Prints every field. Some labels follow the JSON key spelling (commentid, postid,
        // isapprove, referid, referfid) rather than the field names.
        return "CommentInfo{" +
                "commentid='" + commentId + '\'' +
                ", postid='" + postId + '\'' +
                ", content='" + content + '\'' +
                ", countApprove=" + countApprove +
                ", addtime='" + addtime + '\'' +
                ", contentType='" + contentType + '\'' +
                ", isapprove=" + isApprove +
                ", serverSubCommentTotal=" + serverSubCommentTotal +
                ", subcommentTotal=" + subcommentTotal +
                ", subcommentPageSize=" + subcommentPageSize +
                ", postUser=" + postUser +
                ", replyUser=" + replyUser +
                ", isSubComment=" + isSubComment +
                ", isNeedAt=" + isNeedAt +
                ", parentId='" + parentId + '\'' +
                ", mApproveEnable=" + approveEnable +
                ", referid='" + referId + '\'' +
                ", referfid='" + referFid + '\'' +
                '}';
    }
}
