/*
 * Base activity for the app's screens. onCreate logs the creation, registers with the default
 * EventBus and starts CommunicationService, and onDestroy unregisters and logs. Between onResume
 * and onPause the screen marks itself visible and reports to Metrics. The app-data and network
 * event handlers log by default and hand off to hooks that subclasses override. Helpers deal with
 * intents that lack extras and with declined Facebook permissions.
 */
package co.zenradex.mobile.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import co.zenradex.mobile.android.Network;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.errors.MissingIntentException;
import co.zenradex.mobile.android.errors.MissingIntentExtrasException;
import co.zenradex.mobile.android.events.NetworkConnectivityChangedEvent;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.services.CommunicationService;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Permissions;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import de.greenrobot.event.EventBus;

import java.util.Set;

import timber.log.Timber;

/**
 * Base of every screen of the app: starts the {@link CommunicationService}, logs its life cycle,
 * keeps it on the event bus while it lives, tracks whether it is visible and passes on the
 * network state and the app data.
 */
public class LifecycleActivity extends AppCompatActivity {

    /** Why a screen was opened, sent along with the intents that open {@code DrawerActivity}. */
    public enum IntentTypes {
        CHAT, MATCH, OTHER
    }

    /**
     * When false, the create and destroy lines are not logged; a subclass must call setShouldLog
     * before super.onCreate to also skip the creation line.
     */
    private boolean mShouldLog = true;
    /**
     * True only between onResume and onPause; onHingeLoginFailure shows its toast only while it is
     * set.
     */
    private boolean mIsActivityVisible = false;
    protected boolean mRequestingFacebookProfile = false;

    public void setShouldLog(boolean shouldLog) {
        mShouldLog = shouldLog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log(Breadcrumbs.Name.CreateActivity);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        CommunicationService.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityVisible = true;
        // Paired with the Metrics call in onPause, so Metrics sees each stretch on screen.
        Metrics.resumeHinge(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityVisible = false;
        Metrics.pauseHinge(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on every destroy, so no later event reaches this screen.
        EventBus.getDefault().unregister(this);
        log(Breadcrumbs.Name.DestroyActivity);
    }

    private void log(@NonNull Breadcrumbs.Name name) {
        if (mShouldLog) {
            // The breadcrumb tag followed by the concrete subclass name, e.g. "GalleryActivity".
            Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, name), getClass().getSimpleName());
        }
    }

    public boolean isActivityVisible() {
        return mIsActivityVisible;
    }

    /**
     * True (and the user told) when the screen was opened without the extras it needs.
     */
    public boolean intentIsMissingExtras(@NonNull String activityName, @Nullable Intent intent) {
        // A null intent and an intent without extras log different exceptions, but both end in
        // failedToOpen and return true; only an intent with extras returns false.
        if (intent == null) {
            Timber.w(new MissingIntentException(), "Intent cannot be null for %s", activityName);
        } else if (intent.getExtras() == null) {
            Timber.w(new MissingIntentExtrasException(activityName), "Intent extras cannot be null for %s", activityName);
        } else {
            return false;
        }
        failedToOpen(activityName);
        return true;
    }

    public void failedToOpen(@NonNull String activityName) {
        Timber.w("%s could not be opened", activityName);
        // Logs the screen name and tells the user with a short toast; the caller decides whether
        // to finish.
        Toast.makeText(this, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
    }

    /* App data, fetched after the Facebook sign-in and on each authorized screen */

    public void onEventMainThread(RetrievedAppData appDataEvent) {
        // By default only logs; subclasses override it to act on the data.
        Timber.v("RetrievedAppData in %s", getClass().getSimpleName());
    }

    public void onHingeLoginSuccess() {
        Timber.v("Hinge login succeeded in %s", getClass().getSimpleName());
    }

    public void onHingeLoginFailure() {
        Timber.w("Hinge login failed in %s", getClass().getSimpleName());
        // A screen not on view stays quiet, so a failure seen by a background screen shows no
        // toast.
        if (isActivityVisible()) {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /* Network state */

    public void onEventMainThread(NetworkConnectivityChangedEvent event) {
        // Reads the state Network last cached rather than anything in the event, then calls one of
        // the two hooks below, which subclasses override.
        if (Network.get().isNetworkAvailable()) {
            onNetworkAvailable();
        } else {
            onNetworkUnavailable();
        }
    }

    public void onNetworkAvailable() {
        Timber.d("%s: network available in %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS,
                Breadcrumbs.Name.NetworkStatusChanged), getClass().getSimpleName());
    }

    public void onNetworkUnavailable() {
        Timber.d("%s: network unavailable in %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS,
                Breadcrumbs.Name.NetworkStatusChanged), getClass().getSimpleName());
    }

    /**
     * The required Facebook permissions missing from the approved ones.
     */
    public Set<String> determineDeclinedRequiredPermissions(@NonNull Set<String> approved) {
        return Permissions.determineDeclinedPermissions(approved, Facebook.PERMISSIONS_REQUIRED);
    }
}
