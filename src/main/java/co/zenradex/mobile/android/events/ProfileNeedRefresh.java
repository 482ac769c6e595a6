/*
 * Holds a final boolean, set at construction and read through isNeedUpdate.
 */
package co.zenradex.mobile.android.events;

public class ProfileNeedRefresh {
    private final boolean mNeedUpdate;

    public ProfileNeedRefresh(boolean needUpdate){
        mNeedUpdate = needUpdate;
    }

    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }
}
