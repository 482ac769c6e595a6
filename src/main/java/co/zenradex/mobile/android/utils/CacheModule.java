/*
 * Sets up and clears local storage: init starts the Reservoir disk cache with a 4 MiB limit, and
 * clearPreferences empties four preference stores and resets permission-change tracking, as logout
 * does.
 */
package co.zenradex.mobile.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.anupcowkur.reservoir.Reservoir;

import timber.log.Timber;

public class CacheModule {

    public static void init(@NonNull Context context) {
        try {
            final long RESERVOIR_SIZE = 4 * 1024 * 1024;
            Reservoir.init(context, RESERVOIR_SIZE);
        } catch (Exception exception) {
            Timber.d(exception, "Could not initialize Reservoir");
        }
    }

    public static void clearPreferences() {
        Prefs.get(Prefs.Storage.USER_SETTINGS).clear();
        Prefs.get(Prefs.Storage.TIMER).clear();
        Prefs.get(Prefs.Storage.OTHER).clear();
        Prefs.get(Prefs.Storage.LAYER).clear();
        Permissions.resetChangedPermissionsTracking();
    }
}
