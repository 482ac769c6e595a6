/*
 * Wraps one parsed server response whose result carries the app version state, the user data block
 * and the batch of potentials. Each accessor checks result, and then the nested object it needs,
 * for null. A missing level is logged at verbose level through Timber and mapped to a default
 * (false, null, an empty list or PotentialPoolStatus.DEFAULT) instead of throwing. Matches and
 * feature flags are read through getUserData, so they share its null handling, and removePotential
 * changes the held potentials in place.
 */
package co.zenradex.mobile.android.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.models.batch.Feature;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.models.batch.Potentials;
import co.zenradex.mobile.android.models.sync.VersionResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AppData extends BaseResponse {
    public ResultObj result;

    /**
     * True only when result and its version are both present and the version is flagged obsolete;
     * a response without version data reads as current.
     */
    public boolean isObsolete() {
        if (result == null) {
            Timber.v("Null result for AppData");
            return false;
        } else if (result.version == null) {
            Timber.v("Null result for AppData");
            return false;
        }

        return result.version.obsolete;
    }

    /**
     * Uses the same null fallbacks as isObsolete but reads the deprecated flag, so the two checks
     * are independent.
     */
    public boolean isDeprecated() {
        if (result == null) {
            Timber.v("Null result for AppData");
            return false;
        } else if (result.version == null) {
            Timber.v("Null result for AppData");
            return false;
        }

        return result.version.deprecated;
    }

    /**
     * Missing user data and missing feature flags both collapse to false, so read receipts stay
     * off unless the server sends them enabled.
     */
    public boolean hasReadReceiptsEnabled() {
        Feature featureFlags = getFeatureFlags();
        if (featureFlags == null) {
            Timber.v("Null result for AppData FeatureFlags");
            return false;
        }
        Timber.v("calling featureFlags.getReadReceipts");
        return featureFlags.getReadReceipts();
    }

    @Nullable
    public UserData getUserData() {
        if (result == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return null;
        }

        return result.userdata;
    }

    /**
     * When user data is missing, a fresh list is built on each call, so items added to it are not
     * kept; with user data present, the list comes straight from UserData.getMatches.
     */
    @NonNull
    public List<Match> getMatches() {
        UserData userData = getUserData();
        if (userData == null) {
            Timber.v("Null userData for AppData, cannot get list of matches");
            return new ArrayList<>();
        }

        return userData.getMatches();
    }


    public boolean userExists() {
        UserData userData = getUserData();
        if (userData == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return false;
        }

        return userData.userExists();
    }

    @Nullable
    public List<Potential> getPotentials() {
        if (result == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return null;
        } else if (result.potentials == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return null;
        }

        return result.potentials.getPotentials();
    }

    /**
     * Falls back to DEFAULT rather than null when result or potentials is absent.
     */
    @Nullable
    public Potentials.PotentialPoolStatus getPotentialsStatus() {
        if (result == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return Potentials.PotentialPoolStatus.DEFAULT;
        } else if (result.potentials == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return Potentials.PotentialPoolStatus.DEFAULT;
        }

        return result.potentials.getStatus();
    }

    /**
     * Does nothing when result or potentials is absent; otherwise the removal mutates the
     * potentials held by this response.
     */
    public void removePotential(Potential potential) {
        if (result == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return;
        } else if (result.potentials == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return;
        }

        result.potentials.remove(potential);
    }

    @Nullable
    public Feature getFeatureFlags() {
        UserData userData = getUserData();
        if (userData == null) {
            Timber.v("Null result for AppData UserData, cannot get Feature");
            return null;
        }
        return userData.getFeatureFlags();
    }

    public boolean potentialsAreAvailable() {
        if (result == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return false;
        }

        return result.potentialsAreAvailable();
    }

    public boolean isPoolStatusAvailable() {
        if (result == null) {
            Timber.v("Null result for AppData, cannot get UserData");
            return false;
        }

        return result.isPoolStatusAvailable();
    }

    /**
     * Gson target for the result object: user_data maps to userdata and get_ratings maps to
     * potentials, while version keeps its own key.
     */
    public static class ResultObj {
        public VersionResponse.Result version;

        @SerializedName("user_data")
        public UserData userdata;

        @SerializedName("get_ratings")
        public Potentials potentials;

        public boolean potentialsAreAvailable() {
            return potentials != null && potentials.potentialsAreAvailable();
        }

        /**
         * Compares case-sensitively with AVAILABLE, unlike UserData.checkPotentialsAvailable,
         * which ignores case; for a pool status of available this returns false while that method
         * returns true.
         */
        public boolean isPoolStatusAvailable() {
            return userdata == null ? false : "AVAILABLE".equals(userdata.getPStatus());
        }
    }
}
