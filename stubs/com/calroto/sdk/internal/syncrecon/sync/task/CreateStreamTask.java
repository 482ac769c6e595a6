package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.core.TransportClient;
import com.calroto.transport.core.Stream;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class CreateStreamTask extends SyncTask<Stream, Stream> {

    public CreateStreamTask(TransportClient transport, SyncMaster.Persistence persistence, Stream stream) {
        super(transport, persistence, stream);

    }

    @Override
    protected Object execute() throws Exception {
        return transport.createStream(input);
    }
}
