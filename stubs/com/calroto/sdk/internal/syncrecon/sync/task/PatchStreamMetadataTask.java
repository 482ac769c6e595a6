package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.core.TransportClient;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.transport.core.Stream;

import java.util.List;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class PatchStreamMetadataTask extends SyncTask<Stream, Void> {
    private final List<RemoteKeyedValueImpl> patches;
    private final Long metadataDate;

    public PatchStreamMetadataTask(Stream stream, List<RemoteKeyedValueImpl> patches, Long metadataDate, TransportClient transport,
                                   SyncMaster.Persistence persistence) {
        super(transport, persistence, stream);
        this.patches = patches;
        this.metadataDate = metadataDate;
    }

    @Override
    protected Object execute() throws Exception {
        transport.patchStreamMetadata(input, patches, metadataDate);
        return null;
    }
}
