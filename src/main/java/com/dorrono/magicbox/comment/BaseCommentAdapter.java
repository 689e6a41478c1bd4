/*
 * Shows a comment page as one RecyclerView list of typed rows: a header from a listener, a
 * hot-comments title, an "all comments" title with a count, comment rows and a horizontal strip of
 * recommendations. onCreateViewHolder and onBindViewHolder choose the holder by the row's integer
 * type: 1 header, 2 hot title, 3 all title, 4 comment, 6 recommendations. Comment rows turn clicks
 * into calls on OnCommentActionListener after mapping the row to its segment, or ask
 * OnLoginRequiredListener to log in. The context and inflater exist only while the adapter is
 * attached to a RecyclerView. The recommendation strip's scroll state is saved on detach and
 * restored on bind, so it keeps its place when the row is recycled.
 */
package com.dorrono.magicbox.comment;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;
import com.dorrono.magicbox.databean.CommentItemHolder;
import com.dorrono.magicbox.databean.RecommendationInfo;

import java.util.List;

public abstract class BaseCommentAdapter extends SegmentedAdapter {

    /**
     * Page-size choices for subclasses and callers; nothing in this class reads them.
     */
    public static final int PAGE_SIZE_SMALL       = 10;
    public static final int PAGE_SIZE_MEDIUM      = 20;
    public static final int PAGE_SIZE_LARGE       = 30;

    private static final String TAG            = "BaseCommentAdapter";

    /**
     * Set in onAttachedToRecyclerView and cleared on detach, so it is null while the adapter is
     * detached.
     */
    private Context context;
    /**
     * Passed to CommentItemHolder and RecommendationAdapter for every row they build.
     */
    private Fragment fragment;
    /**
     * Used by every create*Holder method, so holders can only be created while attached.
     */
    protected LayoutInflater inflater;

    /**
     * Shared by all recommendation holders. Each new RecommendationViewHolder replaces it, and
     * saveRecommendState goes through the latest one.
     */
    private RecyclerView.LayoutManager recommendLayoutManager;
    /**
     * Last saved scroll state of the recommendation strip; copyTo carries it to a new adapter.
     */
    private Parcelable recommendState;

    /**
     * Handed to the RecommendationAdapter only when a recommendation holder gets its first
     * adapter.
     */
    private List<RecommendationInfo> recommendations;

    private OnCommentHeaderListener headerListener;
    private OnCommentActionListener commentActionListener;
    /**
     * Protected so subclasses can also ask for login; every call site here checks it for null
     * first.
     */
    protected OnLoginRequiredListener loginListener;
    private OnRecommendClickListener recommendListener;

    public interface OnRecommendClickListener {
        void onRecommendClick(int position, RecommendationInfo tag);
    }

    public interface OnCommentActionListener {
        void onCommentSelected(@NonNull Comment comment);
        void onCommentItemClick(@NonNull Segment segment, final int position, final Comment comment);
        void onAvatarClick(String userId);
        void onPraiseClick(@NonNull Segment segment, final int position, @NonNull Comment comment);
        void onCommentLongPress(@NonNull Segment segment, final int position, @NonNull Comment comment);
    }

