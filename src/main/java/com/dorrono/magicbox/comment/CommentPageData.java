/*
 * Holds one page of comment data: recommendations, hot comments, the comment list, totals, paging
 * values, whether more pages exist and the last comment's id. The KEY_ constants name these values
 * as text keys; nothing in this class reads them. Numbers default to 0, hasMore to false and the
 * lists and id to null until set.
 */
package com.dorrono.magicbox.comment;

import com.dorrono.magicbox.databean.RecommendationInfo;

import java.util.List;

public class CommentPageData {

    public static final String KEY_RECOMMEND        = "recommend";
    public static final String KEY_HOT_COMMENTS     = "hotComments";
    public static final String KEY_COMMENTS         = "comments";

    // 总数
    public static final String KEY_TOTAL = "total";
    /**
     * Key for the second total, kept in firstTotal separately from total.
     */
    public static final String KEY_FIRST_TOTAL = "first_total";

    // 一页的数量
    public static final String KEY_PAGE_SIZE = "page_size";

    // 第几页
    public static final String KEY_PAGE_NUMBER = "page_number";

    // 是否有更多
    public static final String KEY_HAS_MORE = "has_more";

    /**
     * Key for the id of the last comment, stored in lastCommentId.
     */
    public static final String KEY_LAST_COMMENT_ID = "last_commentid";

    private List<RecommendationInfo> recommendList;

    private List<Comment> hotComments;
    private List<Comment> comments;

    /**
     * total and firstTotal are stored as given; no check ties them to the list sizes.
     */
    private int total;
    private int firstTotal;

    private int pageSize;
    private int pageNumber;

    private boolean hasMore;
    /**
     * Plain value, set and read as is; this class never derives it from comments.
     */
    private String lastCommentId;

    public List<RecommendationInfo> getRecommend() {
        return recommendList;
    }

    public void setRecommend(List<RecommendationInfo> recommend) {
        this.recommendList = recommend;
    }

    public List<Comment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<Comment> hotComments) {
        this.hotComments = hotComments;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isHasMore() {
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

}
