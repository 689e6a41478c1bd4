/*
 * Wraps a cursor over task rows and turns each row into a task. The wrapped cursor must have uuid
 * and _id columns. It registers itself on the event bus and marks itself changed when a
 * garbage-collection event names its config. After that, getTask no longer builds tasks from stale
 * rows. close() releases both the cursor and the bus registration.
 */
package com.dorrono.android.lib.download.db;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;

import com.dorrono.android.lib.download.DownloadTask;
import com.dorrono.android.lib.download.event.TaskEvents;
import com.dorrono.android.lib.download2.DownloadManager2;

import de.greenrobot.event.EventBus;

import java.util.logging.Logger;

public class DownloadCursor extends CursorWrapper {

    private String configName;
    private Cursor cursor;
    private Looper looper;
    private EventBus bus;
    private Logger logger;
    private boolean changed;

    protected final int uuidColumn;
    protected final int idColumn;

    DownloadCursor(Cursor cursor, Looper looper, Logger logger, EventBus bus, String configName) {
        super(cursor);
        this.cursor = cursor;
        this.looper = looper;
        this.bus = bus;
        this.configName = configName;
        this.logger = logger;
        this.logger.config("Cursor size = " + cursor.getCount());
        this.bus.register(this);
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select these
        // columns.
        uuidColumn = this.cursor.getColumnIndexOrThrow("uuid");
        idColumn = this.cursor.getColumnIndexOrThrow("_id");
    }

    public boolean isChanged() {
        return changed;
    }

    @SuppressWarnings("unused")
    public void onEvent(TaskEvents.TaskGcEvent event) {
        if (event.name.equals(configName)) {
            changed = true;
        }
    }

    public long getId() {
        return cursor.getLong(idColumn);
    }

    public String getUuid() {
        return cursor.getString(uuidColumn);
    }

    /**
     * A task already held by the manager is returned first. A task is built from the current row
     * only while the cursor is unchanged; otherwise an unknown uuid gives null.
     */
    public DownloadTask getTask() {
        String uuid = getUuid();
        if (uuid != null) {
            DownloadTask task = DownloadManager2.getInstance(configName).getTask(uuid);
            if (task == null && !changed) {
                task = com.dorrono.android.lib.download2.DownloadTask.fromCursor(looper, bus, cursor, configName, true);
            }
            return task;
        }
        return null;
    }

    @Override
    public void close() {
        // bus is cleared after unregistering, so repeated close() calls do not unregister twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    @Override
    @Deprecated
    public boolean requery() {
        // A successful requery also sets changed, which stops getTask from building tasks from
        // rows.
        changed = super.requery();
        return changed;
    }

}
