package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import java.util.List;

/**
 * Stand-in for the chat SDK's sync listener: written for this app. Called on the main thread.
 */
public interface LayerSyncListener {
    enum SyncType {
        NORMAL,
        HISTORIC
    }

    void onBeforeSync(LayerClient layerClient, SyncType syncType);

    void onSyncProgress(LayerClient layerClient, SyncType syncType, int progress);

    void onAfterSync(LayerClient layerClient, SyncType syncType);

    void onSyncError(LayerClient layerClient, List<LayerException> exceptions);
}
