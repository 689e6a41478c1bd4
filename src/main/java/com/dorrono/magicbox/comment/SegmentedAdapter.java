/*
 * Splits the flat item list of MultiTypeAdapter into ordered segments, each owning a contiguous
 * run of rows that starts at its startPosition. Edits go through a Segment, which first changes
 * its own list and then calls back into the owning adapter. The adapter copies the change into the
 * flat list, shifts the start of every later segment and sends the matching RecyclerView
 * notification. Batch mode suppresses those notifications and sends one full refresh when it ends.
 */
package com.dorrono.magicbox.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrono.libs.log.MagicLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SegmentedAdapter extends MultiTypeAdapter {

    public static final String TAG = "SegmentAdapter";

    /**
     * Kept in row order; startPosition values never decrease along this list, and an empty segment
     * shares its start with the next one.
     */
    private List<Segment> segments = new ArrayList<>();
    private boolean batchUpdating;

    @CallSuper
    public <T extends SegmentedAdapter> T copyTo(T dest) {
        // Besides sharing the lists, this moves every segment's owner to dest, so edits through
        // existing segments now update and notify dest instead of this adapter.
        SegmentedAdapter copy = super.copyTo(dest);
        copy.segments = segments;
        for (Segment s : segments) {
            s.owner = copy;
        }
        copy.batchUpdating = batchUpdating;
        return (T) copy;
    }

    @NonNull
    public Segment addSegment(int type) {
        Segment s = new Segment(type, super.items.size(), this);
        segments.add(s);
        return s;
    }

    public void clearAll() {
        for (Segment segment : segments) {
            segment.clear();
        }
    }

    @Nullable
    protected Segment findSegmentAt(int position) {
        for (int i = segments.size() - 1; i >= 0; --i) {
            Segment s = segments.get(i);
            if (position < s.startPosition) {
                int previous = i - 1;
                if (previous >= 0) {
                    Segment previousSegment = segments.get(previous);
                    if (previousSegment.getCount() != 0 && position >= previousSegment.startPosition) {
                        return previousSegment;
                    } else {
                        continue;
                    }
                }
                continue;
            }
            if (position < s.startPosition + s.getCount()) {
                return s;
            }
        }
        MagicLog.debug(TAG, "not found list for this position");
        return null;
    }

    public int indexOfSegment(@NonNull Segment segment) {
        return segments.indexOf(segment);
    }

    public int toLocalPosition(Segment segment, int position) {
        return position - segment.startPosition;
    }

    public int toGlobalPosition(Segment segment, int localPosition) {
        return segment.startPosition + localPosition;
    }

    private void removeItems(Segment segment, int localPosition, int count) {
        // Only segments after this one move, so this segment's own start, and the global position
        // computed from it next, stay unchanged.
        this.shiftSegments(segment, -count);
        int globalPosition = toGlobalPosition(segment, localPosition);
        super.items.subList(globalPosition, globalPosition + count).clear();
        if (!batchUpdating) {
            this.notifyItemRangeRemoved(globalPosition, count);
        }
    }

    private void insertItems(Segment segment, int localPosition, int count) {
        this.shiftSegments(segment, +count);
        int globalPosition = toGlobalPosition(segment, localPosition);
        // The segment must already hold the new items at localPosition, since they are read back
        // from it; Segment calls this only after changing its own list.
        super.items.addAll(globalPosition, new ArrayList<>(segment.getItems(localPosition, localPosition + count)));
        if (!batchUpdating) {
            this.notifyItemRangeInserted(globalPosition, count);
        }
    }

    private void changeItems(Segment segment, int localPosition, int count) {
        int globalPosition = toGlobalPosition(segment, localPosition);
        // Replaces flat entries one by one from the segment: count 2 at local position 1 copies
        // local entries 1 and 2.
        for (int i = 0; i <= count - 1; ++i) {
            super.items.set(globalPosition + i, segment.getItem(localPosition + i));
        }
        if (!batchUpdating) {
            this.notifyItemRangeChanged(globalPosition, count);
        }
    }

    /**
     * Ending batch mode sends notifyDataSetChanged because the individual notifications were
     * skipped; entering batch mode or repeating the current mode only sets the flag.
     */
    public void setBatchMode(boolean batch) {
        if (batchUpdating && !batch) {
            batchUpdating = false;
            notifyDataSetChanged();
        } else {
            batchUpdating = batch;
        }
    }


    private void shiftSegments(Segment from, int shift) {
        int fromIndex = indexOfSegment(from);
        for (int i = fromIndex + 1; i <= segments.size() - 1; ++i) {
            Segment next = segments.get(i);
            next.startPosition += shift;
        }
    }

    public static class Segment {
        private int type;
        private int startPosition;
        private SegmentedAdapter owner;
        private List<AdapterData<?>> items = new ArrayList<>();

        private Segment(int type, int startPosition, SegmentedAdapter owner) {
            super();
            this.type = type;
            this.startPosition = startPosition;
            this.owner = owner;
        }

        public int getType() {
            return type;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public AdapterData<?> getItem(int localPosition) {
            return items.get(localPosition);
        }

        /**
         * Matches on both type and payload equality through AdapterData, returning -1 when no
         * entry matches.
         */
        public <E> int indexOfItem(int type, E item) {
            return items.indexOf(new AdapterData<>(type, item));
        }

        public <E> void addItem(int type, E item) {
            items.add(new AdapterData<>(type, item));
            // The new item sits at the old size, which is the last index after adding.
            owner.insertItems(this, items.size() - 1, 1);
        }

        public <E> void insertItem(int localPosition, int type, E item) {
            items.add(localPosition, new AdapterData<>(type, item));
            owner.insertItems(this, localPosition, 1);
        }

        public <E> void addItems(int type, Collection<E> items) {
            insertItems(this.items.size(), type, items);
        }

        /**
         * Here items is the parameter, so the count passed on is the collection's size, which
         * equals the number of wrappers added.
         */
        public <E> void insertItems(int localPosition, int type, Collection<E> items) {
            List<AdapterData<?>> tmp = new ArrayList<>();
            for (E item : items) {
                tmp.add(new AdapterData<>(type, item));
            }
            this.items.addAll(localPosition, tmp);
            owner.insertItems(this, localPosition, items.size());
        }

        public void insertRawItems(int localPosition, Collection<AdapterData<?>> rawItems) {
            items.addAll(localPosition, rawItems);
            owner.insertItems(this, localPosition, rawItems.size());
        }

        public void removeItem(int localPosition) {
            items.remove(localPosition);
            owner.removeItems(this, localPosition, 1);
        }

        public void removeRange(int fromLocal, int toLocal) {
            // Clearing a sublist removes local indices from fromLocal up to but not including
            // toLocal; clear() calls this with the whole range, which may be empty.
            items.subList(fromLocal, toLocal).clear();
            owner.removeItems(this, fromLocal, toLocal - fromLocal);
        }

        public <E> void setItem(int localPosition, int type, E item) {
            items.set(localPosition, new AdapterData<>(type, item));
            owner.changeItems(this, localPosition, 1);
        }

        public <E> void updateItem(int localPosition, E item) {
            // Keeps the existing view type and only swaps the payload.
            AdapterData current = items.get(localPosition);
            setItem(localPosition, current.getType(), item);
        }

        /**
         * Copies the segment's entry into the flat list again and notifies a change, for when a
         * payload was changed in place.
         */
        public void refreshItem(int localPosition) {
            owner.changeItems(this, localPosition, 1);
        }

        public List<AdapterData<?>> getItems(int fromLocal, int toLocal) {
            return items.subList(fromLocal, toLocal);
        }


        public int getCount() {
            return items.size();
        }

        public boolean isEmpty() {
            return items.size() == 0;
        }

        public void clear() {
            removeRange(0, items.size());
        }


        /**
         * Builds wrappers without touching any adapter, for use with insertRawItems.
         */
        public static <E> List<AdapterData<E>> wrapItems(int type, Collection<E> items) {
            List<AdapterData<E>> tmp = new ArrayList<>();
            for (E item : items) {
                tmp.add(new AdapterData<>(type, item));
            }
            return tmp;
        }
    }


}
