package com.dorrono.android.lib.download.event;

import com.dorrono.android.lib.download.DownloadTask;

/**
 * Events a download task posts on its manager's EventBus.
 */
public class TaskEvents {

    public static class StateChangedEvent {
        public final DownloadTask task;
        public final int newState;
        public final int oldState;

        public StateChangedEvent(DownloadTask task, int newState, int oldState) {
            this.task = task;
            this.newState = newState;
            this.oldState = oldState;
        }
    }

    /** The task's row has been inserted. */
    public static class TaskCreatedEvent {
        public final DownloadTask task;

        public TaskCreatedEvent(DownloadTask task) {
            this.task = task;
        }
    }

    /** The task's row has been deleted. */
    public static class TaskRemovedEvent {
        public final DownloadTask task;

        public TaskRemovedEvent(DownloadTask task) {
            this.task = task;
        }
    }

    public static class ProgressEvent {
        public final DownloadTask task;

        public ProgressEvent(DownloadTask task) {
            this.task = task;
        }
    }

    /** The task waits because the current network is not allowed or there is none. */
    public static class NetworkBlockedEvent {
        public final DownloadTask task;

        public NetworkBlockedEvent(DownloadTask task) {
            this.task = task;
        }
    }

    /** A task object has been collected; name is its manager's config name. */
    public static class TaskGcEvent {
        public final String uuid;
        public final String name;

        public TaskGcEvent(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

}
