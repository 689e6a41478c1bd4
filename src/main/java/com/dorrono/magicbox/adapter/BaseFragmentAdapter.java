/*
 * Gives RecyclerView adapters hosted in a Fragment a shared base. It keeps the item list, plus the
 * activity context and an inflater taken from that fragment. Subclasses supply view creation and
 * binding, and call the helpers here to load images through Glide and to format durations and
 * counts. The list is replaced as a whole through setItems, and its size drives getItemCount.
 */
package com.dorrono.magicbox.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrono.libs.magicbaselib.utils.storage.CountFormatter;
import com.dorrono.magicbox.utils.DisplayFormatUtils;
import com.dorrono.magicbox.utils.GlideImageLoader;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseFragmentAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static int maskAlpha = 51;
    protected Fragment fragment;
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseFragmentAdapter(Fragment fragment) {
        // The context comes from the hosting activity, so a fragment with no activity yet is
        // rejected here instead of failing later in LayoutInflater.from.
        if (fragment == null || fragment.getActivity() == null) {
            throw new IllegalArgumentException("fragment is null");
        }
        this.fragment = fragment;
        context = fragment.getActivity();
        inflater = LayoutInflater.from(context);
    }


    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    protected void loadImage(String url, ImageView view) {
        GlideImageLoader.loadImageWithFade(fragment, url, view, maskAlpha);
    }

    protected String formatDuration(String duration) {
        return DisplayFormatUtils.formatDuration(duration, TimeUnit.SECONDS);
    }

    protected String formatText(String text) {
        return CountFormatter.formatCount(text);
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
