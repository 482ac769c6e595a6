/*
 * Carries an integer request code with a non-null title and input string; all three are set once
 * in the constructor and only read through getters.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

public class ConfirmDialogInputEvent {

    private int mRequestCode;
    @NonNull
    private String mTitle;
    @NonNull
    private String mInput;

    public ConfirmDialogInputEvent(int requestCode, @NonNull String title, @NonNull String input) {
        mRequestCode = requestCode;
        mTitle = title;
        mInput = input;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    @NonNull
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public String getInput() {
        return mInput;
    }
}
