package co.zenradex.mobile.android.ui.match;

import co.zenradex.mobile.android.events.layer.LayerSyncStartedEvent;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

/*
 * Presenter class that decides how the View should be affected
 * depending on the events received.
 */

public class MatchPresenter {

    /**
     * Helper method to decide whether we should show the view indicating
     * we're syncing with Layer or not.
     * @param event Layer sync started event
     * @param count How many matches we have now.
     * @return true if the sync progress should be shown
     */
    public boolean showProgressOnLayerSyncStarted (LayerSyncStartedEvent event, int count) {
        // Progress shows only for a historic sync, while connected, when at least one match is
        // already listed. An empty list never shows it.
        return LayerClientManager.getInstance().isConnected() && count > 0 && event == LayerSyncStartedEvent.Historic;
    }

}
