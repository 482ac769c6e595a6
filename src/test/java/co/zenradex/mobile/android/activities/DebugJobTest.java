/*
 * Signs seed user 1002 in from the launcher, waits for chat sign-in, then overrides
 * BuildConfigManager so DebugActivity counts as outside the Play Store and opens it by intent.
 * Each debug button is clicked in turn and checked against shared app state: the local match
 * table, chat conversations, user-settings preferences, the stored environment and scheduled
 * alarms. NoExit turns the exit of the environment action into a SecurityException; tearDown
 * undoes the security manager and build config override after every test.
 */
package co.zenradex.mobile.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.utils.BuildConfigManager;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.utils.prefs.PrefKeys;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/**
 * The debug screen of a build outside the Play Store (the drawer of a Play Store build hides it),
 * opened by its intent for a user signed in from the launcher:
 * its chat, match, cache and environment actions run.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobTest {

    /** Stops the process exit of a restart, which would end the test run. */
    static class NoExit extends SecurityManager {
        /**
         * Throwing here unwinds an exit call as a SecurityException that carries the status in its
         * message, so the JVM keeps running.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other permission is allowed, so the rest of the run works while this manager is
         * installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() throws Exception {
        // Runs even after a failure, so neither the sign-in, the security manager nor the
        // overridden BuildConfigManager leaks into later tests in the same JVM.
        mPhone.close();
        mPhone.signOut();
        System.setSecurityManager(null);
        BuildConfigManager.setInstance(new BuildConfigManager());
    }

    @Test
    public void theDebugActionsRun() throws Exception {
        StubServer.start();
        mPhone.signOut();
        mPhone.launch();
        mPhone.signIn("1002", "tok-ben", "public_profile,user_friends,user_photos,email,user_birthday");
        mPhone.runUntil(Phone.HOME);
        // Waiting for chat authentication here gives the final check, that chat is signed out
        // after the environment action, a signed-in state to start from.
        mPhone.runUntil("signed in to chat", () -> LayerClientManager.getInstance().isAuthenticated());
        // Installed after sign-in and before DebugActivity opens; returning false from
        // isPlayStoreRelease is what makes the build count as outside the Play Store.
        BuildConfigManager.setInstance(new BuildConfigManager() {
            @Override
            public boolean isPlayStoreRelease() {
                return false;
            }
        });
        Activity debug = mPhone.open(new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class));

        debug.findViewById(R.id.debug_button_fake_match).performClick();
        // idle lets work posted by the click run before the match table is queried for
        // FAKE_MATCH_FBID.
        mPhone.idle();
        assertNotNull(MatchQueryHandler.getMatchByFbid(DebugActivity.FAKE_MATCH_FBID));

        debug.findViewById(R.id.debug_button_chat).performClick();
        mPhone.idle();
        assertEquals("Chat notification should appear now", ShadowToast.getTextOfLatestToast());
        assertNotNull(Conversations.getById("1002", DebugActivity.FAKE_MATCH_FBID));

        debug.findViewById(R.id.layer_delete_conversations_button).performClick();
        assertTrue(Conversations.getAll().isEmpty());

        debug.findViewById(R.id.debug_button_clear_cache).performClick();
        assertFalse(Prefs.get(Prefs.Storage.USER_SETTINGS).contains(PrefKeys.MIN_AGE));

        // The manager is in place only around this click; the catch accepts an exit status of 0
        // only, and the assertions after it run whether or not an exception came.
        System.setSecurityManager(new NoExit());
        try {
            debug.findViewById(R.id.debug_button_apply_environment).performClick();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        System.setSecurityManager(null);
        assertEquals(Environment.Env.LOCAL.toString(), Prefs.get(Prefs.Storage.ENVIRONMENT).getString(PrefKeys.ENV_KEY, ""));
        assertFalse(LayerClientManager.getInstance().isAuthenticated());
        AlarmManager alarms = (AlarmManager) debug.getSystemService(Context.ALARM_SERVICE);
        // The next alarm must come from the app's own package, as the restart after the
        // environment change schedules it.
        assertEquals(debug.getPackageName(), shadowOf(alarms).getNextScheduledAlarm().operation.getCreatorPackage());
    }
}
