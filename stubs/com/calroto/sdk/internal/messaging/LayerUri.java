package com.calroto.sdk.internal.messaging;

import android.net.Uri;

import java.net.URI;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class LayerUri {
    public static URI toTransportUri(Uri uri) {
        return uri == null ? null : URI.create(uri.toString());
    }
}
