/*
 * Public-field carrier of a position and a flag telling whether the receiver should handle
 * deletion.
 */
package co.zenradex.mobile.android.events;

public class DynamicGridViewActionDrop {
    public boolean mShouldHandleDeletion;
    public int mPosition;

    public DynamicGridViewActionDrop(boolean shouldHandleDeletion, int position) {
        mShouldHandleDeletion = shouldHandleDeletion;
        mPosition = position;
    }
}
