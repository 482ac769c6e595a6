/*
 * Event type that wraps a Graph API response under the shared FacebookError base.
 */
package co.zenradex.mobile.android.events.facebook;

import com.facebook.GraphResponse;

public class AlbumError extends FacebookError {

    public AlbumError(GraphResponse graphResponse) {
        super(graphResponse);
    }

}
