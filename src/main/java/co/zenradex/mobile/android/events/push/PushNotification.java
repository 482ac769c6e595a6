/*
 * Shared base for push types that holds the message text and whether to notify; subclasses set
 * both fields in their constructors.
 */
package co.zenradex.mobile.android.events.push;

import android.support.annotation.NonNull;

public abstract class PushNotification {

    protected boolean mShouldNotify;
    protected String mMessage;

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    public boolean shouldNotify() {
        return mShouldNotify;
    }
}
