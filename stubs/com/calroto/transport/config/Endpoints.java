package com.calroto.transport.config;

import java.net.URL;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public interface Endpoints {
    URL getBaseUrl();

    URL getApiUrl();

    URL getMessengerUrl();
}
