/*
 * Holds a final boolean set at construction; isSave returns that isPositive value.
 */
package co.zenradex.mobile.android.events;

public class ErrorDialogEvent {
    private final boolean mIsPositive;

    public ErrorDialogEvent(boolean isPositive){
        mIsPositive = isPositive;
    }

    public boolean isSave() {
        return mIsPositive;
    }
}
