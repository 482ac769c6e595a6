package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.BaseResponse;

import retrofit.Response;

/**
 * Result of saving photos. The body is a plain BaseResponse, so only the base success and message
 * checks apply.
 */
public class SavedPhotos extends ApiResponse<BaseResponse> {

    /**
     * Private so instances come only from Builder.build(), after validation.
     */
    private SavedPhotos(@NonNull Builder builder) {
        super(builder);
    }

    public static class Builder extends ApiResponse.Builder<BaseResponse> {

        /** Normal usage where a response was received */
        public Builder(@NonNull Response<BaseResponse> response, String tag) {
            super(response, tag);
        }

        /** When a cached response is used and there is no server response */
        public Builder(@Nullable BaseResponse apiResponse, String tag) {
            super(apiResponse, tag);
        }

        /** When the request failed with an error */
        public Builder(@NonNull Throwable error, String tag) {
            super(error, tag);
        }

        @NonNull
        @Override
        public SavedPhotos build() {
            return new SavedPhotos(this);
        }
    }

}
