/*
 * Lazily creates one shared instance of this LinkMovementMethod subclass on the first request and
 * returns that same object on every later call.
 */
package co.zenradex.mobile.android.utils.layer;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }

        return sInstance;
    }
}
