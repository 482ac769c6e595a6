package com.calroto.sdk.query;

import android.net.Uri;

/**
 * Stand-in for the chat SDK's Queryable: what a {@link Query} can return. Written for this app.
 */
public interface Queryable {
    Uri getId();

    /** The value this object holds for a Conversation.Property or Message.Property, as seen by its client's user. */
    Object getPropertyValue(Enum<?> property);
}
