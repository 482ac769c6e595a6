/*
 * FacebookError subclass whose constructor just forwards the Graph API response to the base.
 */
package co.zenradex.mobile.android.events.facebook;

import com.facebook.GraphResponse;

public class PhotoError extends FacebookError {

    public PhotoError(GraphResponse graphResponse) {
        super(graphResponse);
    }
}
