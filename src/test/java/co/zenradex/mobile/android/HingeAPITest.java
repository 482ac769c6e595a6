/*
 * Runs HingeAPI against StubServer under Robolectric. Each test logs a user in on the stub, calls
 * one API method, and waits for the result event that HingeAPI posts on the default EventBus. The
 * Events subscriber is registered for each test and collects the result events in a queue, which
 * next() drains while idling the main looper. App data is read from the sticky RetrievedAppData
 * when there is one, and from the queue otherwise.
 */
package co.zenradex.mobile.android;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.errors.NetworkUnavailableException;
import co.zenradex.mobile.android.events.hinge.RegisteredEvent;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.events.hinge.SavedProfile;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.models.sync.NewProfile;
import co.zenradex.mobile.android.models.sync.SaveProfile;
import co.zenradex.mobile.android.services.NetworkConnectivityBroadcastReceiver;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class HingeAPITest {

    /**
     * EventBus finds these subscriber methods by their name and event type, and each one only
     * queues its event for next().
     */
    public static class Events {
        final BlockingQueue<Object> mQueue = new LinkedBlockingQueue<>();

        public void onEvent(RegisteredEvent event) {
            mQueue.add(event);
        }

        public void onEvent(SavedProfile event) {
            mQueue.add(event);
        }

        public void onEvent(RetrievedAppData event) {
            mQueue.add(event);
        }

        /**
         * Returns the first queued event of the given type and drops any other events it takes
         * along the way. The main looper is idled before each poll so posts made to the main
         * thread get delivered. After 200 polls of 50 ms, about ten seconds plus idle time, it
         * fails the test.
         */
        @SuppressWarnings("unchecked")
        <T> T next(Class<T> type) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object event = mQueue.poll(50, TimeUnit.MILLISECONDS);
                if (type.isInstance(event)) {
                    return (T) event;
                }
            }
            throw new AssertionError("No " + type.getSimpleName() + " posted");
        }
    }

    private final Events mEvents = new Events();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Sticky events are cleared before registering so a result left by an earlier test is not
        // read as this test's result.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives this test instance, so an Events object that stays
        // registered would keep collecting later tests' events.
        EventBus.getDefault().unregister(mEvents);
    }

    /**
     * Only the token and coordinates differ between tests. The other constructor arguments stay
     * fixed.
     */
    private NewProfile newProfile(String token, double lat, double lng) {
        NewProfile profile = new NewProfile("R", token, "S", "M", 3, "finn@example.com", 0);
        profile.lat = lat;
        profile.lng = lng;
        return profile;
    }

    @Test
    public void registersAUserFromFacebook() throws Exception {
        StubServer.logIn("1006", "tok-finn");
        HingeAPI.getInstance().postRegistration("1006", newProfile("tok-finn", 40.71, -74.0), "t");

        RegisteredEvent event = mEvents.next(RegisteredEvent.class);
        assertTrue(event.getSuccess());
        assertEquals("1006", event.getApiResponse().result.user.fbid);
    }

    @Test
    public void registrationOutsideTheServiceAreaFailsWithGeoError() throws Exception {
        StubServer.logIn("1006", "tok-finn");
        // Same user and token as the test above, so only the location changes. The stub is
        // expected to refuse it with the geo error code.
        HingeAPI.getInstance().postRegistration("1006", newProfile("tok-finn", 61.2, -149.9), "t");

        RegisteredEvent event = mEvents.next(RegisteredEvent.class);
        assertFalse(event.getSuccess());
        assertEquals(HingeAPI.ERROR_INVALID_GEO_ERROR, event.getHingeErrorCode());
    }

    @Test
    public void noRequestGoesOutWhileTheNetworkIsDown() throws Exception {
        StubServer.logIn("1006", "tok-finn");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = manager.getActiveNetworkInfo();
        // A null active network plus a hand-delivered CONNECTIVITY_ACTION makes the receiver
        // update the app's network state to down.
        shadowOf(manager).setActiveNetworkInfo(null);
        new NetworkConnectivityBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            HingeAPI.getInstance().postRegistration("1006", newProfile("tok-finn", 40.71, -74.0), "t");

            // HingeAPI still posts a failed RegisteredEvent, with NetworkUnavailableException as
            // its error.
            RegisteredEvent event = mEvents.next(RegisteredEvent.class);
            assertFalse(event.getSuccess());
            assertTrue(event.getError() instanceof NetworkUnavailableException);
        } finally {
            // Both the shadow's network info and Network's state are put back so the following
            // tests do not run offline.
            shadowOf(manager).setActiveNetworkInfo(up);
            Network.get().setNetworkAvailable(app);
        }
    }

    /**
     * The old sticky result is removed first so an earlier fetch is not returned. The loop then
     * checks for the new sticky event every 50 ms, up to 200 times. If none appears, it falls back
     * to waiting on the event queue.
     */
    private RetrievedAppData appData() throws Exception {
        EventBus.getDefault().removeStickyEvent(RetrievedAppData.class);
        HingeAPI.getInstance().getAppData(false, false, 0, "t");
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RetrievedAppData sticky = EventBus.getDefault().getStickyEvent(RetrievedAppData.class);
            if (sticky != null) {
                return sticky;
            }
            Thread.sleep(50);
        }
        return mEvents.next(RetrievedAppData.class);
    }

    /**
     * Returns null when the fbid is not among the potentials.
     */
    private Potential potentialFor(RetrievedAppData appData, String fbid) {
        for (Potential potential : appData.getApiResponse().getPotentials()) {
            if (fbid.equals(potential.getFbid())) {
                return potential;
            }
        }
        return null;
    }

    @Test
    public void getsAppDataWithPotentialsFromThePreferences() throws Exception {
        StubServer.logIn("1001", "tok-anna");

        RetrievedAppData appData = appData();
        assertTrue(appData.getSuccess());
        assertTrue(appData.getApiResponse().userExists());
        assertNotNull(potentialFor(appData, "1002"));
        // Cara is a woman and Anna likes men; Eve is waitlisted
        assertNull(potentialFor(appData, "1003"));
        assertNull(potentialFor(appData, "1005"));
    }

    @Test
    public void ratingAPotentialWhoLikesYouBackMakesAMatch() throws Exception {
        // Ben likes Hana already (through the app's own service interface)
        StubServer.like("1002", "tok-ben", "1008");

        StubServer.logIn("1008", "tok-hana");
        Potential potential = potentialFor(appData(), "1002");
        HingeAPI.getInstance().postPotentialRating(potential, 4);
        // This is checked with no looper idling after the call, so the rated potential must
        // already be gone from the sticky app data when postPotentialRating returns.
        assertNull(potentialFor(EventBus.getDefault().getStickyEvent(RetrievedAppData.class), "1002"));

        // The match may not show up in the first fetch, so app data is fetched up to 20 times. The
        // test passes on the first fetch that lists a match with fbid 1002.
        for (int i = 0; i < 20; i++) {
            for (Match match : appData().getApiResponse().getMatches()) {
                if ("1002".equals(match.getFbid())) {
                    return;
                }
            }
        }
        throw new AssertionError("No match with Ben");
    }

    @Test
    public void savesAProfile() throws Exception {
        StubServer.logIn("1003", "tok-cara");
        SaveProfile save = new SaveProfile();
        save.about_me = "Film nerd, now with tags.";
        save.height = 64;
        // The list fields take ArrayLists of Long, and religion is sent as an empty list, not
        // null.
        save.tags = new ArrayList<>(Arrays.asList(3L, 5L));
        save.religion = new ArrayList<>();
        save.ethnicity = new ArrayList<>(Arrays.asList(3L));
        save.openTo = new ArrayList<>(Arrays.asList(1L));
        HingeAPI.getInstance().postPlayerProfile(save, "t");

        SavedProfile event = mEvents.next(SavedProfile.class);
        assertTrue(event.getSuccess());
        assertEquals("Film nerd, now with tags.", event.getApiResponse().result.info.about_me);
        assertEquals(2, event.getApiResponse().result.info.getTags().size());
    }

    @Test
    public void aBooleanSentForANumberReadsAsOneOrZero() {
        // This parses with HingeAPI's gsonBuilder and makes no server call. A JSON true in the
        // numeric matchcount field reads as 1, and false in timeout reads as 0.
        PlayerInfo info = HingeAPI.getInstance().gsonBuilder.fromJson("{\"matchcount\":true,\"timeout\":false}", PlayerInfo.class);
        assertEquals(1, info.matchcount);
        assertEquals(0, info.timeout);
    }
}
