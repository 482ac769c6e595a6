/*
 * Fetches the stream list through a single GetStreamsTask that receives the identifier, key,
 * transport, persistence, historic sync policy and progress reference. start() adds and runs that
 * task unconditionally and always returns true. onTaskStateChanged runs it on state 1, captures
 * its result on state 3 or 4 and logs its queued messages on state Integer.MAX_VALUE, after which
 * getStreams() exposes the captured list.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.task.Task;
import com.calroto.tasks.task.TaskMessage;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.syncrecon.SyncReconProgress;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.task.GetStreamsTask;
import com.calroto.sdk.internal.utils.Log;
import com.calroto.transport.core.Stream;
import com.calroto.transport.core.TransportClient;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class GetStreamsTaskMaster extends TaskMaster {
    private static final Log.Tag tag = Log.tag(GetStreamsTaskMaster.class);

    private final UUID identifier;
    private final String key;
    private final SyncMaster.Persistence persistence;
    private final TransportClient transport;
    private final LayerClient.Options.HistoricSyncPolicy historicSyncPolicy;
    private final AtomicReference<SyncReconProgress> progress;
    private List<Stream> streams;

    public GetStreamsTaskMaster(UUID identifier, String key, com.calroto.tasks.manager.TaskManager abstractManager, SyncMaster.Persistence persistence, TransportClient transport, LayerClient.Options.HistoricSyncPolicy historicSyncPolicy, AtomicReference<SyncReconProgress> progress) {
        super(abstractManager);
        this.identifier = identifier;
        this.key = key;
        this.persistence = persistence;
        this.transport = transport;
        this.historicSyncPolicy = historicSyncPolicy;
        this.progress = progress;
    }

    @Override
    public boolean start() {
        GetStreamsTask task = new GetStreamsTask(identifier, key, transport, persistence, historicSyncPolicy, progress);
        addTasks(new Task[]{task.prepare()});
        // Unlike the other masters in this package, the task is run without first checking that it
        // is in state 1.
        runTask(task);
        return true;
    }


    @Override
    protected void onTaskStateChanged(Task task, int taskIndex, int state) {
        switch (state) {
            case 1:
                runTask(task);
                break;
            case 3:
            case 4:
                // Keep the first result only
                if (streams == null) streams = (List<Stream>) ((GetStreamsTask) task).getResult();
                break;
            case Integer.MAX_VALUE:
                for (TaskMessage message : (Queue<TaskMessage>) task.getMessages()) Log.d(tag, message.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Returns null until the task has reported state 3 or 4 with a non-null result.
     */
    public List<Stream> getStreams() {
        return streams;
    }
}
