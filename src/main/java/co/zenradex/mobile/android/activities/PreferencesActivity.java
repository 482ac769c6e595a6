package co.zenradex.mobile.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.ProfileNeedRefresh;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.events.hinge.SavedSettings;
import co.zenradex.mobile.android.fragments.PreferencesFragment;
import co.zenradex.mobile.android.models.BaseResponse;
import co.zenradex.mobile.android.models.sync.PostSettings;
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;
import co.zenradex.mobile.android.utils.SettingsUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Activity class for setting user preferences and location information
 */
public class PreferencesActivity extends AuthorizedActivity implements PreferencesFragment.SettingsListener {

    public static final String TAG = "PreferencesActivity";

    // Delay triggered to close the screen
    public static final int CLOSE_VIEW_DELAY = 100;
    /**
     * Both delays are milliseconds, since they go to Handler.postDelayed; the error delay is
     * longer so a failure message stays readable before the screen closes.
     */
    public static final int CLOSE_ON_ERROR_DELAY = 2000;
    Handler mHandler = new Handler();

    // Flag that stores if a user has set preferences without saving them
    private boolean mIsEditedFlag;
    // Flag that tells whether preference changes should currently mark the screen as edited
    private boolean mIsEditedFlagCanBeChanged;

    //The current settings for the user
    private PostSettings mCurrentSettings;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_preferences);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it finishes at once only
        // when nothing was edited, otherwise after the save round trip.
        saveUserPreferences();
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case android.R.id.home:
                saveUserPreferences();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Posts a crouton telling the user the preferences are being saved
     */
    protected void showSavingMessage() {
        CroutonEvent croutonEvent = new CroutonEvent.Builder(
                getString(R.string.saving),
                CroutonEvent.ContentType.Loading)
                .build();
        de.greenrobot.event.EventBus.getDefault().post(croutonEvent);
    }

    /**
     * Requests a profile refresh and posts a crouton telling the user the preferences were saved
     */
    protected void showSavedMessage() {
        // Drops any stale sticky RetrievedAppData so later subscribers do not act on data from
        // before the save.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(RetrievedAppData.class);
        // Sticky, so a profile screen that registers later still receives the refresh request.
        de.greenrobot.event.EventBus.getDefault().postSticky(new ProfileNeedRefresh(true));
        CroutonEvent croutonEvent = new CroutonEvent.Builder(
                getString(R.string.saved),
                CroutonEvent.ContentType.Saved)
                .build();
        de.greenrobot.event.EventBus.getDefault().post(croutonEvent);
    }

    public void showErrorMessage(String error) {
        CroutonEvent croutonEvent = new CroutonEvent.Builder(
                error,
                CroutonEvent.ContentType.Failure)
                .build();
        EventBus.getDefault().post(croutonEvent);
    }

    /**
     * This method can be called from the back button on the device
     * Or from the action bar 'home' button
     */
    private void saveUserPreferences() {
        Timber.v("Preferences are %s.", mIsEditedFlag ? "edited" : "not edited");
        if (!mIsEditedFlag) {
            // If Preferences have not been edited just close
            Timber.v("Finishing activity");
            finish();
        } else {
            //Otherwise save the changes to the server
            Timber.v("Saving preferences");
            showSavingMessage();
            // Kept in a field because a geo error reply reads location_string from these exact
            // settings.
            mCurrentSettings = SettingsUtils.getPostSettings();
            HingeAPI.getInstance().postUserSettings(mCurrentSettings, TAG);
        }
    }
    /**
     * Helper method to enable the ActionBar's Home Button.
     * This is called after a failed save, so the user can still navigate away from
     * the Preferences Screen.
     */
    private void enableActionBarHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
    }


    /**
     * A successful save does not close the screen yet: it triggers an app data refresh tagged with
     * TAG, and the saved message is shown only when that tagged RetrievedAppData arrives.
     */
    public void onEventMainThread(SavedSettings response) {
        Timber.v("SettingsResponse");
        if (response.getSuccess()) {
            Timber.v("Saved Preferences, refreshing HingeApi AppData");
            HingeApiIntentServiceHelper.sendServiceIntent(this,
                    "co.zenradex.mobile.android.REFRESH_APP_DATA", TAG);
        } else {
            BaseResponse apiResponse = response.getApiResponse();
            // Calling equals on the boxed constant still works if the reply carries no error code.
            if (Integer.valueOf(HingeAPI.ERROR_INVALID_GEO_ERROR).equals(response.getHingeErrorCode())) {
                showErrorMessage(String.format(getString(R.string.error_location_save),
                        mCurrentSettings.location_string));
            } else if (apiResponse != null && apiResponse.getMsg() != null) {
                showErrorMessage(apiResponse.getMsg());
            } else {
                showErrorMessage(getString(R.string.try_again));
            }

            // Enable the home button
            enableActionBarHomeButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending DoneRunnable so finish is not called on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void delayedClose(boolean error) {
        long delay = error ? CLOSE_ON_ERROR_DELAY : CLOSE_VIEW_DELAY;
        mHandler.postDelayed(new DoneRunnable(this), delay);
    }

    @Override
    public void onLocationChange(boolean change) {
        // Once set, the edited flag stays true for the life of the screen. Unlike preference
        // changes, location changes count even while edits are not being tracked.
        if (mIsEditedFlag) {
            Timber.v("Preferences already edited.");
        } else if (!change) {
            Timber.v("Location not changed.");
        } else {
            setEditedFlag();
        }
    }

    @Override
    public void onPreferenceChange(boolean change) {
        // Changes arriving between preventEdits and setEditable are ignored, so fragment setup
        // does not mark the screen edited.
        if (mIsEditedFlag) {
            Timber.v("Preferences already edited.");
        } else if (!mIsEditedFlagCanBeChanged) {
            Timber.v("Preferences flag don't need changes");
        } else if (!change) {
            Timber.v("Preference not changed.");
        } else {
            setEditedFlag();
        }
    }

    /**
     * Marks the preferences as edited, so they get saved when the user leaves the screen
     */
    private void setEditedFlag() {
        mIsEditedFlag = true;
        Timber.v("Preferences are edited.");

    }

    /**
     * Start
     * Calling this should start seeing if the preferences change.
     */
    @Override
    public void setEditable() {
        Timber.v("Preferences can now be changed.");
        mIsEditedFlagCanBeChanged = true;
    }

    /**
     * Stop
     * Calling this should stop tracking preference settings changes
     */
    @Override
    public void preventEdits() {
        Timber.v("Preferences can't be changed.");
        mIsEditedFlagCanBeChanged = false;
    }

    /**
     * Override the showCrouton method from the AuthorizedActivity Class
     * After showing the crouton, the activity will close
     * Saved croutons close after a short period (CLOSE_VIEW_DELAY)
     * Error croutons close after a longer period (CLOSE_ON_ERROR_DELAY)
     *
     * @param croutonEvent that embeds Crouton data
     */
    @Override
    public void showCrouton(@NonNull CroutonEvent croutonEvent) {
        // A Saved crouton is not shown because the screen closes after only CLOSE_VIEW_DELAY.
        // Loading croutons are shown and never close the screen.
        if (croutonEvent.getContentType() != CroutonEvent.ContentType.Saved) {
            super.showCrouton(croutonEvent);
        }
        // Only Saved and Failure schedule a close. The Loading crouton from the start of a save
        // falls through.
        switch (croutonEvent.getContentType()) {
            case Saved:
                delayedClose(false);
                break;
            case Failure:
                delayedClose(true);
                break;
        }
    }

    @Override
    public void onEventMainThread(RetrievedAppData appDataEvent) {
        // The failure branch runs before the tag check, so a failed refresh from any requester
        // shows an error here.
        if (!appDataEvent.getSuccess() || appDataEvent.getApiResponse() == null) {
            // TODO: String outsourcing
            showErrorMessage("Failed to update");
        } else if (!TAG.equals(appDataEvent.getTag())) {
            // Not a request from this activity. Or, not valid.
        } else {
            Timber.v("Local changes have been saved to Hinge servers");
            showSavedMessage();
        }
    }

    /**
     * Static, holding only a WeakReference, so a pending close does not keep the activity alive;
     * if it was already collected, run does nothing.
     */
    static final class DoneRunnable implements Runnable {
        private final WeakReference<PreferencesActivity> mActivity;

        protected DoneRunnable(PreferencesActivity theActivity) {
            mActivity = new WeakReference<>(theActivity);
        }

        @Override
        public void run() {
            PreferencesActivity activity = mActivity.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
