/*
 * A task state that records, per concrete state class and config name, which tasks are currently
 * in it. Entering adds the task to the shared list and leaving removes it. The manager reads these
 * lists to pause active tasks or resume queued ones.
 */
package com.dorrono.android.lib.download2;

import com.dorrono.android.lib.download.statemachine.BaseState;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ManagedTask extends BaseState {

    /**
     * Shared by every manager and state, keyed by state class simple name plus config name.
     */
    static final Map<String, LinkedList<DownloadTask>> taskListsByKey = new HashMap<String, LinkedList<DownloadTask>>();

    protected final DownloadTask task;
    protected LinkedList<DownloadTask> taskList;
    private boolean registered;

    public ManagedTask(DownloadTask task) {
        this(task, false);
    }

    /**
     * When local is true, no list is bound and register and unregister do nothing. Otherwise
     * task.manager must already be set.
     */
    public ManagedTask(DownloadTask task, boolean local) {
        this.task = task;
        this.registered = !local;
        if (!local) {
            if (task.manager == null) {
                throw new IllegalArgumentException(
                        "new instance should be called after task.manager get value");
            }
            this.taskList = task.manager.getTaskList(this.getClass());
        }
    }

    @Override
    public void register() {
        if (registered) {
            // A second register adds the task again. remove takes out only the first copy.
            taskList.offer(task);
        }
    }

    @Override
    public void unregister() {
        if (registered) {
            taskList.remove(task);
        }
    }

}
