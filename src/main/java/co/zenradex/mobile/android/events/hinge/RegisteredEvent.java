/*
 * ApiResponse subclass for a RegistrationResponse body. Its Builder offers the base's three entry
 * points (a server Response, a cached body, or a Throwable) and adds no checks of its own, so
 * success means the body exists and reports success. The event constructor is private, so
 * instances come only from Builder.build.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.sync.RegistrationResponse;

import retrofit.Response;

public class RegisteredEvent extends ApiResponse<RegistrationResponse> {

    private RegisteredEvent(@NonNull Builder builder) {
        super(builder);
    }

    public static class Builder extends ApiResponse.Builder<RegistrationResponse> {

        public Builder(@NonNull Response<RegistrationResponse> response, String tag) {
            super(response, tag);
        }

        public Builder(@Nullable RegistrationResponse response, String tag) {
            super(response, tag);
        }

        public Builder(@NonNull Throwable error, String tag) {
            super(error, tag);
        }

        @NonNull
        @Override
        public RegisteredEvent build() {
            return new RegisteredEvent(this);
        }
    }

}
