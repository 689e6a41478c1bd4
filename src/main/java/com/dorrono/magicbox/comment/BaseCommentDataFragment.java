/*
 * Loads one post's comments page by page through CommentService and lays them out in three adapter
 * segments, status, hot and comments, which onCreate creates and which must exist before any
 * loading. onRefresh clears the adapter and cursor, onLoadMore requests the page after pageCursor,
 * and onCommentsLoaded appends each result and advances the cursor. Taps, praises and long presses
 * record the target comment with its segment and position in shared fields; insertComment and
 * onSuccess later use those fields to add a reply or remove rows, and reset clears them.
 */
package com.dorrono.magicbox.comment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.databean.RecommendationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理评论数据。数据使用及更新流程：当触发refresh或者loadMore时，请求数据，返回数据后，通过响应插入或删除
 */
public abstract class BaseCommentDataFragment<T extends BaseCommentAdapter> extends Fragment implements LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener, BaseCommentAdapter.OnCommentActionListener, CommentService.CommentActionCallback, CommentService.CommentsCallback {
    public static final String TAG = "VideoCommentDataFragment";
    public static final String FROM_CARD_VIDEO = "fromCardVideo";
    public static final String FROM_OTHER_VIDEO = "fromOtherVideo";
    public static final String FROM_WEB = "fromWeb";

    /**
     * Sent to CommentService as sourceType: FLAG_ON when the source is web, FLAG_OFF otherwise.
     */
    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";

    protected T adapter;

    /**
     * pageCursor is the last comment id of the previous page; null asks for the first page.
     */
    protected String pageCursor, postId, sourceType, dataKey;
    protected String selectedId, commentId;
    protected boolean canLoadMore = true;
    private SegmentedAdapter.Segment statusSection, hotSection, commentSection;
    private String fromSource;
    private boolean replying, dataLoaded;
    private SegmentedAdapter.Segment parentAdapter;
    private int parentPosition;
    /**
     * Index of rootComment among the segment's type-4 items; replies are inserted after it. It is
     * -1 after reset.
     */
    private int insertIndex;
    private Comment parentComment;
    private Comment rootComment;

    protected abstract T createAdapter(Bundle savedInstanceState);

    protected abstract void updateLoadState();

    protected abstract void initSections();

    protected abstract String getFromSource();

    protected abstract String getDataKey();

