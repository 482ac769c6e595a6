/*
 * Carries one position in a public, mutable field set at construction.
 */
package co.zenradex.mobile.android.events;

public class GalleryDeletionRequested {
    public int mPosition;

    public GalleryDeletionRequested(int position) {
        mPosition = position;
    }
}
