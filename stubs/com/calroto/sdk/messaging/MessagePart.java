package com.calroto.sdk.messaging;

/**
 * Stand-in for the chat SDK's MessagePart: a mime type and its bytes. Written for this app.
 */
public class MessagePart {
    private final String mMimeType;
    private final byte[] mData;

    public MessagePart(String mimeType, byte[] data) {
        mMimeType = mimeType;
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public byte[] getData() {
        return mData;
    }

    public long getSize() {
        return mData == null ? 0 : mData.length;
    }
}
