/*
 * Exercises registration for users who are not yet registered. setUp starts StubServer, signs out,
 * grants the location permissions and turns off the GPS and network providers, so the form falls
 * back to the Facebook place. registrationWithPlace launches the app, signs in and polls until the
 * location button shows the expected place. The tests then fill the form and check one of four
 * things: the join button's enabled state, the path to the home screen, the out-of-area message,
 * or a place returned from the map. appData reads the server's state back and needs the mServer
 * set in setUp.
 */
package co.zenradex.mobile.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.activities.RegistrationActivity;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.utils.prefs.Prefs;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Registration of new users (seed users not yet registered). Robolectric has no Google Play
 * services, so the fused GPS client never connects and the map is unavailable; with the phone's
 * location services off, RegistrationLocationClient takes the user's Facebook place instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationJobTest {

    /**
     * signIn takes the Facebook permissions as one comma-separated string.
     */
    private static final String PERMISSIONS = "public_profile,user_friends,user_photos,email,user_birthday,"
            + "user_location,user_work_history,user_education_history";

    /**
     * JUnit makes a new instance for each test, so each test gets its own phone, which tearDown
     * closes.
     */
    private final Phone mPhone = new Phone();
    /**
     * The base URL returned by StubServer.start, used by appData.
     */
    private String mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        mPhone.signOut(); // a phone switched on afresh: nobody signed in by an earlier run in this JVM
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permissions but disabling both providers means location is allowed yet no
        // device fix can come.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the phone after every test, including failed ones.
        mPhone.close();
    }

    /** From the launcher to the registration form, with the Facebook place shown as the location. */
    private Activity registrationWithPlace(String fbid, String token, String place) throws Exception {
        mPhone.launch();
        mPhone.signIn(fbid, token, PERMISSIONS);
        Activity registration = mPhone.runUntil(RegistrationActivity.class.getName());
        Button location = (Button) registration.findViewById(R.id.Button_Location);
        // Polls for up to 500 steps with 20 ms sleeps until the button text equals the place. The
        // assertion after it reports the last text seen if it times out.
        for (int i = 0; i < 500 && !place.equals(location.getText().toString()); i++) {
            mPhone.step();
            Thread.sleep(20);
        }
        assertEquals(place, location.getText().toString());
        for (int i = 0; i < 10; i++) {
            mPhone.step(); // what the sign-in left running (its app data retries for a user not yet registered)
        }
        return registration;
    }

    /**
     * Gender index 0 and orientation index 1 are read back from the server as "M" and "S" in the
     * first test. Because both stay the same across calls, only the email changes between fills.
     */
    private static void fill(Activity registration, String email) {
        ((Spinner) registration.findViewById(R.id.spinnerGender)).setSelection(0);
        ((Spinner) registration.findViewById(R.id.spinnerOrientation)).setSelection(1);
        ((EditText) registration.findViewById(R.id.editTextEmail)).setText(email);
    }

    @Test
    public void newUserRegistersAtHerFacebookPlaceAndLandsOnTheMainScreen() throws Exception {
        Activity registration = registrationWithPlace("1010", "tok-owen", "Brooklyn");
        fill(registration, "owen@example.com");
        registration.findViewById(R.id.hingeButton).performClick();

        // Waits for the home screen, then reads user_preferences from the init endpoint to check
        // that the form values were saved.
        mPhone.runUntil(Phone.HOME);
        JSONObject prefs = appData("1010", "tok-owen").getJSONObject("result").getJSONObject("user_data")
                .getJSONObject("user_preferences");
        assertEquals("Brooklyn", prefs.getString("location_string"));
        assertEquals("owen@example.com", prefs.getString("email"));
        assertEquals("M", prefs.getString("gender"));
        assertEquals("S", prefs.getString("orientation"));
    }

    @Test
    public void joinStaysOffForAnInvalidOrEduEmail() throws Exception {
        Activity registration = registrationWithPlace("1009", "tok-ivo", "Anchorage");
        Button join = (Button) registration.findViewById(R.id.hingeButton);
        // An address with nothing after the @ and an .edu address both keep join disabled; an
        // ordinary address enables it.
        fill(registration, "ivo@");
        assertFalse(join.isEnabled());
        fill(registration, "ivo@college.edu");
        assertFalse(join.isEnabled());
        fill(registration, "ivo@example.com");
        assertTrue(join.isEnabled());
    }

    @Test
    public void aPlaceOutsideTheServiceAreaShowsTheServersMessageAndLetsTheUserChangeCity() throws Exception {
        Activity registration = registrationWithPlace("1009", "tok-ivo", "Anchorage");
        fill(registration, "ivo@example.com");
        registration.findViewById(R.id.hingeButton).performClick();

        TextView title = null;
        // The out-of-area views are looked up each step until textViewa exists. If it never
        // appears, title stays null and the getText below fails.
        for (int i = 0; i < 500 && (title = (TextView) registration.findViewById(R.id.textViewa)) == null; i++) {
            mPhone.step();
            Thread.sleep(20);
        }
        mPhone.shoot(registration);
        assertEquals("Not in your area yet", title.getText().toString());
        assertEquals("Hinge is not available at this location yet.",
                ((TextView) registration.findViewById(R.id.textViewb)).getText().toString());
        // The server still reports exists as false, so the join did not register the user.
        assertFalse(appData("1009", "tok-ivo").getJSONObject("result").getJSONObject("user_data").getBoolean("exists"));

        // The report button leads back to the form, where the join button is shown again.
        registration.findViewById(R.id.buttonReport).performClick();
        mPhone.idle();
        assertTrue(registration.findViewById(R.id.hingeButton).isShown());
    }

    @Test
    public void aPlacePickedOnTheMapIsShownAndKeptInTheSettings() throws Exception {
        Activity registration = registrationWithPlace("1009", "tok-ivo", "Anchorage");
        registration.findViewById(R.id.Button_Location).performClick();
        // Tapping the location button starts the map for a result. Its intent is captured and the
        // started-activity queue is cleared, then a RESULT_OK carrying a LocationBundle is
        // delivered by hand.
        ShadowActivity.IntentForResult map = shadowOf(registration).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(registration).receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putExtra("location", new LocationBundle("Seattle", 47.6, -122.3)));

        // Polls the USER_SETTINGS prefs until location_string is Seattle; the "" default keeps the
        // check false until the save lands.
        mPhone.runUntil("the place saved", () -> "Seattle".equals(
                Prefs.get(Prefs.Storage.USER_SETTINGS).getString("location_string", "")));
        assertEquals("Seattle", ((Button) registration.findViewById(R.id.Button_Location)).getText().toString());
        // Coordinates are stored as floats, so 47.6 and -122.3 are compared with a 0.001
        // tolerance.
        assertEquals(47.6f, Prefs.get(Prefs.Storage.USER_SETTINGS).getFloat("lat", 0), 0.001f);
        assertEquals(-122.3f, Prefs.get(Prefs.Storage.USER_SETTINGS).getFloat("lng", 0), 0.001f);
    }

    /**
     * GETs the init endpoint for the user with the X-Token header and returns the whole body as
     * JSON.
     */
    private JSONObject appData(String fbid, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer + "/api/v1/users/" + fbid + "/init/").openConnection();
        connection.setRequestProperty("X-Token", token);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
