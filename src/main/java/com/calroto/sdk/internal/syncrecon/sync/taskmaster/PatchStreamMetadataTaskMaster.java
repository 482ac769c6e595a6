/*
 * Sends pending keyed-value patches from persistence through the transport, one
 * PatchStreamMetadataTask per stream. start() groups the patches by the stream their remote stream
 * id resolves to, drops patches whose stream cannot be found, and queues a task only for streams
 * whose member list contains the key passed in. State 3 and a false return mean no patch or no
 * eligible stream; otherwise tasks in state 1 run at once and later ones run from
 * onTaskStateChanged.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.task.Task;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.task.PatchStreamMetadataTask;
import com.calroto.transport.core.Stream;
import com.calroto.transport.core.TransportClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatchStreamMetadataTaskMaster extends TaskMaster {
    private final String key;
    private final SyncMaster.Persistence persistence;
    private final TransportClient transport;

    public PatchStreamMetadataTaskMaster(com.calroto.tasks.manager.TaskManager abstractManager, String key, SyncMaster.Persistence persistence, TransportClient transport) {
        super(abstractManager);
        this.key = key;
        this.persistence = persistence;
        this.transport = transport;
    }

    @Override
    public boolean start() {
        final List<RemoteKeyedValueImpl> keyedValues = persistence.getKeyedValuesToPatch();
        if (keyedValues.isEmpty()) {
            // No patches? Nothing to do
            setState(3);
            return false;
        } else {

            // Organize patches by stream
            Map<Stream, List<RemoteKeyedValueImpl>> patchesByStream = new HashMap<Stream, List<RemoteKeyedValueImpl>>();
            // Caches lookups per remote stream id, so several patches for one stream cost a single
            // findStream call; ids that findStream cannot resolve are not cached and are looked up
            // again for each patch.
            Map<Long, Stream> streamCache = new HashMap<Long, Stream>();
            for (RemoteKeyedValueImpl patch : keyedValues) {
                Long remoteStreamId = patch.getStreamId();
                Stream stream = streamCache.get(remoteStreamId);
                if (stream == null) {
                    stream = persistence.findStream(remoteStreamId);
                    if (stream == null) {
                        continue;
                    }
                    streamCache.put(remoteStreamId, stream);
                }
                // Grouping keys on the Stream object, so patches with the same remote id share one
                // list because the cache returns the same instance.
                List<RemoteKeyedValueImpl> patches = patchesByStream.get(stream);
                if (patches == null) {
                    patches = new ArrayList<RemoteKeyedValueImpl>();
                    patchesByStream.put(stream, patches);
                }
                patches.add(patch);
            }

            for (Map.Entry<Stream, List<RemoteKeyedValueImpl>> entry : patchesByStream.entrySet()) {
                Stream stream = entry.getKey();
                // Streams without a member list are skipped entirely, and their patches are not
                // sent.
                if (stream.getMembers() == null) continue;
                if (stream.getMembers().contains(key)) {
                    Long metadataDate = null;
                    // For a stream whose metadata date is D, the task gets D minus
                    // SyncMaster.METADATA_DATE_OFFSET; without a date it gets null.
                    if (stream.hasMetadataDate()) metadataDate = stream.getMetadataDate() - SyncMaster.METADATA_DATE_OFFSET;
                    Task task = new PatchStreamMetadataTask(entry.getKey(), entry.getValue(), metadataDate, transport, persistence).prepare();
                    addTasks(new Task[]{task});
                }

            }


            if (getTasks().isEmpty()) {
                setState(3);
                return false;
            } else {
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
