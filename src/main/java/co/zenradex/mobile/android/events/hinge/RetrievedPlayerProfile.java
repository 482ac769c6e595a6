package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;

import retrofit.Response;

import timber.log.Timber;

/**
 * Player profile result. Success also requires a result with a subject, and a cached body may be
 * at most 120 minutes old.
 */
public class RetrievedPlayerProfile extends ApiResponse<PlayerProfile> {

    /** A cached player profile older than this is no longer used */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = (120 * 60 * 1000); // 120 minutes

    private RetrievedPlayerProfile(@NonNull Builder builder) {
        super(builder);
    }

    public static class Builder extends ApiResponse.Builder<PlayerProfile> {

        /** Normal usage where a response was received */
        public Builder(@NonNull Response<PlayerProfile> playerResponse, String tag) {
            super(playerResponse, tag);
        }

        /** When a cached response is used and there is no server response */
        public Builder(@Nullable PlayerProfile playerProfile, String tag) {
            super(playerProfile, tag);
        }

        /** When the request failed with an error */
        public Builder(@NonNull Throwable error, String tag) {
            super(error, tag);
        }

        @Override
        public void validate() {
            // Base checks run first. The branches below only downgrade success, and their order
            // (body, then result, then subject) guards each dereference.
            super.validate();

            if (mSuccess) {

                // This is bad if you don't have it.
                if (mApiResponse == null) {
                    String hingeApi = Breadcrumbs.getString(Breadcrumbs.Type.HINGE_API, Breadcrumbs.Name.ValidateResponse);
                    final String nullResult = hingeApi + ": Player profile response is null.";
                    Timber.w(nullResult);

                    mSuccess = false;

                } else if (mApiResponse.getResult() == null) {

                    String hingeApi = Breadcrumbs.getString(Breadcrumbs.Type.HINGE_API, Breadcrumbs.Name.ValidateResponse);
                    final String noResultKey = hingeApi + ": Player profile response has no `result` key.";
                    Timber.w(noResultKey);

                    mSuccess = false;

                } else if (mApiResponse.getResult().getSubject() == null) {

                    String hingeApi = Breadcrumbs.getString(Breadcrumbs.Type.HINGE_API, Breadcrumbs.Name.ValidateResponse);
                    final String noSubjectKey = hingeApi + ": Player profile response has no `subject` key.";
                    Timber.w(noSubjectKey);

                    mSuccess = false;
                }

            }
        }

        @NonNull
        @Override
        public RetrievedPlayerProfile build() {
            return new RetrievedPlayerProfile(this);
        }
    }

    /**
     * Recomputed against the clock on every call, so one instance can turn from success to failure
     * as it ages. The age comes from the body's own cached timestamp, not from mCacheTimestamp.
     */
    @Override
    public boolean getSuccess() {
        boolean combinedSuccess = true;
        if (!mSuccess || mApiResponse == null) {
            // You have already failed above
            combinedSuccess = false;
        } else {
            // Determine if the cached response has expired
            final long cacheTimestamp = mApiResponse.getCachedTimestamp();
            // A timestamp of 0 means never cached, which is treated as fresh whatever its age.
            if (cacheTimestamp == 0L) {
                // cache time stamp is 0L when the response was not cached
                Timber.d("Player profile was not cached, fine to use");
                combinedSuccess = true;
            } else {
                // Determine if your player profile is more than 2 hours old
                final long timestampMs = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
                // For example, now = 10,000,000 ms gives a cutoff of 2,800,000. A body cached at
                // 2,799,999 fails, and one cached at 2,800,000 passes.
                final long greaterThanTwoHoursOld = timestampMs - CACHED_VALUE_MAX_AGE_MILLIS;
                if (cacheTimestamp < greaterThanTwoHoursOld) {
                    combinedSuccess = false; // more than 2 hours old, fail and eventually fetch new one.
                } else {
                    combinedSuccess = true; // fresh 2 hours or less
                }
            }
        }
        return combinedSuccess;
    }

}
