package com.calroto.sdk.messaging;

/**
 * Stand-in for the chat SDK's ConversationOptions: whether a conversation is the one distinct conversation
 * of its participants. Written for this app.
 */
public class ConversationOptions {
    private boolean mDistinct;

    public ConversationOptions distinct(boolean distinct) {
        mDistinct = distinct;
        return this;
    }

    public boolean isDistinct() {
        return mDistinct;
    }
}
