/*
 * FacebookError subclass that only passes its Graph API response up to the base.
 */
package co.zenradex.mobile.android.events.facebook;

import com.facebook.GraphResponse;

public class ProfileError extends FacebookError {

    public ProfileError(GraphResponse graphResponse) {
        super(graphResponse);
    }
}
