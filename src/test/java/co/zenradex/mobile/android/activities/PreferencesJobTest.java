/*
 * Drives the preferences screen through Phone: sign in from the launcher, open Preferences from
 * the drawer menu and wait until the fragment shows min_age with a summary. Batches, registered on
 * the EventBus, records the potentials' fbids of every RetrievedAppData event, so a test can
 * compare the batch drawn after a change with those before it. setUp starts StubServer; tearDown
 * closes the phone and signs out so each test begins signed out.
 */
package co.zenradex.mobile.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.facebook.AccessToken;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The preferences screen from the start (launcher, Facebook sign-in, drawer): a changed age range reaches
 * the stand-in and changes the next batch; logging out returns to a clean login.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobTest {

    /** The batches the server draws: the potentials' fbids of each app data the app receives. */
    public static class Batches {
        /**
         * One list per event in arrival order, so the last entry is the latest batch and an empty
         * list means an empty batch.
         */
        final List<List<String>> mBatches = new ArrayList<>();

        public void onEvent(RetrievedAppData event) {
            List<String> fbids = new ArrayList<>();
            for (Potential potential : event.getApiResponse().getPotentials()) {
                fbids.add(potential.getFbid());
            }
            mBatches.add(fbids);
        }
    }

    private final Phone mPhone = new Phone();
    private PreferenceFragment mFragment;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /** From the launcher: signs in to Facebook as the seed user and opens the drawer's Preferences. */
    private Activity openPreferences(String fbid, String token) throws Exception {
        // Signing out first makes the launcher show the login screen even if an earlier test in
        // this JVM left a user signed in.
        mPhone.signOut();
        mPhone.launch();
        mPhone.signIn(fbid, token, "public_profile,user_friends,user_photos,email,user_birthday");
        Activity home = mPhone.runUntil(Phone.HOME);
        ((NavigationView) home.findViewById(R.id.drawer_navigation)).getMenu()
                .performIdentifierAction(DrawerActivity.Screen.values().length, 0);
        // The drawer item performed above has id DrawerActivity.Screen.values().length, one past
        // the last Screen ordinal; waiting on this activity name confirms it opened
        // PreferencesActivity.
        Activity preferences = mPhone.runUntil(PreferencesActivity.class.getName());
        mFragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(R.id.container);
        // The preference may be missing or unsummarised until server values arrive, so the wait
        // needs both.
        mPhone.runUntil("the preferences from the server", () -> mFragment.findPreference("min_age") != null
                && mFragment.findPreference("min_age").getSummary() != null);
        return preferences;
    }

    private void tap(Preference preference) {
        ListView list = (ListView) mFragment.getView().findViewById(android.R.id.list);
        int position = 0;
        // Matches by identity, so the preference must be an object from this fragment's current
        // list.
        while (list.getItemAtPosition(position) != preference) {
            position++;
        }
        // Selecting first scrolls the row into place and idling lets the list lay it out;
        // performItemClick then takes the position both as position and as id.
        list.setSelection(position);
        mPhone.idle();
        list.performItemClick(null, position, position);
        mPhone.idle();
    }

    @After
    public void tearDown() throws Exception {
        mPhone.close();
        mPhone.signOut();
    }

    @Test
    public void aRaisedMinimumAgeReachesTheServerAndEmptiesTheNextBatch() throws Exception {
        Batches batches = new Batches();
        EventBus.getDefault().register(batches);
        Activity preferences = openPreferences("1008", "tok-hana");
        assertEquals("28", mFragment.findPreference("min_age").getSummary());
        assertFalse(batches.mBatches.get(batches.mBatches.size() - 1).isEmpty()); // men of 28 to 35: no registered man is older
        // drawn marks where new batches begin, so the batch fetched after saving is
        // mBatches.get(drawn).
        int drawn = batches.mBatches.size();

        tap(mFragment.findPreference("min_age"));
        AlertDialog dialog = (AlertDialog) ((android.preference.DialogPreference) mFragment.findPreference("min_age")).getDialog();
        // Progress counts from 18, so 36 - 18 = 18 picks a minimum age of 36, read back as "36"
        // from USER_SETTINGS below.
        seekBar(dialog.getWindow().getDecorView()).setProgress(36 - 18);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        preferences.onBackPressed();
        mPhone.runUntil("the app data after saving", () -> batches.mBatches.size() > drawn);
        // Advancing the main looper by CLOSE_VIEW_DELAY lets the delayed close run, so isFinishing
        // holds when checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PreferencesActivity.CLOSE_VIEW_DELAY));
        EventBus.getDefault().unregister(batches);

        assertTrue(preferences.isFinishing());
        assertEquals("36", Prefs.get(Prefs.Storage.USER_SETTINGS).getString("min_age", ""));
        assertEquals(new ArrayList<String>(), batches.mBatches.get(drawn));
    }

    @Test
    public void logOutReturnsToACleanLogin() throws Exception {
        openPreferences("1003", "tok-cara");
        mPhone.runUntil("chat signed in", () -> LayerClientManager.getInstance().isAuthenticated());

        tap(mFragment.findPreference("log_out"));
        // The old login activity may still be finishing, so the wait needs a current LoginActivity
        // that is not.
        mPhone.runUntil("a new login screen", () -> mPhone.current() instanceof LoginActivity && !mPhone.current().isFinishing());
        Activity login = mPhone.current();

        assertTrue(login.findViewById(R.id.login_button).isShown());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(LayerClientManager.getInstance().isAuthenticated());
        assertNull(PlayerInfoQueryHandler.getData());
        assertFalse(Prefs.get(Prefs.Storage.USER_SETTINGS).contains("min_age"));
    }

    /**
     * Depth-first: returns the first SeekBar among the view's descendants, or the view itself if
     * it is one, else null.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar bar = seekBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return view instanceof SeekBar ? (SeekBar) view : null;
    }
}
