/*
 * Event carrying the user id, marked non-null, that goes with a Layer authentication.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

public class LayerAuthenticated {
    @NonNull
    private String mUserId;

    public LayerAuthenticated(@NonNull String userId) {
        mUserId = userId;
    }

    @NonNull
    public String getUserId() {
        return mUserId;
    }
}
