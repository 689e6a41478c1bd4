/*
 * Shows a ranked list of consumers with avatar, name and amount. getItemViewType gives position 0
 * the first-place layout and every other position the normal layout. Binding loads avatars with
 * Glide through a fragment held in a weak reference, and skips the row once that fragment is gone.
 * Normal rows at positions 1 and 2 show badge images, later rows show a rank number. A tap on a
 * row or on its avatar, name or amount sends the user id to the listener set through
 * setOnConsumerClickListener.
 */
package com.dorrono.libs.vmovierlive.chat.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.magicbox.res.R;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;

import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;

public class TopConsumerAdapter extends BaseListAdapter<LiveChatUser> {

    /**
     * getItemViewType returns only this type or TYPE_NORMAL, so onCreateViewHolder never receives
     * another value.
     */
    private static final int TYPE_FIRST = 1;

    private static final int TYPE_NORMAL = 2;
    /**
     * Held weakly so the adapter does not keep the fragment alive. The fragment is also the owner
     * passed to Glide.with.
     */
    private final WeakReference<Fragment> fragmentRef;
    private final int firstType = 1;
    private final int normalType = 2;

    /**
     * When null, taps on rows are ignored.
     */
    private OnConsumerClickListener listener;

    public TopConsumerAdapter(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    // 创建View
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        // Only the two types from getItemViewType reach this switch, so holder is always set.
        switch (viewType) {
            case TYPE_FIRST:
                view = View.inflate(context, R.layout.vmlivelib_item_topconsumer_first, null);
                // Set here because inflating with a null parent drops the XML params.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new FirstConsumerViewHolder(view);
                break;
            case TYPE_NORMAL:
                view = View.inflate(context, R.layout.vmlivelib_item_topconsumer_normal, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new NormalConsumerViewHolder(view);
                break;
        }
        return holder;
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Once the fragment has been collected, the row keeps whatever it showed before.
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        if (position < 0) {
            return;
        }
        // items is non-null here because getItemCount returns 0 for a null list.
        LiveChatUser consumerUser = items.get(position);
        if (consumerUser == null) {
            return;
        }
        // Without a UserInfo the row keeps its previous content.
        UserInfo userInfo = consumerUser.getUserInfo();
        if (userInfo == null) {
            return;
        }

        // A missing portrait leaves url empty, so the view is reset to its placeholder.
        Uri avatarUri = userInfo.getPortraitUri();
        String url = "";
        if (avatarUri != null) {
            url = avatarUri.toString();
        }
        // 解析出头像Url、昵称、消费金额
        if (FirstConsumerViewHolder.class.isInstance(holder)) {
            // 豪门VIP, 当前位置为0
            FirstConsumerViewHolder firstConsumerViewHolder =
                    (FirstConsumerViewHolder) holder;
            if (!TextUtils.isEmpty(url)) {
                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
                Glide.with(fragment).load(url)
                        .placeholder(R.color.avatar_placeholder_color)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(firstConsumerViewHolder.avatarView);
            } else {
                // The cast selects the load(String) overload for the null model.
                Glide.with(fragment).load((String) null)
                        .placeholder(R.color.avatar_placeholder_color)
                        .into(firstConsumerViewHolder.avatarView);
            }

            // An empty name clears the previous text.
            if (!TextUtils.isEmpty(userInfo.getName())) {
                firstConsumerViewHolder.nameView.setText(userInfo.getName());
            } else {
                firstConsumerViewHolder.nameView.setText("");
            }
            // The amount is shown bare here, while normal rows add a label before it.
            firstConsumerViewHolder.amountView.setText(String.valueOf(consumerUser.getConsumeAmount()));
        } else if (NormalConsumerViewHolder.class.isInstance(holder)) {
            NormalConsumerViewHolder normalConsumerViewHolder =
                    (NormalConsumerViewHolder) holder;
            if (!TextUtils.isEmpty(url)) {
                Glide.with(fragment).load(url)
                        .placeholder(R.color.avatar_placeholder_color)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(normalConsumerViewHolder.avatarView);
            } else {
                Glide.with(fragment).load((String) null)
                        .placeholder(R.color.avatar_placeholder_color)
                        .into(normalConsumerViewHolder.avatarView);
            }
            if (!TextUtils.isEmpty(userInfo.getName())) {
                normalConsumerViewHolder.nameView.setText(userInfo.getName());
            } else {
                normalConsumerViewHolder.nameView.setText("");
            }
            // For an amount of 520 this reads "贡献  520", with two spaces after the label.
            normalConsumerViewHolder.amountView.setText(String.format("贡献  %s", consumerUser.getConsumeAmount()));
            // Every branch sets the visibility of both the rank and badge views, because a
            // recycled holder carries over the previous row's state.
            if (position == 1) {
                normalConsumerViewHolder.rankView.setVisibility(View.GONE);
                normalConsumerViewHolder.badgeView.setVisibility(View.VISIBLE);
                normalConsumerViewHolder.badgeView.setImageResource(R.mipmap
                        .vmlivelib_contribute_two);
            } else if (position == 2) {
                normalConsumerViewHolder.rankView.setVisibility(View.GONE);
                normalConsumerViewHolder.badgeView.setVisibility(View.VISIBLE);
                normalConsumerViewHolder.badgeView.setImageResource(R.mipmap
                        .vmlivelib_contribute_three);
            } else {
                // From position 3 on, the rank shown is position + 1; for example, position 3
                // shows "4".
                normalConsumerViewHolder.rankView.setVisibility(View.VISIBLE);
                normalConsumerViewHolder.badgeView.setVisibility(View.GONE);
                // 显示排名的数字
                normalConsumerViewHolder.rankView.setText(position + 1 + "");
            }
        }
    }

    // 获取View类型
    @Override
    public int getItemViewType(int position) {
        // Only the top entry gets the first-place layout, so an item that moves to or from
        // position 0 changes holder type.
        if (position == 0) {
            return TYPE_FIRST;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // Same as the base count: 0 for a null list, otherwise the list's size.
        return super.getItemCount();
    }

    // 豪门VIP
    private class FirstConsumerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        ImageView avatarView;
        TextView nameView;
        TextView amountView;

        FirstConsumerViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.topConsumerFirstAvatar);
            nameView = (TextView) view.findViewById(R.id.topConsumerFirstName);
            amountView = (TextView) view.findViewById(R.id.topConsumerFirstConsumeAmount);
            view.setOnClickListener(this);
            // Each child gets the same listener, so a tap on the avatar, name or amount acts like
            // a tap on the row.
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            amountView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be NO_POSITION (-1) or stale after an update, so it is checked
                // against the current list.
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    LiveChatUser consumerUser = items.get(position);
                    if (consumerUser != null) {
                        UserInfo userInfo = consumerUser.getUserInfo();
                        if (userInfo != null) {
                            // Only the user id is passed, unlike ChatRoomAdapter, which hands over
                            // the whole UserInfo.
                            listener.onConsumerClick(userInfo.getUserId());
                        }
                    }
                }
            }
        }
    }

    // 普通用户
    private class NormalConsumerViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView avatarView;
        TextView nameView;
        TextView amountView;
        ImageView badgeView;
        TextView rankView;

        NormalConsumerViewHolder(View view) {
            super(view);
            avatarView =
                    (ImageView) view.findViewById(R.id.topConsumerNormalAvatar);
            nameView = (TextView) view.findViewById(R.id.topConsumerNormalName);
            amountView = (TextView) view.findViewById(R.id.topConsumerNormalConsumeAmount);
            badgeView = (ImageView) view.findViewById(R.id.topConsumerNormalBadge);
            // Shown only from position 3 on; onBindViewHolder hides it for positions 1 and 2.
            rankView = (TextView) view.findViewById(R.id.topConsumerNormalPostion);
            view.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            amountView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                if (position < items.size() && position >= 0) {
                    LiveChatUser consumerUser = items.get(position);
                    if (consumerUser != null) {
                        UserInfo userInfo = consumerUser.getUserInfo();
                        if (userInfo != null) {
                            listener.onConsumerClick(userInfo.getUserId());
                        }
                    }
                }
            }
        }
    }

    public interface OnConsumerClickListener {
        void onConsumerClick(String userId);
    }

    public void setOnConsumerClickListener(OnConsumerClickListener listener) {
        this.listener = listener;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