    /**
     * Web sources skip onRefresh, so nothing is cleared and the current cursor is kept.
     */
    protected void loadByPostId(String postId) {
        this.postId = postId;
        if (isFromWeb()) {
            onLoadMore();
        } else {
            onRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSource = getFromSource();
        dataKey = getDataKey();
        adapter = createAdapter(savedInstanceState);
        sourceType = isFromWeb() ? FLAG_ON : FLAG_OFF;
        statusSection = adapter.addSegment(10);
        hotSection = adapter.addSegment(20);
        commentSection = adapter.addSegment(30);
    }

    @CallSuper
    @Override
    public boolean hasMoreContent() {
        MagicLog.debug(TAG, "canContentLoadMore");
        return canLoadMore;
    }

    @CallSuper
    @Override
    public void onLoadMore() {
        MagicLog.debug(TAG, "onLoadMore");
        // With no view yet, or none any more, no request is made and the callback never fires.
        if (getView() != null) {
            if (TextUtils.isEmpty(postId)) {
                MagicLog.error(TAG, "mPostid为空");
                // An empty postId is reported through the same callback, so load state and batch
                // mode still update.
                onCommentsLoaded("数据获取错误", null);
            } else {
                CommentService.getInstance().loadComments(BaseCommentDataFragment.this, postId, sourceType, pageCursor);
            }
        }
    }

    @CallSuper
    @Override
    public void onRefresh() {
        MagicLog.debug(TAG, "onRefresh");
        if (!TextUtils.isEmpty(postId) && getView() != null) {
            // Clearing the adapter, nulling the cursor and resetting dataLoaded together restart
            // from page one and let recommendations be added again. Batch mode stays on until
            // onCommentsLoaded turns it off.
            if (adapter.getItemCount() > 0) adapter.clearAll();
            adapter.setBatchMode(true);
            pageCursor = null;
            dataLoaded = false;
            onLoadMore();
        }
    }

    protected void reset() {
        replying = false;
        parentAdapter = null;
        parentComment = null;
        rootComment = null;
        selectedId = null;
        commentId = null;
        parentPosition = -1;
        insertIndex = -1;
    }

    @CallSuper
    @Override
    public void onCommentsLoaded(@Nullable String errMsg, @Nullable CommentPageData commentPageData) {
        if (!TextUtils.isEmpty(errMsg)) {
            // On error nothing is appended and the cursor is unchanged; web sources also skip the
            // load-state update and leaving batch mode.
            if (!isFromWeb()) updateLoadState();
            if (!isFromWeb()) adapter.setBatchMode(false);
            return;
        }
        if (commentPageData != null) {
            canLoadMore = commentPageData.isHasMore();
            pageCursor = commentPageData.getLastCommentId();
            if (!isFromWeb()) updateLoadState();
            List<RecommendationInfo> recommendationInfos = commentPageData.getRecommend();
            // Recommendations are added once per refresh cycle: dataLoaded blocks them on later
            // pages until onRefresh clears it.
            if (recommendationInfos != null && recommendationInfos.size() > 0 && !isDataLoaded()) {
                statusSection.addItem(6, "");
                adapter.setRecommendations(recommendationInfos);
                dataLoaded = true;
            }
            List<Comment> hotList = flattenComments(commentPageData.getHotComments());
            if (hotList != null && hotList.size() > 0) {
                hotSection.addItem(2, new Object());
                hotSection.addItems(4, hotList);
            }
            List<Comment> comments = flattenComments(commentPageData.getComments());
            if (comments != null) {
                // The count header is added only when the segment is empty. For a first page of 5
                // comments with a total of 42, the segment gets header 42 and then 5 rows; the
                // next page appends rows only.
                if (commentSection.isEmpty()) commentSection.addItem(3, commentPageData.getTotal());
                commentSection.addItems(4, comments);
            }

        }
        if (!isFromWeb()) adapter.setBatchMode(false);
    }

    @CallSuper
    protected int insertComment(Comment toSend) {
        int position;
        if (replying) {
            toSend.setParent(rootComment);
            position = insertReply(toSend);
        } else {
            position = addToCommentSection(toSend);
        }
        return position;
    }

    @CallSuper
    @Override
    public void onSuccess() {
        if (!parentComment.isDeleted()) {
            ArrayList<Comment> commentSet = new ArrayList<>();
            commentSet.add(parentComment);
            List<Comment> subCommentList = parentComment.getSubComments();
            if (subCommentList != null && subCommentList.size() != 0) {
                commentSet.addAll(subCommentList);
            }
            parentAdapter.removeRange(parentPosition, parentPosition + commentSet.size());
        } else {
            rootComment.removeSubComment(parentComment);
            rootComment.setSubCommentTotal(rootComment.getSubCommentTotal() - 1);
            parentAdapter.removeItem(parentPosition);
            parentAdapter.refreshItem(parentPosition - 1);
        }
    }

    @Override
    public void onError(String errMsg) {
    }

    @Override
    public void onAvatarClick(String avatar) {
    }

    @CallSuper
    @Override
    public void onCommentItemClick(SegmentedAdapter.Segment parentAdapter, int position, Comment parentComment) {
        replying = true;
        this.parentAdapter = parentAdapter;
        this.parentPosition = position;
        this.parentComment = parentComment;
        this.commentId = this.parentComment.getCommentId();
        // A deleted comment is replaced by its parent as the root, so the reply attaches one level
        // up.
        rootComment = parentComment.isDeleted() ? parentComment.getParent() : parentComment;
        insertIndex = parentAdapter.indexOfItem(4, rootComment);
    }

    @CallSuper
    @Override
    public void onPraiseClick(SegmentedAdapter.Segment parentAdapter, int position, Comment parentComment) {
        this.parentAdapter = parentAdapter;
        this.parentPosition = position;
        this.parentComment = parentComment;
        this.commentId = this.parentComment.getCommentId();
        // The approval request gets no callback, and the comment is updated at once: loading
        // changes from false to true only if it was false, approve is set, and the count rises by
        // one.
        CommentService.getInstance().setCommentApproved(null, commentId, true);
        this.parentComment.getLoading().compareAndSet(false, true);
        this.parentComment.setApprove(true);
        this.parentComment.setCountApprove(this.parentComment.getCountApprove() + 1);
    }

    @CallSuper
    @Override
    public void onCommentLongPress(SegmentedAdapter.Segment parentAdapter, int position, Comment parentComment) {
        this.parentAdapter = parentAdapter;
        this.parentPosition = position;
        this.parentComment = parentComment;
        this.rootComment = parentComment.isDeleted() ? parentComment.getParent() : parentComment;
        // Concatenation turns null content into the text null rather than a null id.
        this.selectedId = this.parentComment.getContent() + "";
        this.commentId = this.parentComment.getCommentId();
    }

    @Override
    public void onCommentSelected(Comment comment) {
    }

    private int addToCommentSection(Comment comment) {
        if (commentSection.getCount() == 0) {
            // In an empty segment the header is inserted first at index 0. Either way, the comment
            // then goes in at index 1, right after the first item.
            commentSection.insertItem(commentSection.getCount(), 3, new Object());
        }
        commentSection.insertItem(1, 4, comment);
        return commentSection.getStartPosition();
    }

    private int insertReply(Comment sendComment) {
        rootComment.addSubComment(sendComment);
        rootComment.setSubCommentTotal(rootComment.getSubCommentTotal() + 1);
        parentAdapter.updateItem(insertIndex, rootComment);
        parentAdapter.refreshItem(parentPosition);
        // Rows run root first, then its replies, so after the new reply is added the count points
        // just past the old last reply. With the root at 4 and 2 old replies, the size becomes 3,
        // row 6 is redrawn and the reply goes in at 7.
        int insertPoint = insertIndex + (rootComment.getSubComments() == null ? 0 : rootComment.getSubComments().size());
        parentAdapter.refreshItem(insertPoint - 1);
        parentAdapter.insertItem(insertPoint, 4, sendComment);
        return -1;
    }

    protected boolean isReplying() {
        return replying;
    }

    protected SegmentedAdapter.Segment getStatusSection() {
        return statusSection;
    }

    protected boolean isFromCardVideo() {
        return FROM_CARD_VIDEO.equals(fromSource);
    }

    protected boolean isFromOtherVideo() {
        return FROM_OTHER_VIDEO.equals(fromSource);
    }

    protected boolean isFromWeb() {
        return FROM_WEB.equals(fromSource);
    }

    @Nullable
    private List<Comment> flattenComments(List<Comment> src) {
        List<Comment> flatCommentSet = null;
        if (src != null) {
            flatCommentSet = new ArrayList<>();
            for (Comment parentComment : src) {
                flatCommentSet.add(parentComment);
                List<Comment> subCommentList = parentComment.getSubComments();
                if (subCommentList != null) {
                    flatCommentSet.addAll(subCommentList);
                }
            }
        }
        return flatCommentSet;
    }

    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    public Comment getParentComment() {
        return parentComment;
    }
}
