package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import de.greenrobot.event.EventBus;

import retrofit.Response;

import timber.log.Timber;

/**
 * A sticky event that holds the app data.
 */
public class RetrievedAppData extends ApiResponse<AppData> {

    /** Cached app data older than this is no longer valid */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = (20 * 60 * 1000); // 20 minutes

    private boolean mRegistration;

    private RetrievedAppData(@NonNull Builder builder) {
        super(builder);
        // Only the HTTP-response constructor sets this flag; the cached and error paths leave it
        // false.
        mRegistration = builder.mRegistration;
    }

    public boolean isRegistration() {
        return mRegistration;
    }

    public static class Builder extends ApiResponse.Builder<AppData> {

        private boolean mRegistration;

        /** Normal usage where a response was received */
        public Builder(@NonNull Response<AppData> response, boolean registration, String tag) {
            super(response, tag);
            // Assigned after super(), which has already run validate(), so validation cannot see
            // this flag.
            mRegistration = registration;
        }

        /** When a cached response is used and there is no server response */
        public Builder(@Nullable AppData apiResponse, String tag) {
            super(apiResponse, tag);
        }

        /** When the request failed with an error */
        public Builder(@NonNull Throwable error, String tag) {
            super(error, tag);
        }

        @Override
        public void validate() {
            // Base checks run first. This override can only turn success into failure, when the
            // body or its user data is missing.
            super.validate();

            // If user data is null, you have failed --- but only if previously successful.
            if (mSuccess) {
                // Look for User data to be truly successful. Otherwise, fail here ...
                if (mApiResponse == null || mApiResponse.getUserData() == null) {
                    mSuccess = false;
                    String hingeApi = Breadcrumbs.getString(Breadcrumbs.Type.HINGE_API, Breadcrumbs.Name.ValidateResponse);
                    final String nullUserData = hingeApi + ": UserData is null.";
                    Timber.w(nullUserData);
                }
            }
        }

        @NonNull
        @Override
        public RetrievedAppData build() {
            return new RetrievedAppData(this);
        }
    }

    public void removePotential(Potential potential) {
        if (mApiResponse == null) {
            Timber.v("No ApiResponse, cannot remove Potential");
        } else {
            // Marks the changed data as cached so the max-age check applies. The timestamp is not
            // updated; if it was never set it stays 0, and getValidCachedValue then treats the
            // value as expired.
            mFromCache = true;
            mApiResponse.removePotential(potential);
            // Re-posting replaces the sticky RetrievedAppData so later subscribers see the
            // removal.
            EventBus.getDefault().postSticky(this);
        }
    }

    @Nullable
    public static RetrievedAppData getValidCachedValue(long timestampMs) {
        RetrievedAppData response =
                EventBus.getDefault().getStickyEvent(RetrievedAppData.class);

        // Null is returned both when no sticky value exists and when it has expired.
        if (response != null && !response.isStillValid(timestampMs)) {
            response = null;
        }
        return response;
    }

    public boolean isStillValid(long timestampMs) {
        // Fresh server responses are always valid, and cached ones last 20 minutes. For example, a
        // value cached at 1,000,000 ms stays valid while now is below 2,200,000.
        return !mFromCache || (timestampMs - mCacheTimestamp) < CACHED_VALUE_MAX_AGE_MILLIS;
    }
}
