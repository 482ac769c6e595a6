/*
 * Event carrying an Instagram access token. The getter is annotated non-null, so callers are
 * expected to pass a non-null token.
 */
package co.zenradex.mobile.android.events.instagram;

import android.support.annotation.NonNull;

public class InstagramTokenReceivedEvent {
    private String mAccessToken;

    public InstagramTokenReceivedEvent(String accessToken) {
        this.mAccessToken = accessToken;
    }

    @NonNull
    public String getAccessToken() {
        return mAccessToken;
    }
}
