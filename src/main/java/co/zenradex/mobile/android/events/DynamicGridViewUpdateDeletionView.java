/*
 * Public-field carrier of a single collision flag supplied at construction.
 */
package co.zenradex.mobile.android.events;

public class DynamicGridViewUpdateDeletionView {
    public boolean mCollisionOccurring;

    public DynamicGridViewUpdateDeletionView(boolean collisionOccurring) {
        mCollisionOccurring = collisionOccurring;
    }
}
