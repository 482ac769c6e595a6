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
// A plain Application: App.onCreate would run the migration before the old keys are written.
@Config(application = Application.class)
public class MigrationManagerTest {

    @Test
    public void initializeMovesOldKeysIntoTheirStorageAndClearsTheOldFiles() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.METADATA, "{\"id\":7}").commit();

        Prefs.initialize(context, new MigrationManager());

        assertEquals("{\"id\":7}", Prefs.get(Prefs.Storage.OTHER).getString(PrefKeys.METADATA, ""));
        SharedPreferences old = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertFalse(old.contains(PrefKeys.METADATA));
    }
}
