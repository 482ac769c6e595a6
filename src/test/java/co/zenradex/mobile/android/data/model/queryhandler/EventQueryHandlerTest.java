/*
 * Stores the events of a parsed UserData with EventQueryHandler.insertEvents and waits for the
 * EventsEvent the handler posts. It then checks which events getValidEvents reports as running at
 * a given time.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.events.EventsEvent;
import co.zenradex.mobile.android.models.UserData;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventQueryHandlerTest {
    /**
     * Set by onEvent when EventsEvent arrives. Db.idleUntil polls it to know the write finished.
     */
    private boolean mInserted;

    @Rule
    public final TestRule mDb = Db.openFor(this);

    public void onEvent(EventsEvent event) {
        mInserted = true;
    }

    @Test
    public void theUsersEventsAreStoredAndOnlyRunningOnesAreValid() throws Exception {
        UserData userData = new Gson().fromJson("{\"user\":{\"event_id_list\":[\"e1\"]},\"events\":["
                + "{\"id\":\"e1\",\"name\":\"Party\",\"start_datetime\":100,\"end_datetime\":300},"
                + "{\"id\":\"e2\",\"name\":\"Past\",\"start_datetime\":100,\"end_datetime\":150},"
                + "{\"id\":\"e3\",\"name\":\"Later\",\"start_datetime\":250,\"end_datetime\":300}]}", UserData.class);
        EventQueryHandler.insertEvents(userData);
        Db.idleUntil(() -> mInserted);

        // At time 200, e2 has already ended at 150 and e3 does not start until 250, so only e1
        // (100 to 300) is valid.
        List<Event> valid = EventQueryHandler.getValidEvents(200);
        assertEquals(1, valid.size());
        assertEquals("Party", valid.get(0).name);
        // e1 is listed in the user's event_id_list, and that makes it attending.
        assertTrue(valid.get(0).attending);
    }
}
