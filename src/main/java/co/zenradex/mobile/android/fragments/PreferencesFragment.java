/*
 * Shows the user's settings screen from an XML resource backed by the USER_SETTINGS shared
 * preferences, and keeps each entry's summary line in step with its value. A sticky
 * RetrievedAppData event, read again on every resume, runs setupSimplePreferencesScreen, which
 * binds summaries, ties the two age bars together and checks email input. Changes are compared
 * with a PostSettings snapshot taken in onCreate, and the results go to the hosting activity
 * through SettingsListener. A picked location comes back from LocationActivity and is written to
 * the same preferences in one transaction.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.activities.LocationActivity;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.models.sync.PostSettings;
import co.zenradex.mobile.android.utils.SeekBarPreference;
import co.zenradex.mobile.android.utils.Sequence;
import co.zenradex.mobile.android.utils.SettingsUtils;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.location.LocationUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;
import co.zenradex.mobile.android.utils.prefs.transaction.SimpleTransaction;
import co.zenradex.mobile.android.widget.crouton.Crouton;
import co.zenradex.mobile.android.widget.crouton.Style;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class PreferencesFragment extends PreferenceFragment {

    /**
     * Sent with the LocationActivity launch and checked again in onActivityResult, so only that
     * activity's result is handled there.
     */
    private static final int REQUEST_CODE_LOCATION = Sequence.get().nextInt();

    /**
     * Taken once in onCreate and never refreshed here. It is the baseline that the email, age and
     * location handlers compare new values against to tell the listener whether something really
     * changed.
     */
    PostSettings mSettings;

    /**
     * setupSimplePreferencesScreen can run on every resume and every matching event, so this flag
     * keeps pref_general from being inflated into the screen more than once.
     */
    private boolean mPreferencesAdded = false;
    /**
     * Stays null when the activity does not implement SettingsListener, so every call through it
     * is null-checked.
     */
    private SettingsListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the cast fails, the exception is only logged and the fragment works with no
            // listener.
            mListener = (SettingsListener) activity;
        } catch (Exception e) {
            Timber.v(e, "Activity does not implement required interface");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());

        mSettings = SettingsUtils.getPostSettings();

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            // The check avoids registering twice, since EventBus rejects a second registration of
            // the same subscriber.
            EventBus.getDefault().register(this);
        }

        Timber.v("Opened Preferences, getting HingeApi AppData");
        // A plain register does not deliver the sticky event that is already posted, so it is
        // fetched and handled by hand. A screen opened after the data arrived still gets set up.
        RetrievedAppData result = EventBus.getDefault().getStickyEvent(RetrievedAppData.class);
        if (result != null) {
            onEventMainThread(result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!isAdded() || getActivity() == null) {
        }
    }

    public void onEventMainThread(RetrievedAppData event) {
        // Events tagged "PreferencesActivity" are skipped. Any other tag, including null, rebuilds
        // the screen.
        if (!"PreferencesActivity".equals(event.getTag())) {
            setupSimplePreferencesScreen();
        }
    }

    public void showError(String message) {
        // Guards getActivity, which returns null once the fragment is detached.
        if (isAdded()) {
            Activity context = getActivity();
            // Clears any message already showing, so only the newest error is on screen.
            Crouton.cancelAllCroutons();
            Crouton.makeText(context, message, Style.ALERT).show();
        }
    }

    @SuppressWarnings("deprecation")
    public void setupSimplePreferencesScreen() {
        Timber.d("set up prefs");
        PreferenceManager preferenceManager = getPreferenceManager();
        // Name and mode must be set before addPreferencesFromResource, so the inflated entries
        // read and write USER_SETTINGS and not the default preferences file.
        preferenceManager.setSharedPreferencesName(Prefs.Storage.USER_SETTINGS.toString());
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        if (!mPreferencesAdded) {
            addPreferencesFromResource(R.xml.pref_general);
            mPreferencesAdded = true;
        }

        if (mListener != null) {
            // The bind calls below fire the summary listener right away, and it reports a change
            // each time. These reports fall between preventEdits here and setEditable at the end
            // of the method.
            mListener.preventEdits();
        }

        // Each key must exist in pref_general. findPreference returns null for an unknown key, and
        // the bind call would then throw.
        bindPreferenceSummaryToValue(findPreference("min_age"));
        bindPreferenceSummaryToValue(findPreference("max_age"));
        bindPreferenceSummaryToValue(findPreference("gender"));
        bindPreferenceSummaryToValue(findPreference("interested"));
        bindPreferenceSummaryToValue(findPreference("email"));

        bindPreferenceSummaryToValue(findPreference("notifications_batch"));
        bindPreferenceSummaryToValue(findPreference("get_email_queue_match_reminders"));
        bindPreferenceSummaryToValue(findPreference("get_email_pro_tips"));
        bindPreferenceSummaryToValue(findPreference("get_email_product_announcements"));

        findPreference("log_out");

        // email, min_age and max_age get their own listeners below. Because a preference holds
        // only one change listener, these replace the summary listener set by the bind calls
        // above.
        final EditTextPreference emailPreference = (EditTextPreference) findPreference("email");

        final SeekBarPreference minAgePref = (SeekBarPreference) findPreference("min_age");
        final SeekBarPreference maxAgePref = (SeekBarPreference) findPreference("max_age");

        // this ties the maxes and mins together so that max age is never < min age
        minAgePref.setMax(maxAgePref.getProgress() - 1);
        maxAgePref.setMin(minAgePref.getProgress() + 1);

        emailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newEmail = newValue.toString();
                // Returning false rejects the edit, so the stored email stays as it was.
                if (!Utils.isEmailValid(newEmail)) {
                    // Don't accept the changes if the email address is invalid
                    if (Utils.isEmailEndsWithEdu(newEmail)) {
                        showError(getResources().getString(R.string.reg_email_edu_long));
                    } else {
                        showError(getResources().getString(R.string.reg_email_error));
                    }
                    return false;
                }

                emailPreference.setSummary(newValue.toString());

                if (mListener != null) {
                    // Reports true only when the new address differs from the one in the snapshot.
                    mListener.onPreferenceChange(!mSettings.email.equals(newValue.toString()));
                }

                return true;
            }
        });

        minAgePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Reads the bar's progress here, not newValue, to set the max bar's lower bound.
                maxAgePref.setMin(minAgePref.getProgress() + 1);

                minAgePref.setSummary(newValue.toString());
                if (mListener != null) {
                    mListener.onPreferenceChange(mSettings.min_age != ((Integer) newValue).intValue());
                }

                return true;
            }
        });

        maxAgePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                minAgePref.setMax(maxAgePref.getProgress() - 1);

                maxAgePref.setSummary(newValue.toString());
                if (mListener != null) {
                    mListener.onPreferenceChange(mSettings.max_age != ((Integer) newValue).intValue());
                }

                return true;
            }
        });

        // Null-checked, so a layout without this entry just skips the location row.
        Preference exitPreference = findPreference("exitlink");
        if (exitPreference != null) {
            // Shows the last saved place name, or a prompt to set a location when none is stored
            // yet.
            exitPreference.setSummary(Prefs.get(Prefs.Storage.USER_SETTINGS).getString(
                    "location_string", getResources().getString(R.string.set_your_location)));
            exitPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickLocationButton();
                    return true;
                }
            });
        }

        if (mListener != null) {
            mListener.setEditable();
        }
    }

    private void clickLocationButton() {
        Prefs prefs = Prefs.get(Prefs.Storage.USER_SETTINGS);
        // With nothing stored yet, both coordinates default to 0.
        LatLng latLng = new LatLng(prefs.getFloat("lat", 0), prefs.getFloat("lng", 0));
        Intent i = new Intent(getActivity(), LocationActivity.class);
        i.putExtra("location", latLng);
        i.putExtra("val", true);
        i.putExtra("fb_zoom", true);
        startActivityForResult(i, REQUEST_CODE_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LOCATION && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK from this request code gets here, and the activity is expected to
            // return a LocationBundle under "location".
            final LocationBundle location = data.getParcelableExtra("location");

            if (LocationUtils.isValidLocation(location)) {
                // Any one of these counts as a change: a new name, or a returned latitude or
                // longitude that differs from the snapshot value rounded with Utils.round to 4
                // places.
                boolean changed = !mSettings.location_string.equals(location.getName()) ||
                        Utils.round(mSettings.lat, 4) != location.getLatitude() ||
                        Utils.round(mSettings.lng, 4) != location.getLongitude();

                if (mListener != null) {
                    mListener.onLocationChange(changed);
                }

                // All three values are written in one transaction, so the name and coordinates are
                // saved together. The coordinates are narrowed to float before they are stored.
                Prefs.inTransaction(Prefs.Storage.USER_SETTINGS, new SimpleTransaction() {
                    @Override
                    public void onExecute(@NonNull Prefs prefs) {
                        prefs.putString("location_string", location.getName());
                        prefs.putFloat("lat", (float) location.getLatitude());
                        prefs.putFloat("lng", (float) location.getLongitude());
                    }
                });
            }
        }
    }
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 when the value is not among the entry values, and the
                // summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof CheckBoxPreference) {
                // do nothing
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }

            // This runs for every preference type, including checkboxes and the first call from
            // bindPreferenceSummaryToValue, and always reports true.
            if (mListener != null) {
                mListener.onPreferenceChange(true);
            }
            // Returning true lets the new value be saved.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Current values are read from USER_SETTINGS, the same file the PreferenceManager was
        // pointed at in setupSimplePreferencesScreen.
        final Prefs prefs = Prefs.get(Prefs.Storage.USER_SETTINGS);

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        if (preference instanceof EditTextPreference) {
            Timber.d("%s: %s=%s.", Breadcrumbs.getString(Breadcrumbs.Type.PREFS, Breadcrumbs.Name.BindPreference), preference.getKey(),
                    prefs.getString(preference.getKey(), ""));
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    prefs.getString(preference.getKey(), ""));
        } else if (preference instanceof CheckBoxPreference) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    prefs.getBoolean(preference.getKey(), true));
        } else {
            final String key = preference.getKey();
            Timber.v("Binding preference %s: %s", key, prefs.getString(key, ""));

            // Every other type, SeekBarPreference included, is read as a string with "" as the
            // default and shown as the summary as it is.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    prefs.getString(preference.getKey(), ""));
        }
    }

    /**
     * Put into effect by the hosting activity and reached through mListener. Each boolean says
     * whether the new value differs from the saved settings, and the last two methods wrap screen
     * setup.
     */
    public interface SettingsListener {
        void onLocationChange(boolean change);
        void onPreferenceChange(boolean change);
        void setEditable();
        void preventEdits();
    }

}
