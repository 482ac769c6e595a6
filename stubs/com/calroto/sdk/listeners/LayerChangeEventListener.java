package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

/**
 * Stand-in for the chat SDK's change listener: written for this app. A plain listener is called on the
 * main thread; a {@link BackgroundThread} listener on the client's background thread.
 */
public interface LayerChangeEventListener {
    void onEventAsync(LayerChangeEvent event);

    interface BackgroundThread extends LayerChangeEventListener {
    }
}
