/*
 * Shows a list of recommendation cards, each with a title, a cover image loaded through Glide and,
 * for goods entries, a price. Rows are built from the caller's list, which the adapter keeps by
 * reference, and taps on the cover are forwarded to an optional OnItemClickListener.
 */
package com.dorrono.magicbox.comment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.magicbox.databean.GoodsInfo;
import com.dorrono.magicbox.databean.RecommendationInfo;
import com.dorrono.magicbox.utils.PressFilterHelper;

import java.util.List;

public class RecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RecommendationInfo> items;
    /**
     * Used as the Glide lifecycle owner, so image loads follow this fragment's lifecycle.
     */
    private Fragment fragment;

    public RecommendationAdapter(Fragment fragment, List<RecommendationInfo> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommendation, parent, false);
        return new RecommendationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecommendationInfo recommendationInfo = items.get(position);
        RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder) holder;
        TextView titleView = recommendationViewHolder.titleView;
        titleView.setText(recommendationInfo.getTitle());
        String type = recommendationInfo.getType();
        // Entries whose type passes isType5 must be GoodsInfo instances, since they are cast
        // without a check; a price of 9.9, for example, shows as ￥9.9. Other entries hide the
        // price view, which also clears a price left over from a recycled holder.
        if (RecommendationInfo.isType5(type)) {
            GoodsInfo goodsInfo = (GoodsInfo) recommendationInfo;
            recommendationViewHolder.priceView.setText(String.format("￥%s", goodsInfo.getPrice()));
            recommendationViewHolder.priceView.setVisibility(View.VISIBLE);
        } else {
            recommendationViewHolder.priceView.setVisibility(View.GONE);
        }
        // The same default image serves as both placeholder and error image, and the cover fades
        // in over 600 ms.
        com.bumptech.glide.Glide.with(fragment).load(recommendationInfo.getCover())
                .centerCrop()
                .placeholder(R.drawable.taobao_recommend_default)
                .error(R.drawable.taobao_recommend_default)
                .crossFade(600)
                .into(recommendationViewHolder.coverView);
        PressFilterHelper.addPressFilter(recommendationViewHolder.coverView);
        // The listener is read at click time, so a listener set after binding still applies; the
        // position reported is the one this row had when it was bound.
        recommendationViewHolder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, recommendationInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, RecommendationInfo info);
    }

    /**
     * Caches the three child views, looked up once per inflated row.
     */
    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView priceView;

        public RecommendationViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.recommendation_title);
            priceView = (TextView) view.findViewById(R.id.recommendation_price);
            coverView = (ImageView) view.findViewById(R.id.recommendation_cover);
        }
    }
}
