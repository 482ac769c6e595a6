/*
 * FacebookError subclass that only passes its Graph API response up to the base.
 */
package co.zenradex.mobile.android.events.facebook;

import com.facebook.GraphResponse;

public class LocationError extends FacebookError {

    public LocationError(GraphResponse graphResponse) {
        super(graphResponse);
    }
}
