/*
 * Runs the two event-posting task masters against in-memory persistence and transport. Persistence
 * offers three outgoing events: a message and a member-added event, both built with 7, and a
 * message built with null. The transport records every postEvents call in mPosted. The
 * non-membership master must post only the first message and the membership master only the
 * member-added event, each in a single call, and both end in state 3. Tasks run inline on the
 * calling thread, so start() has done all its work when it returns.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.tasks.manager.TaskManager;
import com.calroto.transport.core.Event;
import com.calroto.transport.core.Stream;
import com.calroto.transport.core.TransportClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class PostEventsTaskMasterTest {

    private final Event mMessage = new Event(7L, Event.Type.MESSAGE);
    private final Event mMemberAdded = new Event(7L, Event.Type.MEMBER_ADDED);
    /**
     * Built with null where the other two events have 7, and neither master is expected to post
     * it.
     */
    private final Event mUnstreamed = new Event(null, Event.Type.MESSAGE);
    /**
     * One entry per postEvents call, holding the list that call received.
     */
    private final List<List<Event>> mPosted = new ArrayList<>();

    private final SyncMaster.Persistence mPersistence = new SyncMaster.Persistence() {
        @Override
        public List<Stream> getStreamsToCreate() {
            return new ArrayList<>();
        }

        @Override
        public List<Stream> getStreamsToDelete() {
            return new ArrayList<>();
        }

        @Override
        public void deleteStream(Long id) {
        }

        @Override
        public List<Event> getOutgoingEvents() {
            // Returns a new list on each call, so whatever a master does to the list does not
            // carry over to a later call.
            return new ArrayList<>(Arrays.asList(mMessage, mMemberAdded, mUnstreamed));
        }

        @Override
        public List<RemoteKeyedValueImpl> getKeyedValuesToPatch() {
            return new ArrayList<>();
        }

        @Override
        public Stream findStream(Long remoteId) {
            return null;
        }
    };

    private final TransportClient mTransport = new TransportClient() {
        @Override
        public Stream createStream(Stream stream) {
            return stream;
        }

        @Override
        public void deleteStream(Stream stream) {
        }

        @Override
        public List<Event> getEvents(int count) {
            return new ArrayList<>();
        }

        @Override
        public Long getStreamMetadata(Stream stream, Long since) {
            return since;
        }

        @Override
        public List<Stream> getStreams() {
            return new ArrayList<>();
        }

        @Override
        public void patchStreamMetadata(Stream stream, List<RemoteKeyedValueImpl> patches, Long metadataDate) {
        }

        @Override
        public void postEvents(List<Event> events) {
            mPosted.add(events);
        }
    };

    /**
     * Runs each command at once on the caller's thread, which makes the masters synchronous and
     * the assertions right after start() deterministic.
     */
    private final TaskManager mManager = new TaskManager(new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    });

    @Test
    public void postsTheNonMembershipEventsOfStreamsAndFinishes() {
        PostNonMembershipEventsTaskMaster master = new PostNonMembershipEventsTaskMaster(mManager, mPersistence, mTransport);

        assertTrue(master.start());
        // Exactly one postEvents call, carrying only the first message.
        assertEquals(Arrays.asList(Arrays.asList(mMessage)), mPosted);
        // Both the single task and the master report state 3.
        assertEquals(3, master.getTasks().get(0).getState());
        assertEquals(3, master.getState());
    }

    @Test
    public void membershipMasterPostsOnlyMembershipEvents() {
        PostMembershipEventsTaskMaster master = new PostMembershipEventsTaskMaster(mManager, mPersistence, mTransport);

        assertTrue(master.start());
        assertEquals(Arrays.asList(Arrays.asList(mMemberAdded)), mPosted);
        assertEquals(3, master.getState());
    }
}
