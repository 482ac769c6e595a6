/*
 * Wraps a single GetEventsTask built from the event count, sync type, replay flag and shared
 * progress reference passed to the constructor, plus the results object the task is given. start()
 * always adds exactly that one task, runs it if it is in state 1 and returns true; a later change
 * to state 1 runs it through onTaskStateChanged.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.task.Task;
import com.calroto.sdk.internal.syncrecon.SyncRecon;
import com.calroto.sdk.internal.syncrecon.SyncReconProgress;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.task.GetEventsTask;
import com.calroto.transport.core.TransportClient;

import java.util.concurrent.atomic.AtomicReference;

public class GetEventsTaskMaster extends TaskMaster {
    private final SyncMaster.Persistence persistence;
    private final TransportClient transport;
    private final SyncMaster.Results results;
    /**
     * Stored boxed from the int constructor argument, so it is never null.
     */
    private final Integer eventCount;
    private final SyncRecon.Type type;
    private final boolean replayEvents;
    /**
     * The same AtomicReference instance is handed to the task, so whoever holds it sees any value
     * the task sets.
     */
    private final AtomicReference<SyncReconProgress> progress;

    public GetEventsTaskMaster(com.calroto.tasks.manager.TaskManager abstractManager, SyncMaster.Persistence persistence, TransportClient transport,
                               int eventCount, SyncRecon.Type type, boolean replayEvents,
                               AtomicReference<SyncReconProgress> progress, SyncMaster.Results results) {
        super(abstractManager);
        this.persistence = persistence;
        this.transport = transport;
        this.eventCount = eventCount;
        this.type = type;
        this.replayEvents = replayEvents;
        this.progress = progress;
        this.results = results;
    }

    @Override
    public boolean start() {

        // Arg bundles the four sync options so the task constructor takes them as one value.
        GetEventsTask.Arg arg = new GetEventsTask.Arg(eventCount, type, replayEvents, progress);
        Task task = new GetEventsTask(transport, persistence, results, arg).prepare();
        addTasks(new Task[]{task});

        if (getTasks().isEmpty()) {
            setState(3);
            return false;
        } else {
            for (Task t : getTasks()) if (t.getState() == 1) runTask(t);
            return true;
        }
    }


    @Override
    protected void onTaskStateChanged(Task task, int taskIndex, int state) {
        if (state == 1) {
            runTask(task);
        }
    }
}
