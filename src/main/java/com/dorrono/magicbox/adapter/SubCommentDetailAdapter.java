/*
 * Lists sub-comments, binding each one through CommentItemHolder. Avatar, row, long-press and
 * praise taps go to a CommentActionListener, and a LoginRequiredListener handles actions that need
 * a logged-in user. The Context is taken when the adapter is attached to a RecyclerView and
 * cleared on detach, so view creation and the network toast rely on the adapter being attached.
 * Before dispatching, each holder resolves its current comment with updateCurrentPosition.
 */
package com.dorrono.magicbox.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.magicbox.R;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.comment.Comment;
import com.dorrono.magicbox.databean.CommentItemHolder;

import java.util.ArrayList;
import java.util.List;

public class SubCommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list so getItemCount works before setComments. Passing null to
     * setComments would make it throw.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentActionListener listener;
    private Context context;
    private LoginRequiredListener loginListener;
    public static final String TAG = "SubCommentDetailAdapter";

    private Fragment fragment;

    public SubCommentDetailAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    @Override
    @CallSuper
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This context is used both to inflate rows and for the offline toast in praise handling.
        context = recyclerView.getContext();
    }

    @Override
    @CallSuper
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        context = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_comment_content, parent, false);
        return new SubCommentViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubCommentViewHolder) {
            Comment comment = comments.get(position);
            CommentItemHolder binding = ((SubCommentViewHolder) holder).binding;
            binding.bind(comment, true);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public void setLoginListener(LoginRequiredListener loginListener) {
        this.loginListener = loginListener;
    }

    public interface LoginRequiredListener {
        void onLoginRequired(String source);
    }

    public interface CommentActionListener {
        void onCommentClick(int position, Comment comment);

        void onCommentLongClick(int position, Comment comment);

        void onAvatarClick(String uid);

        void onPraiseClick(int position, Comment comment);
    }

    private class SubCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CommentItemHolder binding;
        /**
         * Holders are recycled, so these fields are refreshed by updateCurrentPosition on every
         * interaction instead of being set at bind time.
         */
        int position;
        Comment comment;

        public SubCommentViewHolder(View v) {
            super(v);
            binding = CommentItemHolder.create(fragment, v);
            binding.avatar.setOnClickListener(SubCommentViewHolder.this);
            binding.layout.setOnClickListener(SubCommentViewHolder.this);
            binding.praiseLayout.setOnClickListener(SubCommentViewHolder.this);
            binding.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean isConsume = false;
                    // A long press is consumed only when a listener exists and the position is
                    // valid. Otherwise false is returned and the framework can handle the press.
                    if (listener != null && updateCurrentPosition()) {
                        listener.onCommentLongClick(position, comment);
                        isConsume = true;
                    }
                    return isConsume;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Every tap is ignored while no listener is set or the holder has no valid position.
            if (listener == null || !updateCurrentPosition()) {
                return;
            }

            switch (v.getId()) {
                case R.id.commentitem_avatar:
                    listener.onAvatarClick(comment.getUser().getUid());
                    break;
                case R.id.commentitem_layout:
                    // A row tap opens the comment only for a logged-in user. Otherwise the login
                    // listener is asked, with a source tag.
                    if (UserUtil.getInstance().isLoggedIn()) {
                        listener.onCommentClick(position, comment);
                    } else {
                        if (loginListener != null) {
                            loginListener.onLoginRequired("LoginFromComment");
                        }
                    }
                    break;
                case R.id.commentitem_praise_layout:
                    // The loading flag must be true for a praise to start. After the compareAndSet
                    // below sets it to false, further taps are dropped until something sets it
                    // back to true.
                    if (!comment.getLoading().get()) {
                        return;
                    }
                    if (!UserUtil.getInstance().isLoggedIn()) {
                        if (loginListener != null) {
                            loginListener.onLoginRequired("LoginFromApprove");
                        }
                        return;
                    }
                    // Comments already approved are left alone. When offline, a network-error
                    // toast shows and nothing is incremented.
                    if (!comment.isApprove()) {
                        if (!ConnectionUtils.isConnected()) {
                            CustomToast.makeText(context, context.getResources().getString(R.string.network_error)).show();
                            return;
                        }
                        // The count is raised in the view before the listener is told.
                        binding.incrementPraise();
                        comment.getLoading().compareAndSet(true, false);
                        listener.onPraiseClick(position, comment);
                    }
                    break;
            }
        }

        private boolean updateCurrentPosition() {
            boolean isSuccessful = false;
            this.position = getLayoutPosition();
            // This accepts 0 to size-1, so with 3 comments positions 0 to 2 pass. A layout
            // position of -1 during changes is rejected.
            if (position >= 0 && position <= comments.size() - 1) {
                this.comment = comments.get(position);
                isSuccessful = true;
            }
            return isSuccessful;
        }
    }
}
