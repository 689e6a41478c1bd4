/*
 * Fills one comment row from a Comment. The private constructor, reached through create, looks up
 * every child view once, and bind then sets the text, the avatar and which parts are visible. bind
 * must run before updatePraiseState, incrementPraise, isLastReply or shouldShowMore, because they
 * all read the comment field it stores. Whether the more link and the divider lines show depends
 * on where the comment sits among its parent's sub-comments. The fromDetail flag hides the more
 * link and the reply counter at the end, whatever the earlier checks chose.
 */
package com.dorrono.magicbox.databean;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.magicbox.comment.Comment;
import com.dorrono.magicbox.utils.CommonUtils;

import java.util.List;

import emotion.EmotionParser;

public class CommentItemHolder{
    private Comment comment;
	private final Context context;
	private final Fragment fragment;

	public final View layout;

	public final ImageView avatar;
	public final TextView nameText;
	public final TextView postTimeText;
	public final View praiseLayout;
	public final ImageView praiseIcon;
	public final TextView praiseCountText;
	public final View subcommentLayout;
	public final TextView subcommentCountText;
	public final TextView contentText;
	public final TextView clickMoreText;
	public final View primaryLine;
	public final View subLine;
	public final View subspaceView;

	public static CommentItemHolder create(Fragment fragment, View view){
		return new CommentItemHolder(fragment, view);
	}

	private CommentItemHolder(Fragment fragment, View view){
		this.fragment = fragment;
		// The context comes from the fragment at construction, so the fragment needs a context by
		// then for the color lookups in the praise methods.
		this.context = this.fragment.getContext();
		layout = view.findViewById(R.id.commentitem_layout);
		contentText = (TextView) view.findViewById(R.id.contentitem_content);
		nameText = (TextView) view.findViewById(R.id.contentitem_name);
		subspaceView = view.findViewById(R.id.commentitem_subspace);
		clickMoreText = (TextView) view.findViewById(R.id.commentitem_clickmore);
		primaryLine = view.findViewById(R.id.commentitem_primaryline);
		praiseLayout = view.findViewById(R.id.commentitem_praise_layout);
		praiseIcon = (ImageView) view.findViewById(R.id.commentitem_praise_icon);
		praiseCountText = (TextView) view.findViewById(R.id.commentitem_praise_total);
		avatar = (ImageView) view.findViewById(R.id.commentitem_avatar);

		subcommentLayout = view.findViewById(R.id.commentitem_subcomment_layout);
		subcommentCountText = (TextView) view.findViewById(R.id.commentitem_subcomment_total);
		subLine = view.findViewById(R.id.commentitem_subline);
		postTimeText = (TextView) view.findViewById(R.id.commentitem_posttime);
	}

	public void bind(Comment comment){
		bind(comment, false);
	}

	public void bind(Comment comment, boolean fromDetail){
		this.comment = comment;
		clickMoreText.setVisibility(View.VISIBLE);
		subcommentLayout.setVisibility(View.VISIBLE);

		UserProfile fromUser = comment.getUser();

		UserProfile toUser = comment.getReplyUser();
		String content = comment.getContent();

		// The @name prefix is added only when the comment replies to someone and is expanded; in
		// every other case the plain content is shown. The result is trimmed before emotion
		// parsing.
		if (toUser!=null && comment.isExpanded()){
			content = "@"+toUser.getName()+"  "+ comment.getContent();
		}
		// 表情
		contentText.setText(EmotionParser.getInstance().parse(contentText, content.trim()),
				TextView.BufferType.SPANNABLE);
		nameText.setText(fromUser.getName());
		// addTime must hold a number string; Long.parseLong throws NumberFormatException on
		// anything else, including null.
		postTimeText.setText(CommonUtils.formatRelativeTime(Long.parseLong(comment.getAddTime())));
		Glide.with(fragment)
				.load(fromUser.getAvatar())
				.centerCrop()
				.placeholder(R.mipmap.img_user_defauth)
				.error(R.mipmap.img_user_defauth)
				.crossFade(600).into(avatar);
		// The same deleted flag also shows subLine below and hides the reply counter.
		subspaceView.setVisibility(comment.isDeleted()?View.VISIBLE:View.GONE);
		if (shouldShowMore()){
			clickMoreText.setVisibility(View.VISIBLE);
		} else {
			clickMoreText.setVisibility(View.GONE);
		}
		if (isLastReply()){
			primaryLine.setVisibility(View.VISIBLE);
		} else {
			primaryLine.setVisibility(View.GONE);
		}
		if (comment.isDeleted()){
			subLine.setVisibility(View.VISIBLE);
		} else {
			subLine.setVisibility(View.GONE);
		}

		updatePraiseState(comment.isApprove());
		// The counter shows only when the comment is not flagged deleted and has at least one
		// sub-comment. For example, a total of 3 shows "3", and a total of 0 hides it.
		int subCommentTotal = comment.getSubCommentTotal();
		if (!comment.isDeleted() && subCommentTotal > 0){
			subcommentCountText.setText(subCommentTotal+"");
			subcommentLayout.setVisibility(View.VISIBLE);
		} else {
			subcommentLayout.setVisibility(View.GONE);
		}
		if (fromDetail){
			clickMoreText.setVisibility(View.GONE);
			subcommentLayout.setVisibility(View.GONE);

		}

	}

	/**
	 * The approve flag selects the icon and picks the blue or the default color. A zero approval
	 * count shows an empty label rather than "0".
	 */
	private void updatePraiseState(boolean approve) {
		praiseIcon.setSelected(approve);
		praiseCountText.setTextColor(context.getResources().getColor(approve?
				R.color.comment_blue : R.color.comment_color));
		if(comment.getCountApprove() == 0){
			praiseCountText.setText("");
		}else{
			praiseCountText.setText(comment.getCountApprove()+"");
		}
	}

	/**
	 * Shows one more than the stored approval count without changing the Comment, so a later bind
	 * shows the stored count again.
	 */
	public void incrementPraise(){
		praiseIcon.setSelected(true);
		praiseCountText.setTextColor(context.getResources().getColor(R.color.comment_blue));
		praiseCountText.setText((comment.getCountApprove()+1)+"");
	}

	/**
	 * For a comment flagged deleted, this is true when it is the last entry in its parent's
	 * sub-comment list, which needs a non-null parent. Otherwise it is true when the comment has
	 * no sub-comments of its own.
	 */
	private boolean isLastReply(){
		if (comment.isDeleted()){
			List<Comment> all = comment.getParent().getSubComments();
			return all!=null && all.size()!=0 && all.indexOf(comment) == all.size()-1;
		} else {
			return comment.getSubComments()==null || comment.getSubComments().size()==0;
		}
	}

	/**
	 * Returns true only for the last loaded child of a parent that is not highlighted and whose
	 * server total is above the page size. For example, a total of 25 with a page size of 10 gives
	 * true for the last child, while a total of 10 with a page size of 10 gives false.
	 */
	private boolean shouldShowMore(){
		// A top-level comment that is not flagged deleted never shows the link.
		if (comment.getParent() == null && !comment.isDeleted()){
			return false;
		}

		Comment parent = comment.getParent();
		if (parent.isHighlighted()) {
			return false;
		}

		int total = parent.getServerSubCommentTotal();//当前层级的子回复总数
		int pageSize = parent.getSubCommentPageSize();
		if (total == 0 || pageSize == 0 || total <= pageSize){
			return false;
		}
		List<Comment> all = parent.getSubComments();
		return all != null && all.size() != 0 && all.indexOf(comment) == all.size() - 1;
	}

}
