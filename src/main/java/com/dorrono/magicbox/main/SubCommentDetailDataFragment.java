/*
 * Holds the data behind a page showing one root comment and its replies. commentList has the root
 * comment as row 0 and loaded replies after it. Pages are requested from CommentService, using the
 * id of the last listed comment as the cursor. Each page is attached to rootComment and appended
 * to the list, and an empty page or a marked error ends paging. The click handlers record the
 * chosen comment, its row and its id, and the delete callback uses those to drop the row.
 */
package com.dorrono.magicbox.main;

import android.text.TextUtils;

import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.magicbox.adapter.SubCommentDetailAdapter;
import com.dorrono.magicbox.comment.Comment;
import com.dorrono.magicbox.comment.CommentService;

import java.util.ArrayList;
import java.util.List;

public class SubCommentDetailDataFragment extends BaseFragment implements LoadMoreRecyclerView.MoreContentChecker, MagicRefreshLayout.LoadingListener,
		SubCommentDetailAdapter.CommentActionListener, CommentService.CommentActionCallback, CommentService.SubCommentsCallback {
	/**
	 * Argument key whose value the subclass reads into postId in onCreate.
	 */
	public static final String POST_ID = "postid";

	protected String postId;

	protected SubCommentDetailAdapter adapter;
	/**
	 * Shared with the adapter by reference, so every change here must be followed by a matching
	 * notify call.
	 */
	protected List<Comment> commentList = new ArrayList<>();
	protected String rootCommentId;
	/**
	 * Target of the next reply, praise or delete; resetReplyState points it back at rootCommentId.
	 */
	protected String currentCommentId;
	protected String selectedContent;
	/**
	 * Created here so it is never null before a target is set; replies are attached to it as pages
	 * arrive.
	 */
	protected Comment rootComment = new Comment();

	/**
	 * Starts true so the first load-more request is allowed.
	 */
	protected boolean hasMore = true;

	@Override
	public boolean hasMoreContent() {
		return hasMore;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// "0" requests the first page while only the root comment is listed
		loadSubComments(commentList.size() == 1 ? "0" : commentList.get(commentList.size() - 1).getCommentId());
	}

	@Override
	public void onSuccess(List<Comment> comments) {
		// A null or empty page marks the end and leaves the list untouched.
		if (comments == null || comments.isEmpty()) {
			hasMore = false;
		} else {
			for (Comment comment : comments) {
				comment.setParent(rootComment);
				rootComment.addSubComment(comment);
			}
			// The total grows by the page size, e.g. 4 + 5 = 9.
			rootComment.setSubCommentTotal(rootComment.getSubCommentTotal() + comments.size());
			int last = commentList.size();
			commentList.addAll(comments);
			// With 3 rows and a page of 5, row 2 is rebound and rows 3 to 7 are announced as
			// inserted.
			adapter.notifyItemChanged(last - 1);
			adapter.notifyItemRangeInserted(last, comments.size());
		}
	}

	@Override
	public void onError(Exception exception) {
		// Only a message containing this marker ends paging; other errors keep hasMore true, so a
		// later load-more retries.
		if (!TextUtils.isEmpty(exception.getMessage()) && exception.getMessage().contains("SubCommentNullException")) {
			hasMore = false;
		}
	}

	/**
	 * Set by the click handlers and read by the delete callback to find the row to remove.
	 */
	private Comment selectedComment;
	private int selectedPosition;

	@Override
	public void onCommentClick(int position, Comment comment) {
		// Stays true until resetReplyState runs, so the subclass keeps this comment as the reply
		// target.
		isReplying = true;
		selectedPosition = position;
		selectedComment = comment;
		currentCommentId = selectedComment.getCommentId();
	}

	@Override
	public void onCommentLongClick(int position, Comment comment) {
		selectedPosition = position;
		selectedComment = comment;
		// String concatenation turns a null content into the text "null" rather than null.
		selectedContent = selectedComment.getContent() + "";
		currentCommentId = selectedComment.getCommentId();
	}

	@Override
	public void onPraiseClick(int position, Comment comment) {
		selectedPosition = position;
		selectedComment = comment;
		currentCommentId = selectedComment.getCommentId();
		// The counters are raised locally right away, without waiting for the request's result;
		// compareAndSet only sets the loading flag if it was clear.
		CommentService.getInstance().setCommentApproved(null, currentCommentId, true);
		selectedComment.getLoading().compareAndSet(false, true);
		selectedComment.setApprove(true);
		selectedComment.setCountApprove(selectedComment.getCountApprove() + 1);
	}

	@Override
	public void onAvatarClick(String userId) {

	}

	/**
	 * This no-argument callback is handled as a finished delete of currentCommentId.
	 */
	@Override
	public void onSuccess() {
		// deleting the root comment closes the page
		if (rootCommentId.equals(currentCommentId)) {
			delegate.popFragment();
		} else {
			// Deleting row 3 removes it from the model and the list, then rebinds row 2.
			rootComment.removeSubComment(selectedComment);
			rootComment.setSubCommentTotal(rootComment.getSubCommentTotal() - 1);
			commentList.remove(selectedPosition);
			adapter.notifyItemRemoved(selectedPosition);
			adapter.notifyItemChanged(selectedPosition - 1);
		}
	}

	@Override
	public void onError(String message) {

	}

	/**
	 * The comment is always attached to the root and counted. It is only listed once every page
	 * has loaded; while more pages remain, the list is left unchanged. Returns 0.
	 */
	public int insertComment(Comment comment) {
		comment.setParent(rootComment);
		rootComment.addSubComment(comment);
		rootComment.setSubCommentTotal(rootComment.getSubCommentTotal() + 1);
		if (!hasMore) {
			int last = commentList.size() - 1;
			commentList.add(comment);
			adapter.notifyItemChanged(last);
			adapter.notifyItemInserted(commentList.size() - 1);
		}
		return 0;
	}

	private boolean isReplying;

	/**
	 * Points every reply field back at the root, whose row is position 0.
	 */
	protected void resetReplyState() {
		isReplying = false;
		selectedContent = "";
		selectedPosition = 0;
		currentCommentId = rootCommentId;
		selectedComment = rootComment;
	}

	protected boolean isReplying(){
		return isReplying;
	}

	/**
	 * The result comes back through this object to onSuccess(List) or onError(Exception).
	 */
	private void loadSubComments(String lastId) {
		CommentService.getInstance().loadSubComments(this, rootCommentId, lastId);
	}
}
