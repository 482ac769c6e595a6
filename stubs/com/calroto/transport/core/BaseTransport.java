package com.calroto.transport.core;

import java.net.URI;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Where a transport connects and as which device.
 */
public class BaseTransport {
    private final URI uri;
    private final String googleProjectNumber;
    private final String deviceId;
    private final String deviceName;

    public BaseTransport(URI uri, String googleProjectNumber, String deviceId, String deviceName) {
        this.uri = uri;
        this.googleProjectNumber = googleProjectNumber;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
