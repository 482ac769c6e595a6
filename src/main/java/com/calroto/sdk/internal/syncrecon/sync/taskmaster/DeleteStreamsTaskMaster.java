/*
 * Queues one prepared DeleteStreamTask per stream the persistence store marks for deletion, but
 * only for streams that carry a remote id; the rest are removed from persistence directly inside
 * start(). Tasks in state 1 are run at once, and any task that later changes to state 1 is run
 * from onTaskStateChanged. When every stream was handled locally, no task exists and the master
 * sets state 3 and returns false.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.task.Task;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.task.DeleteStreamTask;
import com.calroto.transport.core.Stream;
import com.calroto.transport.core.TransportClient;

public class DeleteStreamsTaskMaster extends TaskMaster {
    private final SyncMaster.Persistence persistence;
    private final TransportClient transport;

    public DeleteStreamsTaskMaster(com.calroto.tasks.manager.TaskManager abstractManager, SyncMaster.Persistence persistence, TransportClient transport) {
        super(abstractManager);
        this.persistence = persistence;
        this.transport = transport;
    }

    @Override
    public boolean start() {
        // Create tasks for each item in persistence store and enqueue
        for (Stream stream : persistence.getStreamsToDelete()) {
            if (stream.getRemoteId() == null) {
                // Without a remote id only the persistence record is deleted
                persistence.deleteStream(stream.getId());
            } else {
                Task task = new DeleteStreamTask(transport, persistence, stream).prepare();
                addTasks(new Task[]{task});
            }
        }

        if (getTasks().isEmpty()) {

            setState(3);
            return false;
        } else {
            // Only tasks already in state 1 after prepare() run here; the others wait for
            // onTaskStateChanged to report state 1.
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