    public interface OnCommentHeaderListener {
        RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);
        void bindHeaderViewHolder(RecyclerView.ViewHolder holder, Object data);
    }

    public interface OnLoginRequiredListener {
        void login(String from);
    }

    /**
     * Holder for view type 2; onBindViewHolder binds nothing for it, so its layout is static.
     */
    public class HotTitleViewHolder extends RecyclerView.ViewHolder {

        public HotTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for view type 3, whose text bindAllTitle fills in.
     */
    public class AllTitleViewHolder extends RecyclerView.ViewHolder {

        TextView allTitleText;

        public AllTitleViewHolder(View itemView) {
            super(itemView);
            allTitleText = (TextView) itemView.findViewById(R.id.commentalltitle_all);
        }
    }

    /**
     * Holder for view type 6, a row that hosts its own horizontal one-row grid of recommendations.
     */
    public class RecommendationViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.itemcommentrecommendation_recyclerview);
            recyclerView.setHasFixedSize(true);
            // Also overwrites the adapter-wide recommendLayoutManager, so saveRecommendState
            // always reads the manager of the most recently created holder.
            recommendLayoutManager = new GridLayoutManager(itemView.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(recommendLayoutManager);
        }
    }

    /**
     * Holder for view type 4. It does not keep the data it was bound with; each click looks the
     * row up again through bindCurrentItem, so segment, position and comment describe the row as
     * it is at click time.
     */
    public class CommentContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CommentItemHolder contentBinding;

        int position;
        Segment segment;
        Comment comment;

        public CommentContentViewHolder(View itemView) {
            super(itemView);
            contentBinding = CommentItemHolder.create(fragment, itemView);
            contentBinding.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press is consumed (returns true) only when a listener exists and the
                    // row resolves to a Comment; otherwise the event passes on.
                    boolean bind = false;
                    if (commentActionListener != null)  {
                        bind = bindCurrentItem();
                        if (bind) {
                            commentActionListener.onCommentLongPress(segment, position, comment);
                            return true;
                        }
                    }
                    return false;
                }
            });
            contentBinding.avatar.setOnClickListener(this);
            contentBinding.layout.setOnClickListener(this);
            contentBinding.praiseLayout.setOnClickListener(this);
            contentBinding.subcommentLayout.setOnClickListener(this);
            contentBinding.clickMoreText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Nothing is resolved and no login is requested unless an action listener is set.
            if (commentActionListener == null) {
                return;
            }
            if (!bindCurrentItem()) {
                return;
            }
            switch (v.getId()) {
                case R.id.commentitem_avatar: {
                    commentActionListener.onAvatarClick(comment.getUser().getUid());
                    break;
                }
                case R.id.commentitem_layout: {
                    // Opening a comment needs a logged-in user; a guest gets a login request
                    // tagged "LoginFromComment" instead.
                    if (UserUtil.getInstance().isLoggedIn()) {
                        commentActionListener.onCommentItemClick(segment, position, comment);
                    } else {
                        if (loginListener != null)
                            loginListener.login("LoginFromComment");
                    }
                    break;
                }
                case R.id.commentitem_subcomment_layout: {
                    commentActionListener.onCommentSelected(comment);
                    break;
                }
                case R.id.commentitem_clickmore: {
                    // The "more" link opens the parent of this comment rather than the comment
                    // itself.
                    commentActionListener.onCommentSelected(comment.getParent());
                    break;
                }
                case R.id.commentitem_praise_layout: {
                    // The praise tap acts only while this flag is true; it is switched to false
                    // just before the listener is called, so later taps do nothing until something
                    // sets it back to true.
                    if (comment.getLoading().get()) {
                        if (!UserUtil.getInstance().isLoggedIn()) {
                            if (loginListener != null)
                                loginListener.login("LoginFromApprove");
                        } else {
                            // A comment already approved is not praised again.
                            if (!comment.isApprove()) {
                                // Checked before the count changes, so without a connection the
                                // praise count and the flag stay untouched.
                                if(!ConnectionUtils.isConnected()){
                                    CustomToast.makeText(context, context.getResources().getString(R.string.network_error)).show();
                                    return;
                                }
                                // The count is raised in the view first, then the listener is
                                // told.
                                contentBinding.incrementPraise();
                                comment.getLoading().compareAndSet(true, false);
                                commentActionListener.onPraiseClick(segment, position, comment);
                            }
                        }
                    }
                    break;
                }

            }
        }

        /**
         * Maps the holder's current layout position to its segment and to the position inside that
         * segment. Stores segment, position and comment for the listeners. Returns false when the
         * position is out of range, no segment covers it, or the row is not a Comment.
         */
        private boolean bindCurrentItem() {
            int pos = getLayoutPosition();
            // The position can be stale, e.g. -1 after the row was removed; items.size() - 1 is
            // the last valid index, and with an empty list every position fails.
            if (pos < 0 || pos > items.size() - 1) {
                return false;
            }
            segment = findSegmentAt(pos);
            if (segment == null)
                return false;
            // Turns the adapter position into an index inside the segment, e.g. adapter position 7
            // in a segment starting at 5 gives 2, if toLocalPosition subtracts the segment's
            // start.
            position = toLocalPosition(segment, pos);
            MultiTypeAdapter.AdapterData<?> data = segment.getItem(position);
            // Title and header rows share segments with comments, so a click on them must not
            // reach the listener.
            if (!(data.getData() instanceof Comment)) {
                return false;
            }
            comment = (Comment) data.getData();
            return true;
        }
    }

    @Nullable
    public Context getAttachedContext() {
        return context;
    }

    /**
     * Only the fragment is stored; context and inflater wait for attachment.
     */
    public BaseCommentAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @CallSuper
    public <T extends BaseCommentAdapter> T copyTo(T copy) {
        copy = super.copyTo(copy);
        ((BaseCommentAdapter) copy).recommendState = recommendState;
        ((BaseCommentAdapter) copy).recommendations = recommendations;
        return copy;
    }

    @Override
    @CallSuper
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // RecyclerView calls this before it asks for any holder, so the inflater is ready when
        // onCreateViewHolder runs.
        context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    @CallSuper
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        context = null;
        inflater = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown type or a header row with no listener; onBindViewHolder
        // returns early on a null holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 4:
                holder = createContentHolder(parent);
                break;
            case 2:
                holder = createHotTitleHolder(parent);
                break;
            case 3:
                holder = createAllTitleHolder(parent);
                break;
            // The header holder comes wholly from the listener.
            case 1:
                if (headerListener != null)
                    holder = headerListener.createHeaderViewHolder(parent);
                else
                    MagicLog.debug(TAG, "mCommentHeaderListener == null");
                break;
            case 6:
                holder = createRecommendationHolder(parent);
                break;

            default:
                MagicLog.debug(TAG, "should not happen !!!");
        }
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Saves through the holder's own layout manager so the position survives recycling;
        // onBindViewHolder restores it.
        if (holder instanceof RecommendationViewHolder) {
            RecyclerView.LayoutManager manager = ((RecommendationViewHolder) holder).recyclerView.getLayoutManager();
            if (manager != null) {
                recommendState = manager.onSaveInstanceState();
            }
        }
    }

    /**
     * Public for callers that need the state before the holder is destroyed without being
     * detached, e.g. when the hosting view goes away. Has no effect until a recommendation holder
     * has been created.
     */
    public void saveRecommendState() {
        if (recommendLayoutManager != null) {
            MagicLog.debug(TAG, "recommend holder is destory");
            recommendState = recommendLayoutManager.onSaveInstanceState();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder == null) {
            return;
        }
        // The row's type decides which cast below is made, so a holder must have been created for
        // the same type; a mismatch would throw ClassCastException.
        int type = items.get(pos).getType();
        MultiTypeAdapter.AdapterData<?> item = items.get(pos);
        switch (type) {
            case 4:
                CommentContentViewHolder h = (CommentContentViewHolder) holder;
                CommentItemHolder binding = h.contentBinding;
                // A type 4 row whose data is not a Comment keeps whatever the holder showed
                // before.
                if (item.getData() != null && item.getData() instanceof Comment)
                    binding.bind((Comment) item.getData());
                break;
            case 3:
                bindAllTitle(holder, item);
                break;
            case 1:
                if (headerListener != null)
                    headerListener.bindHeaderViewHolder(holder, item.getData());
                break;
            case 6:

                RecommendationViewHolder recommendationHolder = (RecommendationViewHolder) holder;
                RecommendationAdapter adapter = (RecommendationAdapter) recommendationHolder.recyclerView.getAdapter();
                // The adapter is built once per holder view and its click listener set once; later
                // binds of the same holder reuse it.
                if (adapter == null) {
                    adapter = new RecommendationAdapter(fragment, recommendations);
                    recommendationHolder.recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new RecommendationAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, RecommendationInfo tag) {
                            if (recommendListener != null) {
                                recommendListener.onRecommendClick(position, tag);
                            }
                        }
                    });
                }
                // Restores the state saved on detach. It is applied through the layout manager
                // of the holder being bound.
                if (recommendState != null && recommendationHolder.recyclerView.getLayoutManager() != null) {
                    recommendationHolder.recyclerView.getLayoutManager().onRestoreInstanceState(recommendState);
                    MagicLog.debug(TAG, "recommend holder is restore");
                }
                break;
            default:
                break;

        }
    }
    /**
     * Each create method inflates without attaching to parent, as RecyclerView adds the view
     * itself.
     */
    private RecyclerView.ViewHolder createRecommendationHolder(ViewGroup parent) {
        return new RecommendationViewHolder(inflater.inflate(R.layout.layout_comment_recommendation, parent, false));
    }
    private RecyclerView.ViewHolder createHotTitleHolder(ViewGroup parent) {
        return new HotTitleViewHolder(inflater.inflate(R.layout.layout_comment_hottitle, parent, false));
    }

    private RecyclerView.ViewHolder createAllTitleHolder(ViewGroup parent) {
        return new AllTitleViewHolder(inflater.inflate(R.layout.layout_comment_alltitle, parent, false));
    }

    private RecyclerView.ViewHolder createContentHolder(ViewGroup parent) {
        return new CommentContentViewHolder(inflater.inflate(R.layout.layout_comment_content, parent, false));
    }

    private void onBindPlaceholder(RecyclerView.ViewHolder holder) {
    }

    private void bindAllTitle(RecyclerView.ViewHolder holder, MultiTypeAdapter.AdapterData<?> item) {
        Object data = item.getData();
        // Only an Integer count is shown, e.g. 42 becomes "全部评论 42条"; any other data leaves the
        // previous text.
        if (data != null && data instanceof Integer) {
            AllTitleViewHolder h = (AllTitleViewHolder) holder;
            h.allTitleText.setText("全部评论 " + data + "条");
        }
    }

    /**
     * Must be set before the first recommendation row is bound to reach that row's adapter.
     */
    public void setRecommendations(List<RecommendationInfo> recommendations) {
        this.recommendations = recommendations;
    }

    public void setHeaderListener(OnCommentHeaderListener mHeaderListener) {
        this.headerListener = mHeaderListener;
    }

    public void setCommentActionListener(OnCommentActionListener mCommentActionListener) {
        this.commentActionListener = mCommentActionListener;
    }

    public void setLoginListener(OnLoginRequiredListener mLoginListener) {
        this.loginListener = mLoginListener;
    }

    public void setRecommendListener(OnRecommendClickListener recommendListener) {
        this.recommendListener = recommendListener;
    }


}
