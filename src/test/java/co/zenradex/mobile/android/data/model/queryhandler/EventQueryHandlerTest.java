package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.events.EventsEvent;
import co.zenradex.mobile.android.models.UserData;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventQueryHandlerTest {
    private boolean mInserted;

    @Before
    public void setUp() {
        Db.open();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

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

        List<Event> valid = EventQueryHandler.getValidEvents(200);
        assertEquals(1, valid.size());
        assertEquals("Party", valid.get(0).name);
        assertTrue(valid.get(0).attending);
    }
}
