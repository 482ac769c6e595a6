package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Stand-in for the chat SDK's authentication listener: written for this app. Called on the main thread.
 */
public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient layerClient, String userId);

    void onDeauthenticated(LayerClient layerClient);

    void onAuthenticationChallenge(LayerClient layerClient, String nonce);

    void onAuthenticationError(LayerClient layerClient, LayerException exception);
}
