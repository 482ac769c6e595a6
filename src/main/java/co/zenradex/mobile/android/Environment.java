/*
 * Resolves per-environment settings. Each value is looked up under the current environment's name
 * plus the key, first in the environment preferences and then in the properties file loaded once
 * from the assets. The same preferences hold the chosen environment and several switches and
 * timestamps, each with its own default. The single instance is created lazily under a lock, and
 * its constructor needs App to have been created.
 */
package co.zenradex.mobile.android;

import co.zenradex.mobile.android.utils.prefs.PrefKeys;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.adjust.sdk.AdjustConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import timber.log.Timber;

/**
 * The servers and keys of each environment, read from the settings file that ships with the app
 * (assets/environment.properties); the chosen environment, overrides of its values and the debug
 * switches are kept in the environment preferences.
 */
public class Environment {

    private static final String SETTINGS_FILE = "environment.properties";
    /**
     * Property in the settings file that names the environment used when no choice is stored in
     * the preferences.
     */
    private static final String DEFAULT_ENV_KEY = "env";

    public enum Env {
        LOCAL
    }

    public enum Key {
        HINGE_API_MAIN,
        HINGE_API_PROFILE,
        INSTAGRAM_API,
        GOOGLE_MAPS_API,
        MIXPANEL,
        MIXPANEL_GCM,
        ADJUST,
        LAYER,
        LAYER_GCM,
        CRITTERCISM
    }

    /**
     * volatile, so the double-checked creation in getInstance() publishes a fully loaded instance
     * to other threads.
     */
    private static volatile Environment sInstance;

    private final Properties mSettings = new Properties();

    /**
     * Needs App.onCreate to have run, because it opens the asset through App.get().
     */
    private Environment() {
        try (InputStream in = App.get().getAssets().open(SETTINGS_FILE)) {
            mSettings.load(in);
        } catch (IOException e) {
            // A missing or unreadable file leaves the settings empty; values then come only from
            // the preferences, and the environment falls back to LOCAL.
            Timber.w(e, "Could not read %s", SETTINGS_FILE);
        }
    }

    public static Environment getInstance() {
        if (sInstance == null) {
            synchronized (Environment.class) {
                if (sInstance == null) {
                    sInstance = new Environment();
                }
            }
        }
        return sInstance;
    }

    private static Prefs prefs() {
        return Prefs.get(Prefs.Storage.ENVIRONMENT);
    }

    public String getValue(Key key) {
        // For environment LOCAL and key MIXPANEL the name is "LOCAL.MIXPANEL"; a preference with
        // that name overrides the file's property of the same name.
        final String name = getEnvironment() + "." + key.name();
        return prefs().getString(name, mSettings.getProperty(name));
    }

    public String getEnvironment() {
        // The stored choice comes first, then the file's "env" property, then LOCAL.
        return prefs().getString(PrefKeys.ENV_KEY, mSettings.getProperty(DEFAULT_ENV_KEY, Env.LOCAL.toString()));
    }

    public void setEnvironment(String environment) {
        // Values read after this use the new environment's names, but services keyed once in
        // App.onCreate keep the old values until the process restarts.
        prefs().putString(PrefKeys.ENV_KEY, environment);
    }

    public String getAdjustEnv() {
        return AdjustConfig.ENVIRONMENT_SANDBOX;
    }

    public boolean getIsRatingEnabled() {
        return prefs().getBoolean(PrefKeys.RATING, true);
    }

    public void setRatingEnabled(boolean enabled) {
        prefs().putBoolean(PrefKeys.RATING, enabled);
    }

    public boolean getIsLeakCanaryEnabled() {
        return prefs().getBoolean(PrefKeys.LEAK_CANARY, false);
    }

    public void setLeakCanaryEnabled(boolean enabled) {
        prefs().putBoolean(PrefKeys.LEAK_CANARY, enabled);
    }

    public boolean getReadReceiptsEnabled() {
        return prefs().getBoolean(PrefKeys.READ_RECEIPTS, false);
    }

    public void setReadReceiptsEnabled(boolean enabled) {
        prefs().putBoolean(PrefKeys.READ_RECEIPTS, enabled);
    }

    public long getLastAppDataTimestamp() {
        // Defaults to 1 when no timestamp has been saved; the SSY timestamp below defaults to 0.
        return prefs().getLong(PrefKeys.APP_DATA_DELTA_TIMESTAMP, 1);
    }

    public void setAppDataTimestamp(long timestamp) {
        prefs().putLong(PrefKeys.APP_DATA_DELTA_TIMESTAMP, timestamp);
    }

    public long getLastSSYTimestamp() {
        return prefs().getLong(PrefKeys.SSY_TIMESTAMP, 0);
    }

    public void setSSYTimestamp(long timestamp) {
        prefs().putLong(PrefKeys.SSY_TIMESTAMP, timestamp);
    }
}
