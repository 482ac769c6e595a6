/*
 * Holds a transport setup whose base class receives the URI converted by LayerUri.toTransportUri,
 * while the caller's original Uri is kept and returned by getUri.
 */
package com.calroto.sdk.internal;

import android.net.Uri;

import com.calroto.sdk.internal.messaging.LayerUri;
import com.calroto.transport.core.BaseTransport;

public class TransportContext extends BaseTransport {
    private final Uri uri;

    public TransportContext(Uri uri, String googleProjectNumber, String deviceId, String deviceName) {
        super(LayerUri.toTransportUri(uri), googleProjectNumber, deviceId, deviceName);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
