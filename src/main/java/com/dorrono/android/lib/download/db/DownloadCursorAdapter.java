/*
 * Adapts a DownloadCursor to list views, in the style of Android's CursorAdapter. dataValid
 * controls whether rows are exposed. With autoRequery, observers requery on content changes and
 * follow the cursor's own valid or invalid notifications. Subclasses supply newView and bindView.
 * swapCursor and changeCursor move the observers to a new cursor.
 */
package com.dorrono.android.lib.download.db;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrono.android.lib.download.DownloadTask;

public abstract class DownloadCursorAdapter extends BaseAdapter {

    protected boolean dataValid;
    protected DownloadCursor cursor;
    protected Context context;
    protected ChangeObserver changeObserver;
    protected DataSetObserver dataSetObserver;
    protected boolean autoRequery;

    public DownloadCursorAdapter(Context context, DownloadCursor cursor) {
        init(context, cursor, false);
    }

    public DownloadCursorAdapter(Context context, DownloadCursor cursor, boolean autoRequery) {
        init(context, cursor, autoRequery);
    }

    /**
     * Observers are created only when autoRequery is set and are registered only when a cursor is
     * present; dataValid starts as whether a cursor was given.
     */
    void init(Context context, DownloadCursor cursor, boolean autoRequery) {
        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.dataValid = cursorPresent;
        this.context = context;
        this.autoRequery = autoRequery;
        if (autoRequery) {
            changeObserver = new ChangeObserver();
            dataSetObserver = new CursorDataSetObserver();
        }
        if (cursorPresent) {
            if (changeObserver != null) {
                cursor.registerContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Returns the shared cursor moved to the row, not a copy; it stays valid only until the cursor
     * is moved again.
     */
    @Override
    public Object getItem(int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    public DownloadTask getTask(int position) {
        DownloadCursor cursor = (DownloadCursor) getItem(position);
        return cursor != null ? cursor.getTask() : null;
    }

    /**
     * Gives the row's _id, or -1 when the row is unavailable; hasStableIds relies on _id.
     */
    @Override
    public long getItemId(int position) {
        DownloadCursor cursor = (DownloadCursor) getItem(position);
        return cursor != null ? cursor.getId() : -1;
    }

    public String getUuidAt(int position) {
        String uuid = null;
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            uuid = cursor.getUuid();
        }
        return uuid;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * convertView is reused when given, but bindView always runs, so every shown row is rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v;
        if (convertView == null) {
            v = newView(context, cursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, context, cursor);
        return v;
    }

    /**
     * Unlike swapCursor, this closes the previous cursor.
     */
    public void changeCursor(DownloadCursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Passing the current cursor returns null with no notification. Otherwise observers move from
     * the old cursor to the new one, and listeners see changed or, for null, invalidated. The old
     * cursor is returned unclosed.
     */
    public Cursor swapCursor(DownloadCursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        DownloadCursor oldCursor = cursor;
        if (oldCursor != null) {
            if (changeObserver != null) {
                oldCursor.unregisterContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) {
                newCursor.registerContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            dataValid = true;
            notifyDataSetChanged();
        } else {
            dataValid = false;
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    /**
     * A null cursor gives an empty string.
     */
    public CharSequence convertToString(DownloadCursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    /**
     * Only with autoRequery and an open cursor; a failed requery marks the data invalid.
     */
    protected void requeryIfNeeded() {
        if (autoRequery && cursor != null && !cursor.isClosed()) {
            dataValid = cursor.requery();
        }
    }

    public abstract View newView(Context context, DownloadCursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, DownloadCursor cursor);

    private class ChangeObserver extends ContentObserver {

        public ChangeObserver() {
            // Handler() binds to the constructing thread's Looper, so the adapter must be created
            // on a looper thread, where onChange then runs.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            requeryIfNeeded();
        }

    }

    private class CursorDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetInvalidated();
        }

    }

}
