/*
 * Immutable snapshot of a Facebook user, built only through Builder from a User. Builder copies
 * the id, names, gender and email. It reduces the location to its id, keeping null when the
 * location is missing or its id is blank. Equality and hashing use the id alone, so two profiles
 * with the same id but different names compare equal.
 */
package co.zenradex.mobile.android.models.facebook;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.events.CacheableEvent;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;
import co.zenradex.mobile.android.utils.lang.StringUtils;

public class FacebookProfile extends CacheableEvent {
    /**
     * One hour in millis
     */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = 3600000L;

    @NonNull
    private final String mId;

    @NonNull
    private final String mFirstName;

    @NonNull
    private final String mLastName;

    @Nullable
    private final String mEmail;

    @Nullable
    private final String mGender;

    @Nullable
    private final String mLocationId;

    /**
     * Private, so a profile can only come from Builder.build, after the Builder constructor has
     * rejected a missing id.
     */
    private FacebookProfile(@NonNull Builder builder) {
        mId = builder.mId;
        mFirstName = builder.mFirstName;
        mLastName = builder.mLastName;
        mEmail = builder.mEmail;
        mGender = builder.mGender;
        mLocationId = builder.mLocationId;
    }

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public String getName() {
        // Joins first and last name with one space, e.g. "Kim" and "Park" give "Kim Park". A null
        // part prints as the text "null".
        return String.format("%s %s", getFirstName(), getLastName());
    }

    @NonNull
    public String getFirstName() {
        return mFirstName;
    }

    @NonNull
    public String getLastName() {
        return mLastName;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getGender() {
        return mGender;
    }

    @Nullable
    public String getLocationId() {
        return mLocationId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof FacebookProfile)) { return false; }

        FacebookProfile rhs = (FacebookProfile) o;
        return rhs.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(mId)
                .toHashCode();
    }

    @Override
    public long getMaximumCacheAge() {
        return CACHED_VALUE_MAX_AGE_MILLIS;
    }

    /**
     * Every field is final and set once in the constructor. The builder has no setters, and build
     * can be called repeatedly.
     */
    public static class Builder {
        @NonNull
        private final String mId;

        @NonNull
        private final String mFirstName;

        @NonNull
        private final String mLastName;

        @Nullable
        private final String mGender;

        @Nullable
        private final String mEmail;

        @Nullable
        private final String mLocationId;

        /**
         * Throws NullPointerException before copying anything when the User has no id. The other
         * fields may be null and are copied as they are.
         */
        public Builder(@NonNull User profile) {
            if (profile.getId() == null) {
                throw new NullPointerException("Not a valid Facebook profile: missing id");
            }
            mId = profile.getId();
            mFirstName = profile.getFirstName();
            mLastName = profile.getLastName();
            mGender = profile.getGender();
            mEmail = profile.getEmail();

            // A null location, or an id that StringUtils.isNotBlank rejects, both leave
            // mLocationId null, so callers never see a blank location id.
            FacebookLocation location = profile.getLocation();
            if (location == null) {
                mLocationId = null;
            } else {
                String locationId = location.getId();
                if (StringUtils.isNotBlank(locationId)) {
                    mLocationId = locationId;
                } else {
                    mLocationId = null;
                }
            }

        }

        /**
         * Each call returns a new profile built from the same stored fields.
         */
        @NonNull
        public FacebookProfile build() {
            return new FacebookProfile(this);
        }
    }
}
