package com.calroto.sdk.changes;

import com.calroto.sdk.LayerClient;

import java.util.List;

/**
 * Stand-in for the chat SDK's LayerChangeEvent: the changes one client sees at once. Written for this app.
 */
public class LayerChangeEvent {
    private final LayerClient mClient;
    private final List<LayerChange> mChanges;

    public LayerChangeEvent(LayerClient client, List<LayerChange> changes) {
        mClient = client;
        mChanges = changes;
    }

    public List<LayerChange> getChanges() {
        return mChanges;
    }
}
