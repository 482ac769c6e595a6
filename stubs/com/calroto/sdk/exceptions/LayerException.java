package com.calroto.sdk.exceptions;

/**
 * Stand-in for the chat SDK's LayerException: written for this app from its callers.
 */
public class LayerException extends RuntimeException {

    public enum Type {
        DISTINCT_CONVERSATION_EXISTS,
        CONVERSATION_IS_NEW,
        CONVERSATION_DELETED,
        NULL_CONVERSATION,
        NOT_AUTHENTICATED,
        INVALID_IDENTITY_TOKEN
    }

    private final Type mType;

    public LayerException(Type type, String message) {
        super(message);
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
