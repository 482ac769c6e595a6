/*
 * Runs the app end to end on a Robolectric device through the Phone helper. setUp starts
 * StubServer, signs out and launches, so every test begins at the signed-out first screen. Each
 * test then signs in with a Facebook user id, token and granted permission list, and uses runUntil
 * to wait for the screen or state that sign-in should reach. tearDown closes the Phone and puts
 * back a default BuildConfigManager, because one test swaps in its own.
 */
package co.zenradex.mobile.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.events.facebook.LogoutEvent;
import co.zenradex.mobile.android.services.HingeApiIntentService;
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.utils.BuildConfigManager;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sign-in job from the start: Facebook sign-in, the permission check, the app data
 * call against the stand-in server and the routing the app does on its answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInJobTest {

    /**
     * Every permission the sign-ins grant. declinedRequiredPermissionIsAskedForAgain shows that a
     * grant without user_photos is stopped, while a grant missing only email and user_birthday
     * still reaches home.
     */
    private static final String ALL = "public_profile,user_friends,user_photos,email,user_birthday";

    private Phone mPhone;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        mPhone = new Phone();
        // Signing out before launch makes each test begin signed out, so the terms test can find
        // the terms button on the first screen without signing in.
        mPhone.signOut();
        mPhone.launch();
    }

    @After
    public void tearDown() throws Exception {
        // Installs a plain BuildConfigManager again so that the client version override from the
        // upgrade test does not carry into later tests in the same process.
        BuildConfigManager.setInstance(new BuildConfigManager());
        mPhone.close();
    }

    @Test
    public void signsInAgainAsAnotherUserAfterLoggingOut() throws Exception {
        mPhone.signIn("1001", "tok-anna", ALL);
        mPhone.runUntil(Phone.HOME);
        // Waits for the chat client to authenticate as well as for the home screen, because the
        // user id check below reads that client.
        mPhone.runUntil("the chat signed in", () -> LayerClientManager.getInstance().isAuthenticated());
        assertEquals("1001", LayerClientManager.getInstance().getLayerClient().getAuthenticatedUserId());

        EventBus.getDefault().post(LogoutEvent.INSTANCE); // the Logout preference's tap
        // Logging out must lead back to LoginActivity before the second sign-in can start.
        mPhone.runUntil(LoginActivity.class.getName());
        mPhone.signIn("1002", "tok-ben", ALL);

        mPhone.runUntil(Phone.HOME);
        mPhone.runUntil("the chat signed in", () -> LayerClientManager.getInstance().isAuthenticated());
        // The chat client must now report the second user, which shows it did not keep the
        // identity from the first sign-in.
        assertEquals("1002", LayerClientManager.getInstance().getLayerClient().getAuthenticatedUserId());
    }

    @Test
    public void newUserIsSentToRegistration() throws Exception {
        mPhone.signIn("1006", "tok-finn", ALL);

        // This user id is expected to be routed to RegistrationActivity instead of the home
        // screen.
        mPhone.runUntil(RegistrationActivity.class.getName());
    }

    @Test
    public void waitlistedUserSeesTheWaitlistCard() throws Exception {
        mPhone.signIn("1005", "tok-eve", ALL);

        Activity home = mPhone.runUntil(Phone.HOME);
        // The home screen of the waitlisted user shows the invite card text in card_msg.
        assertEquals(home.getString(R.string.card_invite), ((TextView) home.findViewById(R.id.card_msg)).getText().toString());
    }

    @Test
    public void declinedRequiredPermissionIsAskedForAgain() throws Exception {
        // Grants neither user_photos nor user_birthday, so the permissions screen must appear
        // instead of home.
        mPhone.signIn("1001", "tok-anna", "public_profile,user_friends,email");

        mPhone.runUntil(FacebookPermissionsActivity.class.getName());
        // Taps accept on the permissions screen and grants user_photos without email or
        // user_birthday, which is enough to reach home.
        mPhone.signIn(R.id.accept_permissions_button, "1001", "tok-anna", "public_profile,user_friends,user_photos");

        mPhone.runUntil(Phone.HOME);
    }

    @Test
    public void obsoleteVersionGetsAForcedUpgradeDialogThatStays() throws Exception {
        // Makes the app report this client version for the sign-in and the refresh below. tearDown
        // restores the default.
        BuildConfigManager.setInstance(new BuildConfigManager() {
            @Override
            public String getClientVersion() {
                return "2015.01.02";
            }
        });
        mPhone.signIn("1001", "tok-anna", ALL);

        AppCompatActivity home = (AppCompatActivity) mPhone.runUntil(Phone.HOME);
        // The refresh the home screen asks for once its app data is 20 minutes old.
        HingeApiIntentServiceHelper.sendServiceIntent(home, HingeApiIntentService.ACTION_REFRESH_APP_DATA, AuthorizedActivity.TAG);
        // The dialog is a fragment tagged Alert that appears only after the refresh answer is
        // handled, so the test polls for it.
        mPhone.runUntil("the version dialog", () -> home.getSupportFragmentManager().findFragmentByTag("Alert") != null);
        DialogFragment alert = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Alert");
        // The activity marks itself locked out while the upgrade dialog is up.
        assertTrue(((AuthorizedActivity) home).mLockedOut);
        AlertDialog dialog = (AlertDialog) alert.getDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // no "Not yet"
        // Back must not dismiss the dialog, so the locked-out user cannot get past it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void termsButtonShowsThePrivacyAndTermsPages() throws Exception {
        mPhone.current().findViewById(R.id.termsButton).performClick();

        Activity terms = mPhone.runUntil(TermsActivity.class.getName());
        TabLayout tabs = (TabLayout) terms.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Privacy Policy", tabs.getTabAt(0).getText().toString());
        assertEquals(TermsActivity.URL_PRIVACY, shownPage(terms));
        // Selecting the second tab and then idling lets the pager switch pages before its URL is
        // read.
        tabs.getTabAt(1).select();
        mPhone.idle();
        assertEquals("Terms of Service", tabs.getTabAt(1).getText().toString());
        assertEquals(TermsActivity.URL_TERMS, shownPage(terms));
    }

    /** The address the WebView of the page on view loaded. */
    private static String shownPage(Activity terms) {
        ViewPager pager = (ViewPager) terms.findViewById(R.id.pager);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the
        // fragment on view is found from the pager's current item.
        Fragment page = ((AppCompatActivity) terms).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so the check needs
        // no rendered content.
        return shadowOf((WebView) page.getView().findViewById(R.id.webPage)).getLastLoadedUrl();
    }
}
