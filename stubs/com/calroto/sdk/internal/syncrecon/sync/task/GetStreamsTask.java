/*
 * Lists the transport's streams and, if the progress total is not set yet, sets it to the number
 * of streams.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.core.TransportClient;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.syncrecon.SyncReconProgress;
import com.calroto.transport.core.Stream;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class GetStreamsTask extends SyncTask<AtomicReference<SyncReconProgress>, List<Stream>> {

    public GetStreamsTask(UUID identifier, String key, TransportClient transport, SyncMaster.Persistence persistence,
                          LayerClient.Options.HistoricSyncPolicy historicSyncPolicy, AtomicReference<SyncReconProgress> progress) {
        super(transport, persistence, progress);

    }

    @Override
    protected Object execute() throws Exception {
        List<Stream> streams = transport.getStreams();
        SyncReconProgress progress = input.get();
        if (progress != null && !progress.isTotalSet()) progress.setTotalSteps(streams.size());
        return streams;
    }
}
