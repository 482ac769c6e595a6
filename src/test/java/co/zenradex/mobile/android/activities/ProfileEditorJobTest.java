/*
 * Signs seed user 1001 in from the launcher, opens the own-profile screen from the drawer, waits
 * for the name, then opens ProfileEditorActivity from the menu and waits, through a Catcher on the
 * EventBus, for the editor's profile to load. Each test changes or cancels fields, closes the
 * editor with Back and then reads StubServer.state() to compare what the server stored. Waits are
 * polling loops that step or idle the phone and sleep, each bounded by a wall-clock deadline.
 */
package co.zenradex.mobile.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.design.widget.NavigationView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.events.hinge.RetrievedPlayerProfile;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.ui.main.DrawerActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * From the start: the user's own profile (SelfProfileFragment, from the drawer) and its editor,
 * saving to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileEditorJobTest {

    /**
     * Wider than the permissions the other tests grant: adds location, work history and education
     * history.
     */
    private static final String PERMISSIONS = "public_profile,user_friends,user_photos,email,user_birthday,"
            + "user_location,user_work_history,user_education_history";

    private Phone mPhone;
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        mPhone = new Phone();
        mPhone.signOut(); // a phone switched on afresh: nobody signed in by an earlier run in this JVM
    }

    @After
    public void tearDown() throws Exception {
        // Only closes the phone; signing out happens in setUp, before each test.
        mPhone.close();
    }

    @Test
    public void editedProfileSavesAndReadsBackChanged() throws Exception {
        Activity editor = openEditor();

        editor.findViewById(R.id.about_button).performClick();
        // The editor starts AboutMeActivity for a result; the request is kept so its result can be
        // handed back below.
        ShadowActivity.IntentForResult aboutMe = shadowOf(editor).getNextStartedActivityForResult();
        Activity about = mPhone.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) about.findViewById(R.id.editText1)).setText("Designer who climbs.");
        about.onBackPressed();
        mPhone.step();
        // Delivers the child's result code and intent to the editor with the request intent it
        // started, as the system would after the child finishes.
        shadowOf(editor).receiveResult(aboutMe.intent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());

        editor.findViewById(R.id.tag_button).performClick();
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(tags).clickOnItem(2);
        // The positive button commits the clicked item; the server check below expects tags
        // [2,3,4] afterwards.
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((Spinner) editor.findViewById(R.id.height_spinner)).setSelection(3);
        // idle lets the spinner's selection reach the editor before it closes; the server later
        // holds height 72 for position 3.
        mPhone.idle();

        editor.onBackPressed();
        runUntilFinished(editor);
        mPhone.step();
        // Leaving and returning reloads the home screen; the loop then polls for up to ten seconds
        // until the about text shows the saved value.
        mPhone.leaveAndReturn();
        TextView aboutText = mHome.findViewById(R.id.text_about);
        long end = System.currentTimeMillis() + 10000;
        while (!aboutText.getText().toString().equals("Designer who climbs.") && System.currentTimeMillis() < end) {
            mPhone.step();
            Thread.sleep(20);
        }
        assertEquals("Designer who climbs.", aboutText.getText().toString());

        // Reads the server's state file directly, so the checks see what was stored rather than
        // what the screen shows.
        JSONObject stored = StubServer.state().getJSONObject("users").getJSONObject("1001").getJSONObject("profile");
        assertEquals("Designer who climbs.", stored.getString("about_me"));
        assertEquals("[2,3,4]", stored.getJSONArray("tags").toString());
        assertEquals(72, stored.getInt("height"));
    }

    @Test
    public void cancelledChoiceLeavesTheProfileAsItWas() throws Exception {
        // Snapshot taken before the editor opens, so the comparison covers every profile field the
        // editor could send.
        String before = StubServer.state().getJSONObject("users").getJSONObject("1001").getJSONObject("profile").toString();
        Activity editor = openEditor();

        editor.findViewById(R.id.religion_button).performClick();
        AlertDialog religion = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(religion).clickOnItem(3);
        // cancel closes the dialog without its positive button, so item 3 must not be applied and
        // the whole stored profile must match the snapshot.
        religion.cancel();
        editor.onBackPressed();
        runUntilFinished(editor);

        assertEquals(before, StubServer.state().getJSONObject("users").getJSONObject("1001").getJSONObject("profile").toString());
    }

    /**
     * From the start: Anna signs in, opens her own profile from the drawer and, once it has loaded,
     * taps its edit item; waits until the editor has loaded her profile.
     */
    private Activity openEditor() throws Exception {
        mPhone.launch();
        mPhone.signIn("1001", "tok-anna", PERMISSIONS);
        mHome = mPhone.runUntil(Phone.HOME);
        NavigationView drawer = mHome.findViewById(R.id.drawer_navigation);
        // The menu item id for the profile screen is Screen.Profile's ordinal.
        drawer.getMenu().performIdentifierAction(DrawerActivity.Screen.Profile.ordinal(), 0);
        TextView name = mHome.findViewById(R.id.text_username);
        long end = System.currentTimeMillis() + 20000;
        // The name view may be absent or empty until the profile loads, so it is looked up again
        // on each pass, for up to twenty seconds.
        while ((name == null || name.getText().length() == 0) && System.currentTimeMillis() < end) {
            mPhone.step();
            Thread.sleep(20);
            name = mHome.findViewById(R.id.text_username);
        }
        // Called before the name assertion, so it runs even when that check fails.
        mPhone.shoot(mHome);
        assertEquals("Anna B.", name.getText().toString());

        // Registered before the menu click so the retrieval tagged with the editor's simple class
        // name cannot arrive unseen.
        Catcher loaded = new Catcher(ProfileEditorActivity.class.getSimpleName());
        EventBus.getDefault().register(loaded);
        shadowOf(mHome).clickMenuItem(R.id.menu_profile_edit);
        Activity editor = mPhone.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        await(loaded);
        return editor;
    }

    private void runUntilFinished(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            mPhone.step();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the phone's clock runs on too
        }
        // Fails with this message when the editor is still open after twenty seconds.
        assertTrue("the editor did not close", activity.isFinishing());
    }

    private PlayerProfile await(Catcher catcher) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls up to ten seconds, idling the phone so main-thread events reach onEventMainThread;
        // unregisters either way before asserting.
        while (catcher.mProfile == null && System.currentTimeMillis() < end) {
            mPhone.idle();
            Thread.sleep(20);
        }
        EventBus.getDefault().unregister(catcher);
        assertNotNull(catcher.mProfile);
        return catcher.mProfile;
    }

    /** Catches the player profile the app retrieves for the given tag. */
    public static class Catcher {
        final String mTag;
        PlayerProfile mProfile;

        Catcher(String tag) {
            mTag = tag;
        }

        /**
         * Keeps only successful retrievals with a matching tag, so profile loads for other screens
         * are ignored; a later match overwrites an earlier one.
         */
        public void onEventMainThread(RetrievedPlayerProfile event) {
            if (mTag.equals(event.getTag()) && event.getSuccess()) {
                mProfile = event.getApiResponse();
            }
        }
    }
}
