package com.calroto.sdk.messaging;

/**
 * Stand-in for the chat SDK's MessageOptions: the push text of a message. Written for this app.
 */
public class MessageOptions {
    private String mPushNotificationMessage;

    public MessageOptions pushNotificationMessage(String text) {
        mPushNotificationMessage = text;
        return this;
    }

    public String getPushNotificationMessage() {
        return mPushNotificationMessage;
    }
}
