/*
 * Checks that Utils.saveVersionStatus gives OBSOLETE precedence over deprecated when the app data
 * carries both flags, and that it records the obsolete flag under IS_VERSION_OBSOLETE in the OTHER
 * preferences.
 */
package co.zenradex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.utils.prefs.PrefKeys;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void anObsoleteVersionLocksOutEvenWhenAlsoDeprecated() {
        // Both flags are true under result.version, so only the precedence between them decides
        // the status returned.
        AppData appData = new Gson().fromJson(
                "{\"result\":{\"version\":{\"obsolete\":true,\"deprecated\":true}}}", AppData.class);

        assertEquals(Utils.VersionStatus.OBSOLETE, Utils.saveVersionStatus(appData));
        assertTrue(Prefs.get(Prefs.Storage.OTHER).getBoolean(PrefKeys.IS_VERSION_OBSOLETE, false));
    }
}
