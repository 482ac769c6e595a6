package co.zenradex.mobile.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.ui.cards.view.CardListView;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.ui.profile.ProfileActivity;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The Batch tab against the stand-in server, with its Washington users (seed.json): Ivy sees Leo
 * (a friend of her friend Kim), Jack and Noah; Kim sees only Jack; Max, into men, sees nobody.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BatchJobTest {

    /**
     * Facebook permissions granted at sign-in, passed to Phone.signIn as one comma-separated
     * string. RegistrationJobTest holds the same list.
     */
    private static final String PERMISSIONS = "public_profile,user_friends,user_photos,email,user_birthday,"
            + "user_location,user_work_history,user_education_history";

    private final Phone mPhone = new Phone();
    private Activity mHome;
    private CardListView mCards;

    @Before
    public void setUp() throws Exception {
        // Runs before every test. PhotosJobTest calls start() again in the middle of a test to get
        // the base URL, so a repeated call must not disturb a running server.
        StubServer.start();
        mPhone.signOut(); // a phone switched on afresh: nobody signed in by an earlier run in this JVM
    }

    @Test
    public void aUserSeesPotentialsDrawnFromTheStandInAndRatesThemFromProfileSwipeAndButton() throws Exception {
        openBatch("2101", "tok-ivy");
        assertEquals("Leo H.", topCardText(R.id.card_name));
        assertEquals("36, Washington", topCardText(R.id.card_age_and_location));
        assertEquals("Museum", topCardText(R.id.card_work_desc));
        assertEquals("Kim Lowe", topCardText(R.id.card_connected_desc));

        // The card opens Leo's profile, where Ivy likes him
        mCards.getChildAt(0).performClick();
        // The click only records the start of ProfileActivity. The test opens that intent itself
        // and checks that it carries the second seed user's fbid.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2103", intent.getStringExtra(ProfileActivity.ARG_FBID));
        Activity profile = mPhone.open(intent);
        profile.findViewById(R.id.button_like).performClick();
        // Robolectric does not deliver results between activities. This hands the profile's result
        // to the home screen, and the next assertion expects the liked card gone because of it.
        shadowOf(mHome).receiveResult(intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        mPhone.idle();

        assertEquals("Jack R.", topCardText(R.id.card_name));
        // A negative delta drags the card to the left. The match test below drags it to the right.
        swipe(-400);
        assertEquals("Noah F.", topCardText(R.id.card_name));
        assertEquals(mHome.getString(R.string.attended_text), topCardText(R.id.card_work_at));
        tap(R.id.button_like);
        // Once the last potential is rated, the list shows the learning message card in its place.
        assertEquals(mHome.getString(R.string.card_learning), topCardText(R.id.card_msg));
        // Back in the app while its app data is fresh: the rated cards stay gone
        mPhone.leaveAndReturn();
        // Only the message card is left. The three rated users must not come back from the cached
        // app data.
        assertEquals(1, mCards.getAdapter().getCount());

        // The stand-in stored the three ratings: it offers Ivy nobody now
        for (int i = 0; i < 100 && !standIn("2101", "tok-ivy").getPotentials().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(standIn("2101", "tok-ivy").getPotentials().isEmpty());
    }

    @Test
    public void aMutualLikeShowsAsAMatchOnTheMatchTab() throws Exception {
        // Jack likes Kim first, through the stand-in
        StubServer.like("2102", "tok-jack", "2104");

        openBatch("2104", "tok-kim");
        assertEquals("Jack R.", topCardText(R.id.card_name));
        swipe(400);
        // The same 5 s poll, so the match is stored on the server before the cached data is aged
        // below.
        for (int i = 0; i < 100 && standIn("2104", "tok-kim").getMatches().isEmpty(); i++) {
            Thread.sleep(50);
        }

        // Kim comes back to the app once its app data is older than the cache time, and opens the Match tab
        RetrievedAppData cached = EventBus.getDefault().getStickyEvent(RetrievedAppData.class);
        // Subtracting the full max age makes the cached data stale by the time the app returns, so
        // the return refetches and brings the new match. Subtracting less would keep the old data,
        // which has no match.
        cached.setCacheTimestamp(cached.getCacheTimestamp() - RetrievedAppData.CACHED_VALUE_MAX_AGE_MILLIS);
        mPhone.leaveAndReturn();
        ((TabLayout) mHome.findViewById(R.id.tabs)).getTabAt(DrawerActivity.Screen.Match.ordinal()).select();
        View matches = mHome.findViewById(R.id.match_list);
        // Up to 400 × 25 ms ≈ 10 s of real time. Each round steps the phone so the main looper
        // runs what the background fetch posted.
        for (int i = 0; i < 400 && matches.findViewById(R.id.first_line) == null; i++) {
            mPhone.step();
            Thread.sleep(25);
        }
        // One second of looper time lets posted work and animations settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mPhone.shoot(mHome);
        assertEquals("Jack Reed", ((TextView) matches.findViewById(R.id.first_line)).getText().toString());
    }

    @Test
    public void anEmptyBatchShowsTheSplashCardThatSendsToThePreferences() throws Exception {
        openBatch("2106", "tok-max");

        // With nobody to show, the only card is the invite splash.
        assertEquals(1, mCards.getAdapter().getCount());
        assertEquals(mHome.getString(R.string.card_invite), topCardText(R.id.card_msg));
        assertTrue(mCards.getChildAt(0).findViewById(R.id.preferences_link).isShown());
        // Passes for both GONE and INVISIBLE. The rating buttons only have to be hidden.
        assertNotEquals(View.VISIBLE, mHome.findViewById(R.id.button_container).getVisibility());
    }

    /** Starts the app from its launcher, signs in to Facebook as the user and waits for the batch. */
    private void openBatch(String fbid, String token) throws Exception {
        mPhone.launch();
        mPhone.signIn(fbid, token, PERMISSIONS);
        mHome = mPhone.runUntil(Phone.HOME);
        mCards = (CardListView) mHome.findViewById(R.id.carddemo_list_gplaycard);
        // A visible progress marker means the batch is still loading. This waits up to 400 × 25 ms
        // ≈ 10 s.
        for (int i = 0; i < 400 && mHome.findViewById(R.id.marker_progress).getVisibility() == View.VISIBLE; i++) {
            mPhone.step();
            Thread.sleep(25);
        }
        mPhone.idle();
        mPhone.shoot(mHome);
    }

    private String topCardText(int id) {
        return ((TextView) mCards.getChildAt(0).findViewById(id)).getText().toString();
    }

    private void swipe(float deltaX) {
        View card = mCards.getChildAt(0);
        // Every event shares this down time. Event times run 50 ms apart up to the UP at 250 ms.
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves in quarter steps from x = 200. For deltaX = -400 they go to 100, 0, -100
            // and -200.
            card.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, 200 + deltaX * i / 4, 300, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 200 + deltaX, 300, 0));
        // One second of looper time lets the card's animation and the callback that removes the
        // card finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int buttonId) {
        mHome.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the stand-in holds for the user now, asked through the app's own service interface. */
    private AppData standIn(String fbid, String token) throws Exception {
        // A synchronous Retrofit call on the test thread, reading the server through the app's own
        // service interface.
        return StubServer.service(token).getAppData(fbid, 1, 3).execute().body();
    }
}
