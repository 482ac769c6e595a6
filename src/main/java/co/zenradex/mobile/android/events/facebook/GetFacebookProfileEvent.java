package co.zenradex.mobile.android.events.facebook;

/**
 * Fired when the user wants the extended details of their Facebook profile.
 */
public enum GetFacebookProfileEvent {
    /**
     * Single shared value; the event carries no data, so one constant suffices.
     */
    INSTANCE;
}
