/*
 * Drives the app end to end in Robolectric against the StubServer. A fresh sign-in reaches the
 * home screen, and the first card in the batch is tapped. The profile it opens is checked for its
 * name, its sections, one friend and one photo. Tapping the photo must start GalleryActivity for a
 * result. Choosing the first reason in the report dialog must leave a report in the server state
 * naming user 1002 as reporter, 1008 as reported, the opened profile's id and the
 * inappropriate-profile reason. Each wait steps the phone against a wall-clock deadline instead of
 * assuming one step suffices.
 */
package co.zenradex.mobile.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.models.sync.ReportAbuse;
import co.zenradex.mobile.android.testing.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** From the start: a potential's profile, opened from its card in the batch, read from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobTest {

    /**
     * Comma-separated scope handed to phone.signIn together with the user id and token.
     */
    private static final String PERMISSIONS = "public_profile,user_friends,user_photos,email,user_birthday,"
            + "user_location,user_work_history,user_education_history";

    @Test
    public void showsThePotentialsProfileWithFriendsAndPhotosAndReportsIt() throws Exception {
        StubServer.start();
        Phone phone = new Phone();
        phone.signOut(); // a phone switched on afresh: nobody signed in by an earlier run in this JVM
        phone.launch();
        phone.signIn("1002", "tok-ben", PERMISSIONS);
        Activity home = phone.runUntil(Phone.HOME);
        ViewGroup cards = home.findViewById(R.id.carddemo_list_gplaycard);
        // Cards arrive asynchronously after the home screen opens. The loop steps the phone every
        // 25 ms until the first card appears or 20 s pass.
        long end = System.currentTimeMillis() + 20000;
        while (cards.getChildCount() == 0 && System.currentTimeMillis() < end) {
            phone.step();
            Thread.sleep(25);
        }

        // Ben taps Hana's card: her profile opens and is read from the stand-in
        cards.getChildAt(0).performClick();
        // Robolectric records started activities rather than launching them. The card's intent is
        // therefore taken from the application shadow and opened by hand with phone.open. Its id
        // extra is kept to compare with the stored report.
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1008", card.getStringExtra(ProfileActivity.ARG_FBID));
        String potentialId = card.getStringExtra(ProfileActivity.ARG_ID);
        Activity profile = phone.open(card);
        phone.step();
        TextView name = profile.findViewById(R.id.text_username);
        // The name is filled in only once the profile data has loaded, so empty text means not yet
        // loaded. Polling stops at the first non-empty name or after 20 s.
        end = System.currentTimeMillis() + 20000;
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            phone.step();
            Thread.sleep(20);
        }
        phone.shoot(profile);

        assertEquals("Hana I.", name.getText().toString());
        // text() returns an empty string for a hidden section, so each of these equality checks
        // also requires the section to be visible.
        assertEquals("Public Library", text(profile, R.id.section_work));
        assertEquals("New York University", text(profile, R.id.section_school));
        assertEquals("Buddhist", text(profile, R.id.section_religion));
        assertEquals("Librarian who climbs.", text(profile, R.id.text_about));
        RecyclerView friends = profile.findViewById(R.id.friends_view);
        assertTrue(friends.isShown());
        assertEquals(1, friends.getAdapter().getItemCount());
        RecyclerView photos = profile.findViewById(R.id.photo_gallery);
        assertEquals(1, photos.getAdapter().getItemCount());

        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_photo).performClick();
        phone.idle();
        // The gallery is started for a result from the profile, so it is read from the profile's
        // shadow rather than the application's.
        assertEquals("co.zenradex.mobile.android.activities.GalleryActivity",
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(profile).clickMenuItem(R.id.menu_report_abuse);
        phone.idle();
        // The menu item shows a support DialogFragment tagged report_abuse. The idle() call above
        // lets that fragment be added before the lookup.
        DialogFragment report = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("report_abuse");
        AlertDialog dialog = (AlertDialog) report.getDialog();
        // Item 0 must correspond to INAPPROPRIATE_PROFILE, which the reason assertion below
        // checks. The positive button then sends the report.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject stored = null;
        // The report reaches the server asynchronously, so the server state is searched again
        // after every step, for up to 10 s.
        end = System.currentTimeMillis() + 10000;
        while (stored == null && System.currentTimeMillis() < end) {
            phone.step();
            Thread.sleep(50);
            stored = reportOf("1002", "1008");
        }
        assertNotNull("no report of Hana by Ben reached the stand-in", stored);
        assertEquals(potentialId, stored.getString("object_id"));
        assertEquals(ReportAbuse.Reason.INAPPROPRIATE_PROFILE.toValue(), stored.getInt("reason"));
        phone.close();
    }

    /** The report the stand-in stored of the reported user by the reporter, if any. */
    private static JSONObject reportOf(String reporter, String reported) throws Exception {
        // Scans the server's reports array in order and returns the first entry matching both
        // reporter and reported ids. Null means no such report yet, which keeps the polling loop
        // above going.
        JSONArray reports = StubServer.state().getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            if (reporter.equals(report.getString("reporter")) && reported.equals(report.getString("reported"))) {
                return report;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden or gone view reads as an empty string. A visible one is cast to TextView, so
        // the id must name a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }
}
