package co.zenradex.mobile.android.models.facebook;

import android.support.annotation.Nullable;

import co.zenradex.mobile.android.events.CacheableEvent;

/**
 * A Facebook place (the page of a user's location): its id, its name and where it lies.
 * Read and written by {@code utils/gson/FacebookLocationDeserializer} and {@code FacebookLocationSerializer};
 * {@code success} is false when the answer lacked any of these.
 */
public class FacebookLocation extends CacheableEvent {
    /**
     * One hour in millis
     */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = 3600000L;

    @Nullable
    private final String mId;
    @Nullable
    private final String mName;
    private final double mLatitude;
    private final double mLongitude;
    @Nullable
    private final String mCity;
    @Nullable
    private final String mState;
    /**
     * Nothing checks this against the other fields. Callers should test getSuccess() before
     * relying on the id, name or coordinates.
     */
    private final boolean mSuccess;

    /**
     * Stores all values exactly as given, with no validation.
     */
    public FacebookLocation(@Nullable String id, @Nullable String name, double latitude, double longitude,
                            @Nullable String city, @Nullable String state, boolean success) {
        mId = id;
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mState = state;
        mSuccess = success;
    }

    @Nullable
    public String getId() {
        return mId;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    /**
     * The one-hour limit (3,600,000 ms) is what this event reports to CacheableEvent as its
     * maximum cache age.
     */
    @Override
    public long getMaximumCacheAge() {
        return CACHED_VALUE_MAX_AGE_MILLIS;
    }
}
