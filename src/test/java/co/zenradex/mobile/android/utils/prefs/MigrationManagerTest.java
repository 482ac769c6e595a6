/*
 * Checks that Prefs.initialize with a MigrationManager carries values from the old preference
 * files into the named storages and fills in default ages.
 */
package co.zenradex.mobile.android.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // an install from before the migration: App.onCreate has not run it yet
public class MigrationManagerTest {

    @Test
    public void initializeMovesOldKeysIntoTheirStorageAndClearsTheOldFiles() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the old files already hold these values when
        // initialize runs.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.METADATA, "{\"id\":7}").commit();
        // the environment and Facebook files already have their storages' names
        context.getSharedPreferences("env", Context.MODE_PRIVATE).edit().putString(PrefKeys.ENV_KEY, "staging").commit();
        context.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit().putInt(PrefKeys.ROADBLOCK_COUNT, 2).commit();

        Prefs.initialize(context, new MigrationManager());

        // METADATA is read through OTHER and must also be gone from the old prefs file, which
        // shows the migration moves the key rather than copying it.
        assertEquals("{\"id\":7}", Prefs.get(Prefs.Storage.OTHER).getString(PrefKeys.METADATA, ""));
        SharedPreferences old = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertFalse(old.contains(PrefKeys.METADATA));
        // The environment and Facebook values read back unchanged through ENVIRONMENT and
        // FB_PERMISSIONS.
        assertEquals("staging", Prefs.get(Prefs.Storage.ENVIRONMENT).getString(PrefKeys.ENV_KEY, ""));
        assertEquals(2, Prefs.get(Prefs.Storage.FB_PERMISSIONS).getInt(PrefKeys.ROADBLOCK_COUNT, 0));
        // an install that never set the ages gets the full range
        assertEquals("18", Prefs.get(Prefs.Storage.USER_SETTINGS).getString(PrefKeys.MIN_AGE, ""));
        // The ages are stored as strings, so they are compared as "18" and "64".
        assertEquals("64", Prefs.get(Prefs.Storage.USER_SETTINGS).getString(PrefKeys.MAX_AGE, ""));
    }
}
