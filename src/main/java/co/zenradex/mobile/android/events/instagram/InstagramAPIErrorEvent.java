/*
 * Event carrying an Instagram API error message, stored exactly as passed in.
 */
package co.zenradex.mobile.android.events.instagram;

public class InstagramAPIErrorEvent {
    private String mMessage;

    public InstagramAPIErrorEvent(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
