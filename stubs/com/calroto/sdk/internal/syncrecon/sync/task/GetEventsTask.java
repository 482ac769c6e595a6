/*
 * Fetches eventCount events through the transport, appends them to the shared results, and adds
 * their count to the progress if one is set.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.core.TransportClient;
import com.calroto.sdk.internal.syncrecon.SyncRecon;
import com.calroto.sdk.internal.syncrecon.SyncReconProgress;
import com.calroto.transport.core.Event;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class GetEventsTask extends SyncTask<GetEventsTask.Arg, List<Event>> {
    public static class Arg {
        final int eventCount;
        final SyncRecon.Type type;
        final boolean replayEvents;
        final AtomicReference<SyncReconProgress> progress;

        public Arg(int eventCount, SyncRecon.Type type, boolean replayEvents, AtomicReference<SyncReconProgress> progress) {
            this.eventCount = eventCount;
            this.type = type;
            this.replayEvents = replayEvents;
            this.progress = progress;
        }
    }

    private final SyncMaster.Results results;

    public GetEventsTask(TransportClient transport, SyncMaster.Persistence persistence, SyncMaster.Results results, Arg arg) {
        super(transport, persistence, arg);
        this.results = results;
    }

    @Override
    protected Object execute() throws Exception {
        List<Event> events = transport.getEvents(input.eventCount);
        results.events.addAll(events);
        SyncReconProgress progress = input.progress.get();
        if (progress != null) progress.addProgress(events.size());
        return events;
    }
}
