package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.core.TransportClient;
import com.calroto.transport.core.Event;

import java.util.List;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class PostEventsTask extends SyncTask<List<Event>, Void> {

    public PostEventsTask(TransportClient transport, SyncMaster.Persistence persistence, List<Event> events) {
        super(transport, persistence, events);

    }

    @Override
    protected Object execute() throws Exception {
        transport.postEvents(input);
        return null;
    }
}
