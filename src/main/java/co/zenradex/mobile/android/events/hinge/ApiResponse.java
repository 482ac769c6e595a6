/*
 * Base for events that report the outcome of a Retrofit API call. A subclass Builder is made from
 * one of three inputs (a server Response, a cached body, or a Throwable), and each Builder
 * constructor calls validate, which settles mSuccess and logs failures; build then copies that
 * state into the event. Overriding validate is how subclasses add checks, but it runs inside the
 * base Builder constructor, so it should rely only on base fields. cacheResponse stamps an event
 * with the current time and reposts it as a sticky event on the default EventBus.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.BaseResponse;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import de.greenrobot.event.EventBus;

import retrofit.Response;

import timber.log.Timber;

/**
 * Provides a common base class and Builder for Hinge app classes that extend an API response.
 */
public abstract class ApiResponse<T extends BaseResponse> {

    @Nullable
    protected Response<T> mResponse;

    @Nullable
    protected Throwable mError;

    @Nullable
    protected T mApiResponse;

    private String mTag;

    protected boolean mSuccess;
    protected boolean mFromCache;
    protected long mCacheTimestamp;
    private int mAttemptCount;

    /**
     * mCacheTimestamp and mAttemptCount are not taken from the builder; they stay zero until
     * setCacheTimestamp or setAttemptCount is called.
     */
    public ApiResponse (@NonNull Builder<T> builder) {
        mSuccess = builder.mSuccess;
        mFromCache = builder.mFromCache;
        mResponse = builder.mResponse;
        mError = builder.mError;
        mApiResponse = builder.mApiResponse;
        mTag = builder.mTag;
    }

    @Nullable
    public T getApiResponse() {
        return mApiResponse;
    }

    @Nullable
    public Response getResponse() {
        return mResponse;
    }

    @Nullable
    public Throwable getError() {
        return mError;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    public long getCacheTimestamp() {
        return mCacheTimestamp;
    }

    /**
     * Setting a timestamp also marks the event as from cache, so isFromCache turns true even for
     * an event built from a live response.
     */
    public void setCacheTimestamp(long timestamp) {
        mCacheTimestamp = timestamp;
        mFromCache = true;
    }

    /**
     * Stamps the event with the current time in milliseconds, which also sets mFromCache. It then
     * posts the event as sticky, so the bus keeps this latest instance of its class for later
     * getStickyEvent lookups.
     */
    public static <T extends BaseResponse> void cacheResponse(ApiResponse<T> response) {
        final long timestampMs = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
        response.setCacheTimestamp(timestampMs);
        Timber.d("Caching ApiResponse %s", response.getClass());
        EventBus.getDefault().postSticky(response);
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Returns 0 when there is no parsed body, so that case looks the same as a body whose own
     * error code is 0.
     */
    public int getHingeErrorCode() {
        return mApiResponse == null ? 0 : mApiResponse.getErr_code();
    }

    public void setFailure() {
        mSuccess = false;
    }

    public void setAttemptCount(int attemptCount) {
        mAttemptCount = attemptCount;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }

    public static abstract class Builder<T extends BaseResponse> {

        @Nullable
        protected Response mResponse;

        @Nullable
        protected Throwable mError;

        @Nullable
        protected T mApiResponse;

        protected boolean mSuccess;
        protected boolean mFromCache = false;
        protected String mTag;

        /** Normal usage where a response was received */
        public Builder(@NonNull Response<T> response, String tag) {
            // Success here only means body() returned an object; the HTTP status code is not
            // consulted.
            mApiResponse = response.body();
            mSuccess = mApiResponse != null;
            mResponse = response;
            mTag = tag;
            validate();
        }

        /** When a cached response is used and there is no server response */
        public Builder(@Nullable T apiResponse, String tag) {
            // A cached body has no Response, so getHttpMessage yields null and logMessages stays
            // silent even when validation fails.
            mFromCache = true;
            mApiResponse = apiResponse;
            mSuccess = mApiResponse != null;
            mResponse = null;
            mTag = tag;
            validate();
        }

        /** When the request failed with an error */
        public Builder(@NonNull Throwable error, String tag) {
            // mApiResponse stays null on this path; getFailureMessage takes the Throwable's
            // message instead.
            mSuccess = false;
            mError = error;
            mResponse = null;
            mTag = tag;
            validate();
        }

        @NonNull
        public abstract ApiResponse build();

        /**
         * getFailureMessage must run before the mSuccess check because it can clear mSuccess
         * itself. Example: a body with success=false and msg "Bad token" gives the failure message
         * "Bad token" and sets mSuccess to false.
         */
        public void validate() {
            final String failureMessage = getFailureMessage();
            final String httpMessage = getHttpMessage();

            if (!mSuccess) {
                logMessages(failureMessage, httpMessage);
            }
        }

        @Nullable
        public String getFailureMessage() {
            String failureMessage = null;
            if (mSuccess) {
                // Did we get an empty response?
                if (mApiResponse == null) {
                    failureMessage = "Base response was null";
                } else {
                    // Are we failure due to success=false in JSON?
                    boolean apiResponseSuccess = mApiResponse.getSuccess();
                    if (!apiResponseSuccess) {
                        failureMessage = mApiResponse.getMsg();
                    }
                }
                // Set success, but double-check for msg
                mSuccess = mApiResponse != null && mApiResponse.getSuccess() && StringUtils.isBlank(failureMessage);

            } else {

                // The request itself failed
                if (mError != null) {
                    // A thrown error takes precedence over any body, and its message may itself be
                    // null.
                    failureMessage = mError.getMessage();
                } else {
                    // Is it because empty response?
                    if (mApiResponse == null) {
                        failureMessage = "Base response was null";
                    } else {
                        // Is it due to success=false in response?
                        boolean apiResponseSuccess = mApiResponse.getSuccess();
                        if (!apiResponseSuccess) {
                            failureMessage = mApiResponse.getMsg();
                        } else {
                            // Fallback for when neither an error nor the body's own flag explains
                            // the failure.
                            failureMessage = "Unknown error";
                        }
                    }
                }
            }
            return failureMessage;
        }

        @Nullable
        public String getHttpMessage() {
            String httpMessage = null;
            if (mResponse != null) {
                // Example: a 404 response with message Not Found gives "HTTP 404: Not Found".
                httpMessage = String.format("HTTP %s: %s", mResponse.code(), mResponse.message());
            }
            return httpMessage;
        }

        public void logMessages(@Nullable String failureMessage, @Nullable String httpMessage) {
            // Logs only when both messages are non-blank, so failures that have no Response are
            // not logged here.
            if (StringUtils.isNotBlank(failureMessage) && StringUtils.isNotBlank(httpMessage)) {
                String hingeApi = Breadcrumbs.getString(Breadcrumbs.Type.HINGE_API, Breadcrumbs.Name.ValidateResponse);
                Timber.d("%s: `api`=%s, `http`=%s.", hingeApi, failureMessage, httpMessage);
            }
        }

    }

}
