package co.zenradex.mobile.android.models.batch;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A list of potentials, appearing as "subjects" in the BATCH response.
 */
public class Potentials {

    /**
     * The list of {@link Potential}s.
     */
    @SerializedName("subjects")
    public List<Potential> subjects;

    /**
     * Possible values set by the server.
     */
    public enum PotentialPoolStatus {
        AVAILABLE("AVAILABLE"),
        NONE("NONE"),
        PENDING("PENDING");

        public static final PotentialPoolStatus DEFAULT = PENDING;

        private String value;

        PotentialPoolStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * A string that matches no value, e.g. "UNKNOWN", yields DEFAULT, which is PENDING. The
         * first match ends the loop.
         */
        public static PotentialPoolStatus getFromStringValue(String str) {
            PotentialPoolStatus status = DEFAULT;
            for (PotentialPoolStatus enumVal : PotentialPoolStatus.values()) {
                if (StringUtils.equals(enumVal.getValue(), str)) {
                    status = enumVal;
                    break;
                }
            }
            return status;
        }
    }

    @SerializedName("potentials_pool_status")
    String potentialsPoolStatus;

    public PotentialPoolStatus getStatus() {
        // Values rejected by isNotBlank skip the lookup and also give DEFAULT.
        if (StringUtils.isNotBlank(potentialsPoolStatus)) {
            return PotentialPoolStatus.getFromStringValue(potentialsPoolStatus);
        }
        return PotentialPoolStatus.DEFAULT;
    }

    @NonNull
    public List<Potential> getPotentials() {
        // A missing subjects list is logged and replaced once with an empty list, so later calls
        // return empty without logging again.
        if (this.subjects == null) {
            Timber.w("Potentials field `subjects` was null");
            this.subjects = new ArrayList<>();
        }
        // Returns a fresh copy, so adding to or removing from the result leaves subjects
        // untouched.
        ArrayList<Potential> result = new ArrayList<>();
        for (Potential potential : this.subjects) {
            result.add(potential);
        }
        return result;
    }

    /**
     * @return True if some non-zero number of potentials is available.
     */
    public boolean potentialsAreAvailable() {
        return !getPotentials().isEmpty();
    }

    /**
     * Removes a potential from this set
     */
    public void remove(Potential potential) {
        // TODO there is no guarantee that these potentials would be backed by the same list, this should not be modifying {@link subjects}
        if (this.subjects == null) {
            Timber.w("Potentials field `subjects` was null");
        } else {
            // Removes only the first equal element. Potential does not override equals, so this
            // matches by identity.
            this.subjects.remove(potential);
        }
    }
}
