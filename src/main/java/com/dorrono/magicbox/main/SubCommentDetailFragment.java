/*
 * Adds the screen to the reply-detail data: the list view, the title and a bottom comment bar,
 * with listeners wired to the adapter, refresh layout and bar in onViewCreated and removed in
 * onDestroyView. setReplyTarget supplies the root comment either before or after the view exists.
 * restoreListState then either restores a saved scroll position or seeds the list with the root
 * and starts paging. Tapping the bar or a comment opens CommentMaskDialog for currentCommentId,
 * and an unsent draft is kept per target id. Dragging the list always resets the reply target to
 * the root.
 */
package com.dorrono.magicbox.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.refresh.MagicRefreshLayout;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.adapter.SubCommentDetailAdapter;
import com.dorrono.magicbox.comment.Comment;
import com.dorrono.magicbox.comment.CommentLongPressedMenuHelper;
import com.dorrono.magicbox.comment.CommentMaskDialog;
import com.dorrono.magicbox.utils.FragmentAnimationUtils;
import com.dorrono.magicbox.utils.ShareLoginHelper;

import valderex.libs.dorrono.com.commentbarlib.CommentBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCommentDetailFragment extends SubCommentDetailDataFragment implements SubCommentDetailAdapter.LoginRequiredListener,
		CommentBar.OnCommentBarClickListener {
	public static final String TAG = SubCommentDetailFragment.class.getSimpleName();

	private MagicRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	private CommentBar commentBar;
	private CommentLongPressedMenuHelper commentHelper;
	private MenuDialog optionsDialog;
	private MagicTitleBar titleBar;
	private ProgressDialog progressDialog;
	private ClipboardManager clipboardManager;
	private String defaultCommentHint;
	/**
	 * Passed unchanged to the comment dialog.
	 */
	private String replyTo;
	/**
	 * Mirrors the hint shown in the bar so the dialog gets the same text.
	 */
	private String replyHint;
	/**
	 * Only set when the list had rows as the view was destroyed; restoreListState uses it once and
	 * then clears it.
	 */
	private Parcelable savedLayoutState;
	private String lastReplyUserId = "";
	// unsent input per comment id
	private Map<String, Parcelable> inputStates = new HashMap<>();

	/**
	 * Copies into the existing rootComment object rather than replacing the reference. Without a
	 * view only the fields are set, and the lifecycle methods pick them up later. With a view, the
	 * list is cleared, paging is re-enabled and the list is reseeded with the new root.
	 */
	public void setReplyTarget(@NonNull Comment rootComment, String replyTo) {
		this.rootComment.copyFrom(rootComment);
		this.replyTo = replyTo;
		this.rootCommentId = this.rootComment.getCommentId();
		this.currentCommentId = rootCommentId;
		// The root author's name becomes both the title and the default reply hint.
		this.defaultCommentHint = this.rootComment.getUser().getName();
		if (getView() != null) {
			titleBar.setTitle(defaultCommentHint);
			commentList.clear();
			adapter.notifyDataSetChanged();
			hasMore = true;
			restoreListState();
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return FragmentAnimationUtils.createFragmentAnimation(this, transit, enter, nextAnim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayoutRes(R.layout.fragment_subcommentdetail);
		titleBar = delegate.getTitleBar();
		titleBar.setFlags(MagicTitleBar.FLAG_BACK | MagicTitleBar.FLAG_TITLE_CENTERED);
		delegate.setTitleBarVisible(true);
		adapter = new SubCommentDetailAdapter(this);
		// Needs arguments to be set; a missing post id becomes "".
		postId = getArguments().getString(POST_ID, "");

	}

	/**
	 * Any drag drops a pending reply selection and clears the bar back to the root.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				resetReplyState();
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

		}
	};

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshLayout = (MagicRefreshLayout) view.findViewById(R.id.subcommentdetail_refreshview);
		recyclerView = refreshLayout.getLoadMoreRecylerView();

		// The end offset is the status_title_height dimension plus 67dp.
		refreshLayout.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.status_title_height) + DensityUtil.dp2px(getActivity(), 67.0F));
		refreshLayout.getLoadMoreRecylerView().setHasFixedSize(true);
		refreshLayout.setEnabled(false);
		layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);

		// Sharing commentList lets the parent class's list changes and notify calls drive the
		// view.
		adapter.setComments(commentList);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);

		commentBar = (CommentBar) view.findViewById(R.id.subcommentdetail_bottomCommentBar);

		refreshLayout.setOnLoadingListener(this);
		refreshLayout.setOnCheckMoreContentListener(this);


		commentBar.setOnCommentBarClickListener(this);

		adapter.setListener(this);
		adapter.setLoginListener(this);

		clipboardManager = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		titleBar.setTitle(defaultCommentHint);
		// Has to run after commentBar is found, because the reset also writes to the bar.
		resetReplyState();
		commentHelper = new CommentLongPressedMenuHelper(delegate, false, SubCommentDetailFragment.class.getSimpleName(), this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because restoreListState needs layoutManager, refreshLayout and commentBar to
		// exist.
		restoreListState();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		commentHelper = null;
		// The layout manager's state is saved only when there were rows. A new manager is made in
		// onViewCreated, and restoreListState applies the saved state to it.
		if (!commentList.isEmpty()) {
			savedLayoutState = layoutManager.onSaveInstanceState();
			layoutManager = null;
		}
		adapter.setLoginListener(null);
		adapter.setListener(null);
		commentBar.setOnCommentActionListener(null);
		commentBar = null;
		recyclerView.setAdapter(null);
		recyclerView.removeOnScrollListener(scrollListener);
		recyclerView = null;
		refreshLayout.setOnCheckMoreContentListener(null);
		refreshLayout.setOnLoadingListener(null);
		refreshLayout = null;
	}

	public void onBackClick() {
		delegate.goBack();
	}

	@Override
	public void onLoginRequired(String key) {
		ShareLoginHelper.login(getActivity(), new ShareLoginHelper.LoginCallback() {

			@Override
			public void onResult(int resultCode, Intent data) {
				// The login result can arrive after the view is gone; nothing is touched then.
				if (getView() == null) {
					return;
				}
				if (resultCode == Activity.RESULT_OK && getView() != null) {
					// After a successful login the list is reseeded from the root and paging
					// restarts.
					commentList.clear();
					adapter.notifyDataSetChanged();
					hasMore = true;
					restoreListState();
				}
			}
		}, key);
	}

	@Override
	public void onCommentBarClick(boolean reply) {
		if (!UserUtil.getInstance().isLoggedIn()) {
			onLoginRequired("LoginFromComment");
		} else {
			if (!isReplying()) {
				resetReplyState();
			}
			Bundle arguments = CommentMaskDialog.newInstance(postId, currentCommentId, "", replyTo, replyHint, true);
			new CommentMaskDialog.CommentMaskDialogBuilder(getContext()).setArguments(arguments)
					.setInputState(getSavedInputState()).setReply(reply).setListener(new CommentMaskDialog.CommentAddedListener() {
				@Override
				public void onCommentAdded(Comment comment) {
					removeInputState();
					insertComment(comment);
					resetCommentBar();
				}
			}).setCallback(new CommentMaskDialog.CommentSubmitListener() {
				@Override
				public void onCommentSubmitted(Parcelable inputState) {
					saveInputState(inputState);
				}
			}).build().show();
			PostStatsUtil.getInstance().reportEvent(getContext(), "MovieDetail_ClickCommentBar");
		}
	}

	@Override
	public void onCommentLongClick(int position, Comment comment) {
		// The reset must come before super, which then records the pressed comment; resetting
		// afterwards would wipe the selection the menu acts on.
		resetReplyState();
		super.onCommentLongClick(position, comment);
		commentHelper.showMenu(comment);
	}

	@Override
	public void onPraiseClick(int position, Comment comment) {
		// The reset runs first, as in the long-click case, so the praised comment stays selected.
		resetReplyState();
		super.onPraiseClick(position, comment);
	}

	@Override
	public void onSuccess(List<Comment> comments) {
		super.onSuccess(comments);
		// The data is updated by super even without a view; only the refresh and footer updates
		// are skipped.
		if (getView() == null) {
			return;
		}
		refreshLayout.stopRefresh();
		refreshLayout.getLoadMoreRecylerView().updateFooterState();
	}

	@Override
	public void onError(Exception exception) {
		super.onError(exception);
		if (getView() == null) {
			return;
		}
		refreshLayout.stopRefresh();
		refreshLayout.getLoadMoreRecylerView().updateFooterState();
	}

	@Override
	public void onCommentClick(int position, Comment comment) {
		// The order matters: reset, then super marks replying and selects the comment, then the
		// hint names its author, then the dialog opens with reply false.
		if (getView() == null) {
			return;
		}
		resetReplyState();
		super.onCommentClick(position, comment);
		UserProfile user = comment.getUser();
		String userId = user.getUid();
		setReplyHint(user.getName());
		lastReplyUserId = userId;
		onCommentBarClick(false);
	}

	@Override
	public int insertComment(Comment comment) {
		// Without a view nothing is recorded, not even in the model; this override returns -1 in
		// both branches.
		if (getView() == null) {
			return -1;
		}
		super.insertComment(comment);
		CustomToast.makeText(getContext(), "发送成功").show();
		resetReplyState();
		return -1;
	}

	@Override
	public void onSuccess() {
		// Returning before super means that, without a view, the deleted row stays in the model.
		if (getView() == null) {
			return;
		}
		super.onSuccess();
		CustomToast.makeText(getContext(), "删除成功").show();
		// For a reply, currentCommentId is the deleted comment's id, so its draft is discarded.
		removeInputState();
		commentHelper.hideLoading();
	}

	@Override
	public void onError(String message) {
		if (getView() == null) {
			return;
		}
		super.onError(message);
		CustomToast.makeText(getContext(), message).setIcon(CustomToast.ICON_SAD).show();
		commentHelper.hideLoading();
	}

	@Override
	public void onAvatarClick(String userId) {
		OthersUserInfoFragment fragment = new OthersUserInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		fragment.setArguments(bundle);
		delegate.startFragment(fragment);
	}

	@Override
	protected void resetReplyState() {
		super.resetReplyState();
		resetCommentBar();
	}

	private void resetCommentBar() {
		setReplyHint(defaultCommentHint);
		commentBar.setEditingContent("");
	}

	private void setReplyHint(String content) {
		// The same prefixed text is stored in replyHint for the dialog.
		commentBar.setEditingHint(" 回复" + content);
		replyHint = " 回复" + content;
	}

	private void saveInputState(Parcelable state) {
		// Drafts are keyed by the reply target, so text typed for comment A returns when replying
		// to A again; an empty id saves nothing.
		if (!TextUtils.isEmpty(currentCommentId)) {
			inputStates.put(currentCommentId, state);
		}
	}

	@Nullable
	private Parcelable getSavedInputState() {
		Parcelable parcelable = null;
		if (!TextUtils.isEmpty(currentCommentId)) {
			if (inputStates.containsKey(currentCommentId)) {
				parcelable = inputStates.get(currentCommentId);
			}
		}
		return parcelable;
	}

	private void removeInputState() {
		if (!TextUtils.isEmpty(currentCommentId)) {
			if (inputStates.containsKey(currentCommentId)) {
				inputStates.remove(currentCommentId);
			}
		}
	}

	/**
	 * A non-null saved state means the rows are still in commentList, so only the scroll position
	 * is restored. Otherwise the root becomes the first row and the list is set loading more; with
	 * only the root listed, a load-more request asks for page "0".
	 */
	private void restoreListState() {
		if (rootComment != null) {
			if (savedLayoutState != null) {
				layoutManager.onRestoreInstanceState(savedLayoutState);
				savedLayoutState = null;
			} else {
				commentList.add(rootComment);
				adapter.notifyDataSetChanged();
				refreshLayout.getLoadMoreRecylerView().setLoadingMore(true);
			}
			// The bar's child views are enabled only for a logged-in user, and its inline edit
			// text is always disabled.
			commentBar.setChildViewEnable(UserUtil.getInstance().isLoggedIn());
			commentBar.setEditTextEnable(false);
		}
	}
}
