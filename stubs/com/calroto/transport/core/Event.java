package com.calroto.transport.core;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * One event of a stream.
 */
public class Event {
    public enum Type {
        MESSAGE,
        MEMBER_ADDED,
        MEMBER_REMOVED,
        DELIVERY_RECEIPT,
        READ_RECEIPT
    }

    private final Long streamId;
    private final Type type;

    public Event(Long streamId, Type type) {
        this.streamId = streamId;
        this.type = type;
    }

    public Long getStreamId() {
        return streamId;
    }

    public Type getType() {
        return type;
    }
}
