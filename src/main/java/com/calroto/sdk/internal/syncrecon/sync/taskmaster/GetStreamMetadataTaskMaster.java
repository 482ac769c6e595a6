/*
 * Runs one GetStreamMetadataTask per entry of a caller-supplied map from stream to a Long value,
 * passing both to the task together with the transport and persistence. An empty map makes start()
 * set state 3 and return false before anything is built; otherwise the tasks in state 1 run at
 * once and any that later reach state 1 run from onTaskStateChanged.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.task.Task;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.task.GetStreamMetadataTask;
import com.calroto.transport.core.Stream;
import com.calroto.transport.core.TransportClient;

import java.util.Map;

public class GetStreamMetadataTaskMaster extends TaskMaster {
    private final SyncMaster.Persistence persistence;
    private final TransportClient transport;
    /**
     * Kept as given, not copied, so entries the caller adds or removes before start() change which
     * tasks are created.
     */
    private final Map<Stream, Long> metadataByStream;

    public GetStreamMetadataTaskMaster(com.calroto.tasks.manager.TaskManager abstractManager, SyncMaster.Persistence persistence, TransportClient transport, Map<Stream, Long> metadataByStream) {
        super(abstractManager);
        this.persistence = persistence;
        this.transport = transport;
        this.metadataByStream = metadataByStream;
    }

    @Override
    public boolean start() {
        if (metadataByStream.isEmpty()) {
            setState(3);
            return false;
        } else {
            // Create tasks for each stream and enqueue
            for (Map.Entry<Stream, Long> entry : metadataByStream.entrySet()) {
                Task task = new GetStreamMetadataTask(entry.getKey(), entry.getValue(), transport, persistence).prepare();
                addTasks(new Task[]{task});
            }

            if (getTasks().isEmpty()) {
                setState(3);
                return false;
            } else {
                // Returns true even if no task was in state 1 yet, since such tasks are run later
                // by onTaskStateChanged.
                for (Task t : getTasks()) if (t.getState() == 1) runTask(t);
                return true;
            }
        }
    }


    @Override
    protected void onTaskStateChanged(Task task, int taskIndex, int state) {
        if (state == 1) {
            runTask(task);
        }
    }
}
