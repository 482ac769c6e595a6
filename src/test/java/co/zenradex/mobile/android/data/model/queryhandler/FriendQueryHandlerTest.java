/*
 * Saves friend connections for two subjects through FriendQueryHandler.saveFriends and counts the
 * PersistedFriendConnectionsEvent posted for each save to know when each write is done. It then
 * reads the friends back per subject.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;

import co.zenradex.mobile.android.data.model.FriendConnection;
import co.zenradex.mobile.android.events.PersistedFriendConnectionsEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendQueryHandlerTest {
    /**
     * Number of save events seen. The test waits for 2 after the first two saves and for 3 after
     * the third.
     */
    private int mPersisted;

    @Rule
    public final TestRule mDb = Db.openFor(this);

    public void onEvent(PersistedFriendConnectionsEvent event) {
        mPersisted++;
    }

    @Test
    public void savedFriendsAreReadBackPerSubjectAndUpdatedInPlace() throws Exception {
        FriendQueryHandler.saveFriends("s1", Arrays.asList(friend("f1", "s1", "Bob"), friend("f2", "s1", "Cy")));
        FriendQueryHandler.saveFriends("s2", Collections.singletonList(friend("f1", "s2", "Bob")));
        Db.idleUntil(() -> mPersisted == 2);

        // Saving only f2 again with a new first name must update that row and must not drop f1,
        // because s1 still has two friends afterwards.
        FriendQueryHandler.saveFriends("s1", Collections.singletonList(friend("f2", "s1", "Cyrus")));
        Db.idleUntil(() -> mPersisted == 3);

        List<FriendConnection> friends = FriendQueryHandler.getBySubjectId("s1");
        assertEquals(2, friends.size());
        assertEquals("Cyrus", friends.get(1).getFirstName());
        // f1 saved under s2 stays a separate row, so the same friend id is kept once per subject.
        assertEquals(1, FriendQueryHandler.getBySubjectId("s2").size());
    }

    private static FriendConnection friend(String id, String subjectId, String firstName) {
        FriendConnection friend = new FriendConnection();
        friend.setId(id);
        friend.setSubjectId(subjectId);
        friend.setFirstName(firstName);
        return friend;
    }
}
