package com.calroto.sdk.internal.syncrecon.sync;

import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.transport.core.Event;
import com.calroto.transport.core.Stream;

import java.util.List;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class SyncMaster {
    public static final long METADATA_DATE_OFFSET = 1;

    /** What the sync reads from and writes to the device's store. */
    public interface Persistence {
        List<Stream> getStreamsToCreate();

        List<Stream> getStreamsToDelete();

        void deleteStream(Long id);

        List<Event> getOutgoingEvents();

        List<RemoteKeyedValueImpl> getKeyedValuesToPatch();

        Stream findStream(Long remoteId);
    }

    /** The events a sync brought in. */
    public static class Results {
        public final List<Event> events = new java.util.concurrent.CopyOnWriteArrayList<>();
    }
}
