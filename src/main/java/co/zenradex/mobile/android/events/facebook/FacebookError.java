/*
 * Abstract base for the Facebook error events: it keeps the Graph API response given at
 * construction and hands it back unchanged through getResponse.
 */
package co.zenradex.mobile.android.events.facebook;

import android.support.annotation.NonNull;

import com.facebook.GraphResponse;

public abstract class FacebookError {

    @NonNull
    protected GraphResponse mResponse;

    public FacebookError(@NonNull GraphResponse graphResponse) {
        mResponse = graphResponse;
    }

    @NonNull
    public GraphResponse getResponse() {
        return mResponse;
    }

}
