package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;

/**
 * Event that indicates that the user requested CANCEL from a Dialog.
 */
public class CancelDialog {

    private int mRequestCode;

    @NonNull
    private String mType;

    /**
     * The request code and type let listeners tell which dialog was cancelled; neither is
     * validated.
     */
    public CancelDialog(int requestCode, @NonNull String type) {
        mRequestCode = requestCode;
        mType = type;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    @NonNull
    public String getType() {
        return mType;
    }

}
