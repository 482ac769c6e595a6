/*
 * Models the user data block of a response: the existence flag, the user's own profile, feature
 * flags, preferences, pool status, matches and events. The accessors for fbid and pool status
 * return null when their nested object is absent, while getEventList requires user to be set.
 * Preferences.saveToPrefs copies the server-side preferences into local USER_SETTINGS storage
 * under local key names.
 */
package co.zenradex.mobile.android.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.models.batch.Feature;
import co.zenradex.mobile.android.utils.SettingsUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;
import co.zenradex.mobile.android.utils.prefs.transaction.SimpleTransaction;

import java.util.ArrayList;
import java.util.List;

public class UserData {
    public boolean exists;
    public SelfSubject user;
    public String feedback_code;
    public Feature feature;
    public Preferences user_preferences;
    public PotentialMatches potential_matches;
    /**
     * Package-private. The getters return these held lists themselves, so changes made by callers
     * show up here.
     */
    ArrayList<Match> matches;
    ArrayList<Event> events;

    private static final String POTENTIAL_STATUS_AVAILABLE = "AVAILABLE";

    public boolean userExists() {
        return exists;
    }

    public List<Event> getEvents() {
        return events;
    }

    /**
     * Dereferences user without a check, so user must be non-null before this is called.
     */
    public List<String> getEventList() {
        return user.getEvent_id_list();
    }

    public List<Match> getMatches() {
        return matches;
    }

    @Nullable
    public String getFbid() {
        return user == null ? null : user.getFbid();
    }

    @Nullable
    public String getPStatus() {
        return potential_matches == null ? null : potential_matches.potentials_pool_status;
    }

    /**
     * The comparison ignores case, so available and AVAILABLE both count; returns false when
     * potential_matches is absent.
     */
    public boolean checkPotentialsAvailable(){
        if (potential_matches == null){
            return false;
        }

        return StringUtils.equalsIgnoreCase(POTENTIAL_STATUS_AVAILABLE, potential_matches.potentials_pool_status);
    }

    public Feature getFeatureFlags(){
        return feature;
    }

    public static class PotentialMatches {
        public long unlocked_potentials_count;
        public String potentials_pool_status;
    }

    public static class Preferences {
        public String gender;
        public String orientation;
        public boolean allow_correspondence;
        public float lat;
        public float lng;
        public String location_string;
        public boolean get_email_queue_match_reminders;
        public boolean get_daily_batch_alerts;
        public boolean get_weekly_digest;
        public boolean get_email_pro_tips;
        public boolean get_email_product_announcements;
        public boolean get_events_and_promotions;
        public boolean get_thursdater;
        public long min_age;
        public long max_age;
        public long threshold;
        public String zipcode;
        public String email;

        /**
         * Writes the preference fields inside one Prefs.inTransaction call on USER_SETTINGS and
         * renames some keys: daily batch alerts go to notifications_batch, the weekly digest to
         * sundaystats and events and promotions to promo, while thursdater drops its get_ prefix.
         * Ages are stored as strings, so min_age 25 becomes 25 as text. allow_correspondence,
         * threshold and zipcode are not written.
         */
        public void saveToPrefs() {
            // The anonymous transaction reads fields through Preferences.this, so it writes
            // whatever values this object holds when onExecute runs.
            Prefs.inTransaction(Prefs.Storage.USER_SETTINGS, new SimpleTransaction() {
                @Override
                public void onExecute(@NonNull Prefs prefs) {
                    prefs.putString("email", Preferences.this.email);
                    prefs.putString("gender", Preferences.this.gender);
                    prefs.putString("location_string", Preferences.this.location_string);
                    prefs.putFloat("lat", Preferences.this.lat);
                    prefs.putFloat("lng", Preferences.this.lng);
                    // interested is derived from gender and orientation together by SettingsUtils
                    // rather than copied from a single field.
                    prefs.putString("interested", SettingsUtils.getInterestedIn(Preferences.this.gender, Preferences.this.orientation));
                    prefs.putString("min_age", String.valueOf(Preferences.this.min_age));
                    prefs.putString("max_age", String.valueOf(Preferences.this.max_age));
                    prefs.putBoolean("notifications_batch", Preferences.this.get_daily_batch_alerts);
                    prefs.putBoolean("get_email_pro_tips", Preferences.this.get_email_pro_tips);
                    prefs.putBoolean("get_email_product_announcements", Preferences.this.get_email_product_announcements);
                    prefs.putBoolean("get_email_queue_match_reminders", Preferences.this.get_email_queue_match_reminders);
                    prefs.putBoolean("thursdater", Preferences.this.get_thursdater);
                    prefs.putBoolean("sundaystats", Preferences.this.get_weekly_digest);
                    prefs.putBoolean("promo", Preferences.this.get_events_and_promotions);
                }
            });
        }
    }
}
