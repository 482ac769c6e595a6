/*
 * API-response event for a block request that also carries the Match involved. Instances come only
 * from the nested Builder, whose three constructors pass a parsed body, a raw Retrofit response or
 * a failure up to ApiResponse.Builder. build() then hands the builder to the private constructor,
 * which copies the match across.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.models.BaseResponse;

import retrofit.Response;

public class UserBlocked extends ApiResponse<BaseResponse> {
    private Match mMatch;

    /**
     * Private, so the Builder is the only way to create an instance; the superclass reads its own
     * state from the same builder.
     */
    private UserBlocked(@NonNull Builder builder){
        super(builder);
        mMatch = builder.mMatch;
    }

    public Match getMatch() {
        return mMatch;
    }

    public static class Builder extends ApiResponse.Builder<BaseResponse> {
        private Match mMatch;

        public Builder(@Nullable BaseResponse baseResponse, @NonNull Match match, String requestName) {
            super(baseResponse, requestName);
            mMatch = match;
        }

        public Builder(@NonNull Response<BaseResponse> response, @NonNull Match match, String requestName) {
            super(response, requestName);
            mMatch = match;
        }

        /**
         * The failure path takes no Match, so getMatch() returns null on events built this way.
         */
        public Builder(@NonNull Throwable throwable, String requestName) {
            super(throwable, requestName);
        }

        @Override
        @NonNull
        public UserBlocked build(){
            return new UserBlocked(this);
        }

    }
}
