/*
 * Holds one comment thread's state: top comments, hot comments, an id map of parsed comments and a
 * map from root id to its reply list, plus the paging counters. CommentJsonParser fills these
 * collections through their getters, so the setters must supply mutable collections. Reply lists
 * are in the order the server sent them, and the thread queries treat the last entry as the end of
 * a thread. isReplyValid, isLastInThread, canLoadSubComments and isRootWithoutReplies all tell
 * roots from replies by the parent id "-1" and look replies up by their parent's id.
 */
package com.dorrono.libs.magicbaselib.utils.comment;

import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论集合, 该类用来管理评论数据
 */
public class CommentStore {
    public static final String TAG_COMMENT_DATA = "CommentData";
    public static final String KEY_PAGE_SIZE = "page_size";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_FIRST_TOTAL = "first_total";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_HOT_COMMENTS = "hotComments";
    public static final String KEY_USER = "user";
    public static final String KEY_REPLY_USER = "replyuser";
    public static final String KEY_SUBCOMMENT = "subcomment";
    public static final String KEY_HAS_MORE = "has_more";
    public static final String KEY_LAST_COMMENT_ID = "last_commentid";
    public static final String UNKNOWN_PARENT_ID = "-1000";
    //评论id->子评论集合,记录所有 评论级 数据
    private Map<String, List<CommentInfo>> subCommentsMap = new HashMap<>();
    //id->评论对象, 只记录所有 顶级评论
    private Map<String, CommentInfo> commentsById = new HashMap<>();
    //置顶的评论集合
    private List<CommentInfo> topComments = new ArrayList<>();
    //普通的评论集合
    private List<CommentInfo> hotComments = new ArrayList<>();
    private int totalCount;
    private int firstTotal;
    private int pageSize;
    private int commentCount;
    /**
     * Starts true, so before any page is parsed callers see more data as available.
     */
    private boolean hasMore = true;
    private String lastCommentId;

    public static CommentStore create() {
        return new CommentStore();
    }

    /**
     * 根据评论id获取子评论
     *
     * @param cid 评论id
     * @return 子评论
     */
    public List<CommentItem> getSubCommentItems(String cid) {
        // Always returns a fresh list, empty for an unknown id, with each reply wrapped as
        // ITEM_TYPE_4 in stored order.
        List<CommentItem> datas = new ArrayList<>();
        List<CommentInfo> commentInfos = subCommentsMap.get(cid);
        if (null == commentInfos || commentInfos.size() == 0) {
            return datas;
        }
        for (CommentInfo commentInfo : commentInfos) {
            CommentItem commentItem = new CommentItem();
            commentItem.setType(CommentItem.ITEM_TYPE_4);
            commentItem.setInfo(commentInfo);
            datas.add(commentItem);
        }
        return datas;
    }

    /**
     * 获取某条评论的子评论
     */
    public List<CommentInfo> getSubComments(String commentId) {
        // Unlike getSubCommentItems, this returns null when the id has no entry, and returns the
        // stored list itself.
        return subCommentsMap.get(commentId);
    }

    /**
     * 添加一条子评论
     */
    public void addSubComment(String parentId, CommentInfo comment) {
        // Builds a new list and swaps it in, so a list obtained earlier from getSubComments does
        // not see the new reply. The new reply goes last.
        List<CommentInfo> cur = new ArrayList<>();
        if (subCommentsMap.get(parentId) != null) {
            cur.addAll(subCommentsMap.get(parentId));
        }
        cur.add(comment);
        subCommentsMap.put(parentId, cur);
    }

    public void onTopCommentsLoaded(List<CommentInfo> parsedTopComments) {

    }

    /**
     * 删除某条子评论
     *
     * @param parentId 父评论id
     * @param comment  评论
     */
    public void removeSubComment(String parentId, CommentInfo comment) {
        // Edits the stored list in place. parentId must already have an entry, otherwise list is
        // null and remove throws NullPointerException.
        List<CommentInfo> list = subCommentsMap.get(parentId);
        list.remove(comment);
        subCommentsMap.put(parentId, list);
    }

