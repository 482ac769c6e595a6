/*
 * Starts the app's shared services when the process starts, in the order the later ones need:
 * preferences first, then the environment values that Crittercism and Mixpanel are keyed with. It
 * keeps the single instance for static access. It counts resumed activities through lifecycle
 * callbacks to tell whether the app is on screen. It can relaunch itself by scheduling its launch
 * intent on an alarm and ending the process.
 */
package co.zenradex.mobile.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.DatabaseModule;
import co.zenradex.mobile.android.events.AppServicesInitialized;
import co.zenradex.mobile.android.utils.CacheModule;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.utils.leak.LeakCanaryHelper;
import co.zenradex.mobile.android.utils.prefs.MigrationManager;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.crittercism.app.Crittercism;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.leakcanary.RefWatcher;

import timber.log.Timber;

/**
 * The application: sets up at start what the screens and services expect ready, and knows
 * whether one of its screens is on view.
 */
public class App extends Application {

    /**
     * Delay from setting the relaunch alarm in restart() until it fires; the process exits right
     * after the alarm is set.
     */
    private static final long RESTART_DELAY_MILLIS = 500;

    /**
     * Set in onCreate; get() returns null before then, and restart() checks for that.
     */
    private static App sInstance;

    private RefWatcher mRefWatcher;
    /**
     * Number of activities between onResume and onPause, changed by VisibilityCallbacks on the
     * main thread.
     */
    private int mResumedActivities = 0;

    @Nullable
    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Timber.plant(new Timber.DebugTree());

        // Preferences come first because Environment.getValue below reads overrides from the
        // environment preferences.
        Prefs.initialize(this, new MigrationManager());
        DatabaseModule.build(this);
        FacebookSdkManager.getInstance().sdkInitialize(this);
        CacheModule.init(this);

        // The first Environment.getInstance() call, which loads the settings file; the key is
        // looked up under the current environment's name.
        Crittercism.initialize(this, Environment.getInstance().getValue(Environment.Key.CRITTERCISM));
        MixpanelAPI.getInstance(this, Environment.getInstance().getValue(Environment.Key.MIXPANEL));
        mRefWatcher = LeakCanaryHelper.installLeakCanary(this);
        LayerClientManager.getInstance().applicationCreated(this);

        // Registered last; from here on, isAppOpen() follows the resumed screens.
        registerActivityLifecycleCallbacks(new VisibilityCallbacks());

        Timber.i(new AppServicesInitialized(), "%s: App services initialized",
                Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.Initialize));
    }

    public RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    /**
     * True while one of the app's screens is on view.
     */
    public boolean isAppOpen() {
        return mResumedActivities > 0;
    }

    /**
     * Starts the app anew in a new process (after a change of environment, for one).
     */
    public static void restart() {
        App app = get();
        if (app == null) {
            return;
        }
        Timber.d("%s: Restarting the app", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.Restart));
        // The package's launcher intent; NEW_TASK and CLEAR_TASK make it start a fresh task
        // instead of joining the old back stack.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT drops any matching pending intent made earlier with request code 0,
        // so the alarm carries this one.
        PendingIntent pending = PendingIntent.getActivity(app, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MILLIS, pending);
        // Ends the process at once; the alarm set just before outlives it and starts the launcher
        // activity in a new process.
        Runtime.getRuntime().exit(0);
    }

    private class VisibilityCallbacks implements ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            mResumedActivities++;
        }

        @Override public void onActivityPaused(Activity activity) {
            mResumedActivities--;
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override public void onActivityStarted(Activity activity) { }

        @Override public void onActivityStopped(Activity activity) { }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
