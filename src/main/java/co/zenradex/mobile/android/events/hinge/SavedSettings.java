package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.BaseResponse;

import retrofit.Response;

/**
 * Result of saving settings; validated only by the base checks on the success flag and message.
 */
public class SavedSettings extends ApiResponse<BaseResponse> {

    /**
     * Private; the nested Builder is the only way to construct this, so validation always precedes
     * it.
     */
    private SavedSettings(@NonNull ApiResponse.Builder<BaseResponse> builder) {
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

        @Override
        public void validate() {
            super.validate();
        }

        @NonNull
        @Override
        public SavedSettings build() {
            return new SavedSettings(this);
        }
    }

}
