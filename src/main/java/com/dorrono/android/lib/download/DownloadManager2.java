/*
 * Declares the entry point for one download setup: it exposes its configuration and event bus,
 * creates tasks from requests, and finds tasks by uuid, either directly or through a Promise, or
 * pages through them by offset, limit and state.
 */
package com.dorrono.android.lib.download;

import com.dorrono.android.lib.download.config.DownloadConfig;
import com.dorrono.android.lib.download.db.DownloadCursor;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.tangye.utils.async.Promise;

public interface DownloadManager2 {

    DownloadConfig getConfig();
    EventBus getEventBus();

    DownloadTask createTask(DownloadRequest request);
    DownloadTask getTask(String uuid);

    Promise<DownloadTask> getTaskAsync(String uuid);
    Promise<List<DownloadTask>> queryTasks(long offset, int limit, int... states);
    DownloadCursor queryCursor(long offset, int limit, int... states);

}
