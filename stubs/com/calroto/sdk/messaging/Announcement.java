package com.calroto.sdk.messaging;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LocalStore;

import java.util.List;

/**
 * Stand-in for the chat SDK's Announcement: a system message to some users, outside any conversation.
 * Written for this app.
 */
public class Announcement extends Message {

    public Announcement(LayerClient client, MessageOptions options, List<MessagePart> parts) {
        super(client, options, parts);
    }

    @Override
    public LayerObject viewFor(LayerClient client, boolean snapshot) {
        return copyInto(new Announcement(client, mOptions, mParts), client, snapshot);
    }

    @Override
    public Type getType() {
        return Type.ANNOUNCEMENT;
    }

    public void delete(LayerClient.DeletionMode deletionMode) {
        LocalStore.get().delete(this, mClient);
    }
}
