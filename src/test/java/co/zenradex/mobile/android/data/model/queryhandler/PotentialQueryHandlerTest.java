/*
 * Saves two unrated potentials, waits for PersistedPotentialsEvent, and checks the order
 * getUnrated returns. It then saves one of them again with a rating and checks that it leaves the
 * unrated list while its rating stays readable by id.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;

import co.zenradex.mobile.android.data.model.Potential;
import co.zenradex.mobile.android.events.PersistedPotentialsEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PotentialQueryHandlerTest {
    /**
     * One PersistedPotentialsEvent arrives per savePotentials call, so the waits are first for 1
     * and then for 2.
     */
    private int mPersisted;

    @Rule
    public final TestRule mDb = Db.openFor(this);

    public void onEvent(PersistedPotentialsEvent event) {
        mPersisted++;
    }

    @Test
    public void savedPotentialsAreUnratedByPriorityUntilRated() throws Exception {
        Potential low = potential("p1", "s1", 1);
        Potential high = potential("p2", "s2", 5);
        PotentialQueryHandler.savePotentials(Arrays.asList(low, high));
        Db.idleUntil(() -> mPersisted == 1);

        List<Potential> unrated = PotentialQueryHandler.getUnrated();
        assertEquals(2, unrated.size());
        // Higher priority comes first: p2 with 5 precedes p1 with 1.
        assertEquals("s2", unrated.get(0).getSubjectId());
        assertEquals("Ann", PotentialQueryHandler.getBySubjectId("s1").getFirstName());

        Potential rated = potential("p1", "s1", 1);
        rated.setRating(Potential.Rating.YES);
        rated.setRatedAt(100L);
        // Saving p1 again with a YES rating and a rated time makes getUnrated leave it out.
        PotentialQueryHandler.savePotentials(Collections.singletonList(rated));
        Db.idleUntil(() -> mPersisted == 2);

        unrated = PotentialQueryHandler.getUnrated();
        assertEquals(1, unrated.size());
        assertEquals("s2", unrated.get(0).getSubjectId());
        assertEquals(Potential.Rating.YES, PotentialQueryHandler.getByPotentialId("p1").getRatingEnum());
    }

    private static Potential potential(String id, String subjectId, int priority) {
        Potential potential = new Potential();
        potential.setId(id);
        potential.setSubjectId(subjectId);
        // Every helper potential gets the same first name, so getBySubjectId can be checked
        // against it.
        potential.setFirstName("Ann");
        potential.setPriority(priority);
        return potential;
    }
}
