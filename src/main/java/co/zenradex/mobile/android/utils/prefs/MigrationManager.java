/*
 * Moves stored settings out of older preference files into the Prefs storages when the stored
 * preference version is behind. onUpgrade walks the versions from previousVersion up to newVersion
 * - 1 and runs the patch at each index, so patch n upgrades from version n to n + 1. The single
 * patch reads each key from an old file with a fallback default and writes it through
 * Prefs.get(target) into a chosen storage. It clears the old file only after all of that file's
 * keys are copied. Each helper write selects the target storage for the calling thread and is
 * applied on its own.
 */
package co.zenradex.mobile.android.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

import static co.zenradex.mobile.android.utils.prefs.PrefKeys.*;

public class MigrationManager implements Prefs.Migration {

    /**
     * Indexed by the version being upgraded from; it holds one entry, so an upgrade whose steps go
     * past index 0 finds no patch to run.
     */
    private final Prefs.Patch[] PATCHES = new Prefs.Patch[1];

    {
        // Step from version 0 to 1; it calls the copy helpers of the enclosing MigrationManager
        // instance.
        PATCHES[0] = new Prefs.Patch() {
            @Override
            public void apply(@NonNull Context context) {
                SharedPreferences env = context.getSharedPreferences("env", Context.MODE_PRIVATE);
                // an old file that is already the storage's own file keeps its values: copying them over
                // themselves and then clearing the file would lose them
                if (!"env".equals(Prefs.Storage.ENVIRONMENT.toString())) {
                    // With the names declared in Prefs.Storage, ENVIRONMENT is "env", so this
                    // block is skipped; these copies run only if that storage name differs.
                    copyBoolean(LAYER_UI, false, Prefs.Storage.ENVIRONMENT, env);
                    copyBoolean(LEAK_CANARY, false, Prefs.Storage.ENVIRONMENT, env);
                    copyBoolean(RATING, false, Prefs.Storage.ENVIRONMENT, env);
                    copyString(ENV_KEY, "", Prefs.Storage.ENVIRONMENT, env);
                    env.edit().clear().apply();
                }

                SharedPreferences facebook = context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
                // FB_PERMISSIONS is also named "facebook", so the same guard skips this block; if
                // it ran, both change flags would default to true when the old file lacks them.
                if (!"facebook".equals(Prefs.Storage.FB_PERMISSIONS.toString())) {
                    copyBoolean(PERMISSIONS_HAVE_CHANGED, true, Prefs.Storage.FB_PERMISSIONS, facebook);
                    copyBoolean(TRACK_CHANGED_PERMISSIONS, true, Prefs.Storage.FB_PERMISSIONS, facebook);
                    copyInt(ROADBLOCK_COUNT, 0, Prefs.Storage.FB_PERMISSIONS, facebook);
                    copyLong(LAST_UPDATE, 0, Prefs.Storage.FB_PERMISSIONS, facebook);
                    copyStringSet(PERMISSIONS, new HashSet<String>(), Prefs.Storage.FB_PERMISSIONS, facebook);
                    facebook.edit().clear().apply();
                }

                // "prefs" is not a Storage name, so it is always copied and cleared; the clear
                // comes after the three reads so none of them sees an emptied file.
                SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                copyString(GENDER, "M", Prefs.Storage.USER_SETTINGS, prefs);
                copyString(EMAIL, "", Prefs.Storage.USER_SETTINGS, prefs);
                copyString(METADATA, "", Prefs.Storage.OTHER, prefs);
                prefs.edit().clear().apply();

                // The app's default preference file is split between USER_SETTINGS and OTHER, then
                // cleared.
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                copyBoolean(EMAIL_PRO_TIPS, false, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(EMAIL_PRODUCT_ANNOUNCEMENTS, false, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(EMAIL_QUEUE_MATCH_REMINDERS, false, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(EVENTS_AND_PROMOTIONS, false, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(NOTIFICATIONS_BATCH, true, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(THURSDATER, false, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(WEEKLY_DIGEST, false, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                // Coordinates default to 0.0 and are stored as floats.
                copyFloat(LAT, (float) 0.0d, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyFloat(LNG, (float) 0.0d, Prefs.Storage.USER_SETTINGS, defaultPrefs);
                // Age bounds are kept as strings, with "18" and "64" used when the old file has no
                // value.
                copyString(MAX_AGE, "64", Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyString(MIN_AGE, "18", Prefs.Storage.USER_SETTINGS, defaultPrefs);
                // EMAIL and GENDER were already written from "prefs"; these writes hit the same
                // USER_SETTINGS keys afterwards, so the value read here, or its default, is the
                // one kept.
                copyString(EMAIL, "", Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyString(GENDER, "M", Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyString(INTERESTED, "", Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyString(LOCATION_STRING, "", Prefs.Storage.USER_SETTINGS, defaultPrefs);
                copyBoolean(FIRST_TIME_PHOTO_EDIT, true, Prefs.Storage.OTHER, defaultPrefs);
                copyBoolean(IS_VERSION_OBSOLETE, false, Prefs.Storage.OTHER, defaultPrefs);
                copyBoolean(SECONDARY_GEO_CODE, false, Prefs.Storage.OTHER, defaultPrefs);
                copyLong(ARG_RECONNECT, 0, Prefs.Storage.OTHER, defaultPrefs);
                // apply() writes the removal asynchronously; the copies above have already read
                // every key they need.
                defaultPrefs.edit().clear().apply();
            }
        };
    }

    /**
     * Runs one patch per version step: (0, 1) runs PATCHES[0] once, and equal versions run
     * nothing. previousVersion is a local copy, so incrementing it does not change the caller's
     * value.
     */
    @Override
    public void onUpgrade(@NonNull Context context, int previousVersion, int newVersion) {
        Timber.d("%s: Started Prefs upgrade from %d to %d.",
                Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.Upgrade),
                previousVersion,
                newVersion);

        while (previousVersion < newVersion) {
            Timber.d("%s: Apply patch %d.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.ApplyPatch), previousVersion);
            PATCHES[previousVersion].apply(context);
            Timber.d("%d: Patch %s applied.", previousVersion, Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.ApplyPatch));
            previousVersion++;
        }

        Timber.d("%s: Prefs upgrade finished.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.Upgrade));
    }

    /**
     * Reads key from source, falling back to defaultValue, and writes it to target, so the target
     * gets the key even when the source never had it.
     */
    private void copyInt(@NonNull String key, int defaultValue, @NonNull Prefs.Storage target, @NonNull SharedPreferences source) {
        int value = source.getInt(key, defaultValue);
        Prefs.get(target).putInt(key, value);
        Timber.d("%s: Copy %d: '%s' to '%s'.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.CopyValue), value, key, target.toString());
    }

    /**
     * Same read-default-write pattern as copyInt, for booleans.
     */
    private void copyBoolean(@NonNull String key, boolean defaultValue, @NonNull Prefs.Storage target, @NonNull SharedPreferences source) {
        boolean value = source.getBoolean(key, defaultValue);
        Prefs.get(target).putBoolean(key, value);
        Timber.d("%s: Copy %s: '%s' to '%s'.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.CopyValue), value, key, target.toString());
    }

    private void copyLong(@NonNull String key, long defaultValue, @NonNull Prefs.Storage target, @NonNull SharedPreferences source) {
        long value = source.getLong(key, defaultValue);
        Prefs.get(target).putLong(key, value);
        Timber.d("%s: Copy %d: '%s' to '%s'.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.CopyValue), value, key, target.toString());
    }

    /**
     * Floats keep the precision the source stored; a missing key becomes defaultValue.
     */
    private void copyFloat(@NonNull String key, float defaultValue, @NonNull Prefs.Storage target, @NonNull SharedPreferences source) {
        float value = source.getFloat(key, defaultValue);
        Prefs.get(target).putFloat(key, value);
        Timber.d("%s: Copy %s: '%s' to '%s'.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.CopyValue), value, key, target.toString());
    }

    /**
     * defaultValue may be null, in which case a missing key is written as null.
     */
    private void copyString(@NonNull String key, String defaultValue, @NonNull Prefs.Storage target, @NonNull SharedPreferences source) {
        String value = source.getString(key, defaultValue);
        Prefs.get(target).putString(key, value);
        Timber.d("%s: Copy %s: '%s' to '%s'.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.CopyValue), value, key, target.toString());
    }

    /**
     * The set returned by the source is handed straight to putStringSet.
     */
    private void copyStringSet(String key, Set<String> defaultValue, @NonNull Prefs.Storage target, @NonNull SharedPreferences source) {
        Set<String> value = source.getStringSet(key, defaultValue);
        Prefs.get(target).putStringSet(key, value);
        Timber.d("%s: Copy %s: '%s' to '%s'.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.CopyValue), value, key, target.toString());
    }
}
