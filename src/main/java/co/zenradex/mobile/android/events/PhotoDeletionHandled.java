/*
 * Carries one position in a public, mutable field set at construction.
 */
package co.zenradex.mobile.android.events;

public class PhotoDeletionHandled {
    public int mPosition;

    public PhotoDeletionHandled(int position) {
        mPosition = position;
    }
}
