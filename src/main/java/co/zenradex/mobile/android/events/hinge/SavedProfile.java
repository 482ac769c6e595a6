package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.sync.ProfileEditResponse;

import retrofit.Response;

/**
 * Result of a profile edit; no checks beyond the base validation.
 */
public class SavedProfile extends ApiResponse<ProfileEditResponse> {

    private SavedProfile(@NonNull SavedProfile.Builder builder) {
        super(builder);
    }

    /**
     * The constructors mirror the three base paths: HTTP response, cached body, or thrown error.
     */
    public static class Builder extends ApiResponse.Builder<ProfileEditResponse> {

        /** Normal usage where a response was received */
        public Builder(@NonNull Response<ProfileEditResponse> response, String tag) {
            super(response, tag);
        }

        /** When a cached response is used and there is no server response */
        public Builder(@Nullable ProfileEditResponse profileEditResponse, String tag) {
            super(profileEditResponse, tag);
        }

        /** When the request failed with an error */
        public Builder(@NonNull Throwable error, String tag) {
            super(error, tag);
        }

        @NonNull
        @Override
        public SavedProfile build() {
            return new SavedProfile(this);
        }
    }

}
