package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.core.TransportClient;
import com.calroto.transport.core.Stream;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class GetStreamMetadataTask extends SyncTask<Stream, Long> {
    private final Long since;

    public GetStreamMetadataTask(Stream stream, Long since, TransportClient transport, SyncMaster.Persistence persistence) {
        super(transport, persistence, stream);
        this.since = since;
    }

    @Override
    protected Object execute() throws Exception {
        return transport.getStreamMetadata(input, since);
    }
}
