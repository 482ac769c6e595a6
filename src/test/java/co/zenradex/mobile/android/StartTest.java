package co.zenradex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import co.zenradex.mobile.android.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The start command (README): runs the app as a phone would, from the manifest's launcher, against
 * the stand-in server, and writes a PNG of each screen it shows to target/screens/. Facebook's
 * sign-in screen is the one stand-in: it answers with the access token of the user named in
 * start-user.properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startsAtLoginAndReachesTheBatchTabAfterFacebookSignIn() throws Exception {
        // Sends the app's Log output to the console, so a failed run shows what the app logged.
        ShadowLog.stream = System.out;
        // Comes before the phone starts the app, because it writes the server's base URLs into the
        // Prefs the app reads.
        StubServer.start();
        Properties user = new Properties();
        // If the resource is missing, getResourceAsStream returns null and load fails here.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("start-user.properties")) {
            user.load(in);
        }
        Phone phone = new Phone();

        Activity login = phone.launch();
        assertEquals("co.zenradex.mobile.android.activities.LoginActivity", login.getClass().getName());
        assertTrue(login.findViewById(R.id.login_button).isShown());

        phone.signIn(user.getProperty("fbid"), user.getProperty("token"), user.getProperty("permissions"));

        // After sign-in, the test waits for the home screen.
        Activity home = phone.runUntil(Phone.HOME);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // The first tab must be the one selected, and it must be the batch tab.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(home.getString(R.string.drawer_tab_batch), tabs.getTabAt(0).getText().toString());
    }
}
