package com.calroto.sdk.messaging;

/**
 * Stand-in for the chat SDK's Actor: the sender of a message (no user id for a system message). Written for this app.
 */
public class Actor {
    private final String mUserId;

    public Actor(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
