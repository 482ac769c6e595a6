/*
 * Carries one final integer position, set at construction and read through getPosition.
 */
package co.zenradex.mobile.android.events;

public class OpenProfileGalleryEvent {

    private final int mPosition;

    public OpenProfileGalleryEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
