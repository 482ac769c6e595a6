package com.calroto.sdk.internal.messaging.models;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * A key and value of a stream's metadata waiting to go to the service.
 */
public class RemoteKeyedValueImpl {
    private final Long streamId;
    private final String key;
    private final String value;

    public RemoteKeyedValueImpl(Long streamId, String key, String value) {
        this.streamId = streamId;
        this.key = key;
        this.value = value;
    }

    public Long getStreamId() {
        return streamId;
    }
}
