/*
 * Runs the after-party screen end to end. The test starts StubServer, signs a user in, waits for
 * home and for stored events valid now, opens the AfterParty drawer item and enters passcodes in
 * the check-in dialog. checkIn clicks the first event and submits a passcode, and shows searches
 * the view tree for a message. A wrong passcode must show the failure text and leave the event not
 * attending. The right passcode must show the success text and mark the event attending. After
 * AfterPartyFragment.CLOSE_VIEW_DELAY the overlay must hide and the tabs must show again.
 */
package co.zenradex.mobile.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.data.model.queryhandler.EventQueryHandler;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.ui.main.DrawerActivity;

import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The after-party events from the start (launcher, Facebook sign-in, drawer): ev1 from the stand-in, a wrong access
 * code shows the failure, the event's passcode checks the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterPartyJobTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own Phone.
     */
    private final Phone mPhone = new Phone();

    @After
    public void tearDown() throws Exception {
        mPhone.close();
        // Signing out after closing leaves the next test to start signed out.
        mPhone.signOut();
    }

    @Test
    public void aWrongPasscodeShowsTheFailureAndThePasscodeChecksIn() throws Exception {
        StubServer.start();
        mPhone.signOut();
        mPhone.launch();
        mPhone.signIn("1004", "tok-dan", "public_profile,user_friends,user_photos,email,user_birthday");
        Activity home = mPhone.runUntil(Phone.HOME);
        // Waits until the events from the app data are stored and at least one is valid now. The
        // current time is passed in seconds.
        mPhone.runUntil("the events of the app data", () -> EventQueryHandler.validEventsExist(System.currentTimeMillis() / 1000));
        Menu drawer = ((NavigationView) home.findViewById(R.id.drawer_navigation)).getMenu();
        // An item id beyond every Screen ordinal must have no drawer item.
        assertNull("a Play Store build has no Debug item", drawer.findItem(DrawerActivity.Screen.values().length + 1));
        // Selects the AfterParty item by its Screen ordinal, as a tap in the drawer would, and the
        // idle lets the fragment put up the event list.
        drawer.performIdentifierAction(DrawerActivity.Screen.AfterParty.ordinal(), 0);
        mPhone.idle();
        ListView events = (ListView) home.findViewById(R.id.after_party_events_list);
        assertEquals("Rooftop After Party", ((Event) events.getItemAtPosition(0)).name);

        checkIn(events, "WRONG");
        String failed = home.getString(R.string.after_party_event_check_in_fail);
        mPhone.runUntil("the failure shown", () -> shows(home.findViewById(android.R.id.content), failed));
        // querySingle reads the first stored Event row, and the failed check-in must leave it not
        // attending.
        assertFalse(new Select().from(Event.class).querySingle().attending);

        checkIn(events, "roof");
        String checkedIn = home.getString(R.string.after_party_event_check_in_success);
        mPhone.runUntil("the check-in shown", () -> shows(home.findViewById(android.R.id.content), checkedIn));
        assertTrue(new Select().from(Event.class).querySingle().attending);
        // Advances the main looper's clock by the close delay so the delayed close of the check-in
        // view runs before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AfterPartyFragment.CLOSE_VIEW_DELAY));
        assertEquals(View.GONE, home.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabs).getVisibility());
    }

    private void checkIn(ListView events, String passcode) {
        // Clicks row 0 without a row view, then idles so the passcode dialog appears.
        events.performItemClick(null, 0, 0);
        mPhone.idle();
        // ShadowDialog returns the dialog shown most recently, which here is the passcode dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_edit_text)).setText(passcode);
        // The check-in result arrives later, so callers poll for it with runUntil after this idle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mPhone.idle();
    }

    /**
     * Searches the view tree depth-first for a TextView showing exactly this text. contentEquals
     * compares against any CharSequence, so styled text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check in the loop condition skips views that are not groups, so leaf
        // views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
