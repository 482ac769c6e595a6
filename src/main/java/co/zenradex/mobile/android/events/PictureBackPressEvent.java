/*
 * Holds a final boolean, set at construction and read through isSave.
 */
package co.zenradex.mobile.android.events;

public class PictureBackPressEvent {
    private final boolean mIsSave;

    public PictureBackPressEvent(boolean isSave){
        mIsSave = isSave;
    }

    public boolean isSave() {
        return mIsSave;
    }
}
