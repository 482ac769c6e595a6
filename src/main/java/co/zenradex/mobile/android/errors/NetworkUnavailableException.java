/*
 * IOException subclass whose no-argument constructor looks up a localized message in the app's
 * string resources and falls back to a fixed English text when that lookup is not possible.
 */
package co.zenradex.mobile.android.errors;

import android.content.Context;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.R;

import java.io.IOException;

public class NetworkUnavailableException extends IOException {
    private static final String DEFAULT_ERROR_MESSAGE = "No internet connection";

    public NetworkUnavailableException() {
        // The message helper is static because a this(...) argument runs before the object exists
        // and cannot use instance members.
        this(generateErrorMessage());
    }

    public NetworkUnavailableException(String message) {
        super(message);
    }

    /**
     * Returns the resource string only when both App.get() and its application context are
     * non-null; otherwise DEFAULT_ERROR_MESSAGE is returned.
     */
    private static String generateErrorMessage(){
        String retVal = DEFAULT_ERROR_MESSAGE;

        App app = App.get();
        if(app != null) {
            Context context = app.getApplicationContext();
            if(context != null) {
                retVal = context.getResources().getString(R.string.network_unavailable_error_text);
            }
        }

        return retVal;
    }
}
