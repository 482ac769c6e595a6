package co.zenradex.mobile.android.ui.profile;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.testing.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A potential's profile, opened from its card as BatchFragment opens it, read from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobTest {

    @Test
    public void showsThePotentialsProfileWithFriendsAndPhotosAndReportsIt() throws Exception {
        String url = StubServer.start();
        StubServer.logIn("1002", "tok-ben");
        String potentialId = potentialOf(url, "1002", "tok-ben", "1001");
        Phone phone = new Phone();

        Intent card = new Intent().setClassName(RuntimeEnvironment.getApplication(), ProfileActivity.class.getName())
                .putExtra(ProfileActivity.ARG_FBID, "1001").putExtra(ProfileActivity.ARG_ID, potentialId)
                .putExtra(ProfileActivity.ARG_TYPE, ProfileActivity.ARG_TYPE_POTENTIAL)
                .putExtra(ProfileActivity.ARG_FIRST_NAME, "Anna").putExtra(ProfileActivity.ARG_LAST_NAME, "Berg");
        Activity profile = phone.open(card);
        phone.step();
        TextView name = profile.findViewById(R.id.text_username);
        long end = System.currentTimeMillis() + 20000;
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            phone.step();
            Thread.sleep(20);
        }
        phone.shoot(profile);

        assertEquals("Anna B.", name.getText().toString());
        assertEquals("Acme Design", text(profile, R.id.section_work));
        assertEquals("Columbia University", text(profile, R.id.section_school));
        assertEquals("Agnostic", text(profile, R.id.section_religion));
        assertTrue(text(profile, R.id.text_about).contains("Designer, runner"));
        RecyclerView friends = profile.findViewById(R.id.friends_view);
        assertTrue(friends.isShown());
        assertEquals(1, friends.getAdapter().getItemCount());
        RecyclerView photos = profile.findViewById(R.id.photo_gallery);
        assertEquals(2, photos.getAdapter().getItemCount());

        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_photo).performClick();
        phone.idle();
        assertEquals("co.zenradex.mobile.android.activities.GalleryActivity",
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(profile).clickMenuItem(R.id.menu_report_abuse);
        phone.idle();
        DialogFragment report = (DialogFragment) ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("report_abuse");
        AlertDialog dialog = (AlertDialog) report.getDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONArray reports = new JSONArray();
        end = System.currentTimeMillis() + 10000;
        while (reports.length() == 0 && System.currentTimeMillis() < end) {
            phone.step();
            Thread.sleep(50);
            reports = StubServer.state().getJSONArray("reports");
        }
        assertEquals(1, reports.length());
        JSONObject stored = reports.getJSONObject(0);
        assertEquals("1002", stored.getString("reporter"));
        assertEquals("1001", stored.getString("reported"));
        assertEquals(potentialId, stored.getString("object_id"));
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** The potential id the stand-in gives the player for the subject at app start (its init call). */
    private static String potentialOf(String url, String fbid, String token, String subject) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/api/v1/users/" + fbid + "/init/").openConnection();
        connection.setRequestProperty("X-Token", token);
        try (InputStream in = connection.getInputStream()) {
            JSONArray subjects = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("result").getJSONObject("get_ratings").getJSONArray("subjects");
            for (int i = 0; i < subjects.length(); i++) {
                if (subjects.getJSONObject(i).getJSONObject("subject").getString("fbid").equals(subject)) {
                    return subjects.getJSONObject(i).getString("id");
                }
            }
        }
        throw new AssertionError("no potential " + subject + " for " + fbid);
    }
}
