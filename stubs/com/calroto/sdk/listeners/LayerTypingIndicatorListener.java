package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

/**
 * Stand-in for the chat SDK's typing indicator listener: written for this app. Called on the main thread
 * of the other participants' clients.
 */
public interface LayerTypingIndicatorListener {
    enum TypingIndicator {
        STARTED,
        PAUSED,
        FINISHED
    }

    void onTypingIndicator(LayerClient layerClient, Conversation conversation, String userId, TypingIndicator typingIndicator);
}
