/*
 * ApiResponse subclass for an IntroResponse body. Its Builder offers the base's three entry points
 * (a server Response, a cached body, or a Throwable) and keeps the base validate unchanged, so
 * success means the body exists and reports success. The private constructor means instances come
 * only from Builder.build.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.sync.IntroResponse;

import retrofit.Response;

public class RetrievedMatchIntro extends ApiResponse<IntroResponse> {

    private RetrievedMatchIntro(@NonNull Builder builder) {
        super(builder);
    }

    public static class Builder extends ApiResponse.Builder<IntroResponse> {

        public Builder(@NonNull Response<IntroResponse> introResponse, String tag) {
            super(introResponse, tag);
        }

        public Builder(@Nullable IntroResponse introResponse, String tag) {
            super(introResponse, tag);
        }

        public Builder(@NonNull Throwable error, String tag) {
            super(error, tag);
        }

        @NonNull
        @Override
        public RetrievedMatchIntro build() {
            return new RetrievedMatchIntro(this);
        }
    }

}
