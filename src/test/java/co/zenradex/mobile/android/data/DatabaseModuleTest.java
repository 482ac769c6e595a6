/*
 * Checks that DatabaseModule.build with true as its second argument discards saved rows. A
 * potential is saved and waited for, and after the rebuild the potential table reads back empty.
 */
package co.zenradex.mobile.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.zenradex.mobile.android.data.model.Potential;
import co.zenradex.mobile.android.data.model.queryhandler.Db;
import co.zenradex.mobile.android.data.model.queryhandler.PotentialQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DatabaseModuleTest {

    @Test
    public void aCleanBuildStartsAnEmptyDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The one-argument build must succeed before anything can be saved.
        assertTrue(DatabaseModule.build(app));
        Potential potential = new Potential();
        potential.setId("p1");
        potential.setSubjectId("s1");
        PotentialQueryHandler.insertPotentials(Collections.singletonList(potential));
        // Handler writes run as background transactions, so the test waits until the row is
        // readable before it rebuilds.
        Db.idleUntil(() -> !PotentialQueryHandler.getAll().isEmpty());

        assertTrue(DatabaseModule.build(app, true));
        assertEquals(0, PotentialQueryHandler.getAll().size());
    }
}
