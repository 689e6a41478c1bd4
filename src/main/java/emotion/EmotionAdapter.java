/*
 * Fills a list or grid with emotion images, one cell per EmotionItem, by looking up each item's
 * txt in the map shared through EmotionManager. A map value made only of digits is parsed as a
 * drawable resource id and shown as the Glide placeholder. Any other value is loaded as a network
 * URL, with a default image shown until it arrives. Cells are recycled, and a ViewHolder kept in
 * each view's tag saves the findViewById lookup.
 */
package emotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import valderex.libs.dorrono.com.commentbarlib.R;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {
    private List<EmotionItem> items;
    private LayoutInflater inflater;
    private Context context;
    private com.nostra13.universalimageloader.core.DisplayImageOptions parser;

    /**
     * The list reference is kept as given, not copied, so getCount and getItem see later changes
     * to it once the adapter is notified.
     */
    public EmotionAdapter(Context context, List<EmotionItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int pos, View item, ViewGroup group) {
        ViewHolder vh;
        // Only a fresh cell is inflated; a recycled one already carries its ViewHolder in the tag.
        if (item == null) {
            item = inflater.inflate(R.layout.item_emotion, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) item.findViewById(R.id.emotionitem_img);
            item.setTag(vh);
        } else {
            vh = (ViewHolder) item.getTag();
        }
        String txt = items.get(pos).getTxt();
        // An item whose txt has no map entry gets its pending load cleared and no image, so a
        // recycled cell does not keep the image it showed before.
        if (EmotionManager.getInstance().getEmotionMap().containsKey(txt)) {
            String url = EmotionManager.getInstance().getEmotionMap().get(txt);
            // EmotionManager stores local mipmap ids as decimal strings, so a digits-only value
            // means a local resource; anything else is treated as a URL.
            if (TextUtils.isDigitsOnly(url)) {
                // 本地
                Glide.with(context).load("").placeholder(Integer.parseInt(url)).crossFade(600).into(vh
                        .imageView);
            } else {
                // 网络
                Glide.with(context).load(url).placeholder(R.mipmap.comment_emotion_defaulth)
                        .crossFade(600).into(vh.imageView);
            }
        } else {
            Glide.clear(vh.imageView);
            vh.imageView.setImageDrawable(null);
        }
        return item;
    }

    /**
     * Holds the one ImageView per cell so getView does not search the view tree on every bind.
     */
    class ViewHolder {
        ImageView imageView;
    }
}
