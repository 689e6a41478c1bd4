/*
 * Shows category entries as square tiles, each half the screen wide, with a title and a cover
 * image loaded at the tile's pixel size. onCreateViewHolder records the tile size, and
 * onBindViewHolder uses it to request a sized cover URL. Taps and long presses on the cover go to
 * an optional listener, with the item and its adapter position.
 */
package com.dorrono.magicbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.magicbox.utils.ImageUrlBuilder;

public class CategoryAdapter extends BaseFragmentAdapter<CategoryItem> {

    private CategoryItemListener itemListener;
    protected int itemWidth ; //单个item宽度
    protected int itemHeight; //单个item高度

    public CategoryAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_category,parent,false);
        // Width is half the screen width in pixels, e.g. 1080 / 2 = 540, and the height equals it,
        // giving two square tiles per row. Both are kept in fields because binding reads them for
        // the image size.
        itemWidth =DensityUtil.getScreenWidth(context)/2;
        itemHeight = itemWidth ;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,itemHeight));
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CategoryViewHolder){
            CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
            CategoryItem categoryItem =items.get(position);
            // A null entry skips binding, so the recycled holder keeps what it showed before. For
            // a non-null entry, an empty name hides the title so no old text stays visible.
            if(categoryItem!=null){
                //标题
                if(!TextUtils.isEmpty(categoryItem.getName())){
                    viewHolder.titleView.setText(categoryItem.getName());
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.titleView.setVisibility(View.GONE);
                }
                //背景
                String imageUrl = ImageUrlBuilder.sizedUrl(categoryItem.getCoverUrl(), itemWidth, itemHeight);
                // The cover URL is sized to the tile dimensions recorded when holders were
                // created.
                loadImage(imageUrl,viewHolder.coverView);
            }
        }

    }

    public void setItemListener(CategoryItemListener listener){
        itemListener =listener;
    }

    public interface CategoryItemListener{
        public void onItemClick(int position,CategoryItem item);
        public void onItemLongClick(int position,CategoryItem item);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        ImageView coverView;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView =(TextView)itemView.findViewById(R.id.categoryItemTitleTv);
            coverView =(ImageView)itemView.findViewById(R.id.categoryItemBackgroundIv);
            coverView.setOnClickListener(this);
            coverView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemListener!=null){
                // getAdapterPosition can be -1 when the holder has no position, and the list may
                // have shrunk, so both bounds are checked before indexing.
                int position =getAdapterPosition();
                if(position<items.size()&&position>=0){
                    itemListener.onItemClick(position,items.get(position));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(itemListener!=null){
                int position =getAdapterPosition();
                if(position<items.size()&&position>=0){
                    itemListener.onItemLongClick(position,items.get(position));
                }
            }
            // Returning false leaves the long press unconsumed, so Android also delivers the click
            // on release and onItemClick runs after onItemLongClick.
            return false;
        }
    }
}
