package com.calroto.sdk.exceptions;

import com.calroto.sdk.messaging.Conversation;

/**
 * Stand-in for the chat SDK's LayerConversationException: written for this app from its callers.
 */
public class LayerConversationException extends LayerException {

    private final Conversation mConversation;

    public LayerConversationException(Type type, Conversation conversation, String message) {
        super(type, message);
        mConversation = conversation;
    }

    public Conversation getConversation() {
        return mConversation;
    }
}
