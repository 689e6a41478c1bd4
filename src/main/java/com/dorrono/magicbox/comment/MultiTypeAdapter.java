/*
 * Base RecyclerView adapter whose rows come from one flat list of AdapterData, each pairing a view
 * type with a payload. The row count and view types are read from that list and cannot be
 * overridden, so subclasses only create and bind views.
 */
package com.dorrono.magicbox.comment;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<AdapterData> items = new ArrayList<>();
    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @CallSuper
    public <T extends MultiTypeAdapter> T copyTo(T dest) {
        dest.items = items;
        return dest;
    }

    /**
     * Pairs a view type with a payload; equals and hashCode use both, so two wrappers with the
     * same type and equal data match, which Segment.indexOfItem relies on.
     */
    public static class AdapterData<T> {

        private int type;
        private T data;

        public AdapterData(int type, T data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AdapterData<?> that = (AdapterData<?>) o;

            return this.type == that.type && this.data.equals(that.data);
        }

        @Override
        public int hashCode() {
            int result = type;
            result = 31 * result + data.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "AdapterData{" +
                    "type=" + type +
                    ", data=" + data +
                    '}';
        }
    }


}
