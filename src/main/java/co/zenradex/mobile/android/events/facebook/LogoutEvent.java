package co.zenradex.mobile.android.events.facebook;

/**
 * Fired when user has logged out
 */
public enum LogoutEvent {
    /**
     * Sole value; posting this constant is the whole signal, with no payload.
     */
    INSTANCE;
}
