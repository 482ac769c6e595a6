/*
 * Carries an integer event code, fixed at construction and read through getEventCode.
 */
package co.zenradex.mobile.android.events;

public class OpenActivityEvent {
    private int mEventCode;

    public OpenActivityEvent(int eventCode) {
        mEventCode = eventCode;
    }

    public int getEventCode() {
        return mEventCode;
    }
}