    /**
     * 该评论是否为需要在其后插入"更多回复"的最后一条二级评论
     */
    public boolean isReplyValid(CommentInfo commentInfo) {
        // Trace: a reply whose parent has server total 15 and page size 10, not in topComments,
        // with stored replies [a, b, c], returns true only for c. A root comment passes the early
        // checks but never reaches a true return.
        String curCommentId = commentInfo.getCommentId();
        if (TextUtils.isEmpty(curCommentId)) {
            MagicLog.warn(TAG_COMMENT_DATA, "commentId is null");
            return false;
        }
        String pid = commentInfo.getParentId();
        if (TextUtils.isEmpty(pid)) {
            MagicLog.warn(TAG_COMMENT_DATA, "commentInfo.getParentId() is null");
            return false;
        }
        List<CommentInfo> subCList = new ArrayList<>();
        CommentInfo parentInfo = null;
        if (pid.equals("-1")) { // 顶级评论
            parentInfo = commentInfo;
        } else {
            // A reply whose parent is not in commentsById cannot be placed and yields false.
            parentInfo = commentsById.get(pid);
            if (parentInfo == null) {
                return false;
            }
        }
        String parentId = parentInfo.getCommentId();
        if (TextUtils.isEmpty(parentId)) {
            return false;
        }

        if (subCommentsMap.containsKey(parentId)) {
            // If the parent has no entry, subCList stays the empty list from above, which later
            // makes a reply return false.
            subCList = subCommentsMap.get(parentId);
            if (subCList == null) {
                return false;
            }
        }

        int subSize = parentInfo.getSubcommentPageSize();
        int subTotal = parentInfo.getServerSubCommentTotal();
        // 子评论总数超过分页大小时才有更多回复
        if (subTotal == 0 || subSize == 0 || subTotal <= subSize) {
            return false;
        }

        // 置顶评论及其二级评论不插入"更多回复"
        if (topComments.contains(commentInfo) || topComments.contains(parentInfo)) {
            return false;
        }

        // 是否为父评论下的最后一条二级评论
        if (!pid.equals("-1")) {
            boolean isLastSubItem = false;
            if (subCList.isEmpty()) {
                return false;
            }
            CommentInfo lastSubComment = subCList.get(subCList.size() - 1);
            if (lastSubComment == null) {
                return false;
            }
            String lastSubCommentId = lastSubComment.getCommentId();
            if (!TextUtils.isEmpty(lastSubCommentId)) {
                isLastSubItem = curCommentId.equals(lastSubCommentId);
                if (isLastSubItem) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * A root counts as last only when it has no stored replies. A reply counts as last when its id
     * equals the id of the final entry in its parent's list. getParentId() must be non-null,
     * otherwise this throws NullPointerException.
     */
    public boolean isLastInThread(CommentInfo info) {
        if (info.getParentId().equals("-1")) {
            List<CommentInfo> subList = subCommentsMap.get(info.getCommentId());
            if (subList == null || subList.size() == 0) {
                return true;
            }
        } else {
            List<CommentInfo> subList = subCommentsMap.get(info.getParentId());
            if (subList == null || subList.size() == 0) {
                return false;
            }
            if (info.getCommentId().equals(subList.get(subList.size() - 1).getCommentId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该评论是否可以加载更多子评论
     *
     * @param info 评论
     * @return 是否可以加载更多子评论
     */
    public boolean canLoadSubComments(CommentInfo info) {
        // Replies always report true. A root reports true only while no replies are stored under
        // its id.
        boolean isUnExpanded = true;
        if (info.getParentId().equals("-1")) {
            List<CommentInfo> subList = subCommentsMap.get(info.getCommentId());
            isUnExpanded = (subList == null || subList.size() == 0);
        }
        return isUnExpanded;
    }

    /**
     * Same test as canLoadSubComments for roots, but replies report false here instead of true.
     */
    public boolean isRootWithoutReplies(CommentInfo info) {
        if (info.getParentId().equals("-1")) {
            List<CommentInfo> subList = subCommentsMap.get(info.getCommentId());
            if (subList == null || subList.size() == 0) {
                return true;
            }
        }
        return false;
    }

    public void onHotCommentsLoaded(List<CommentInfo> parsedTopComments) {

    }

    public void onCommentAdded(CommentInfo commentInfo) {
    }

    public void onSubCommentsLoaded(List<CommentInfo> parsedItems) {
    }

    public boolean hasComment(String commentId) {
        // True for any id the parser put in the map, which includes entries from both the comments
        // array and the hotComments array.
        return commentsById.containsKey(commentId);
    }

    /**
     * 将一级评论集合转换为items
     *
     * @param comments 一级评论集合
     * @return items
     */
    public List<CommentItem> toItems(List<CommentInfo> comments) {
        // Wraps each comment as ITEM_TYPE_4 in the given order. A null list throws
        // NullPointerException.
        List<CommentItem> datas = new ArrayList<>();
        for (CommentInfo info : comments) {
            CommentItem commentItem = new CommentItem();
            commentItem.setType(CommentItem.ITEM_TYPE_4);
            commentItem.setInfo(info);
            datas.add(commentItem);
        }
        return datas;
    }

    public CommentItem toItem(CommentInfo info) {
        CommentItem commentItem = new CommentItem();
        commentItem.setType(CommentItem.ITEM_TYPE_4);
        commentItem.setInfo(info);
        return commentItem;
    }

    public List<CommentInfo> getTopComments() {
        return topComments;
    }

    /**
     * Replaces the list reference. The parser later calls add on it, so an unmodifiable list would
     * make parsing throw.
     */
    public void setTopComments(List<CommentInfo> topComments) {
        this.topComments = topComments;
    }

    public Map<String, List<CommentInfo>> getSubCommentsMap() {
        return subCommentsMap;
    }

    public void setSubCommentsMap(Map<String, List<CommentInfo>> subCommentsMap) {
        this.subCommentsMap = subCommentsMap;
    }

    public List<CommentInfo> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<CommentInfo> hotComments) {
        this.hotComments = hotComments;
    }

    public Map<String, CommentInfo> getCommentsById() {
        return commentsById;
    }

    public void setCommentsById(Map<String, CommentInfo> commentsById) {
        this.commentsById = commentsById;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getFirstTotal() {
        return firstTotal;
    }

    public void setFirstTotal(int firstTotal) {
        this.firstTotal = firstTotal;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getLastCommentId() {
        return lastCommentId;
    }

    public void setLastCommentId(String lastCommentId) {
        this.lastCommentId = lastCommentId;
    }

    /**
     * Counts only the topComments list plus each one's stored replies; hot comments are not
     * included. Two top comments, one with 3 stored replies, give 2 + 3 = 5.
     */
    public int countAllComments() {
        int count = 0;
        for (CommentInfo comment : topComments) {
            List<CommentInfo> subList = subCommentsMap.get(comment.getCommentId());
            if (subList != null) {
                count += subList.size();
            }
            count += 1;
        }
        return count;
    }

}
