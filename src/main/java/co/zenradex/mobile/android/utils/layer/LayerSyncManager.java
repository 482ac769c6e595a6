/*
 * Receives Layer sync callbacks, turns each sync's start and finish into sticky EventBus events,
 * and records timing and counts in static fields shared by every instance. onBeforeSync takes a
 * snapshot of the conversation and message counts and resets both flags. onSyncError marks the
 * current sync as failed. When no error occurred, onAfterSync records the finish time and compares
 * counts to tell whether nothing changed. The two query methods read these fields to judge whether
 * local data is current.
 */
package co.zenradex.mobile.android.utils.layer;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.events.layer.LayerSyncErrorEvent;
import co.zenradex.mobile.android.events.layer.LayerSyncFinishedEvent;
import co.zenradex.mobile.android.events.layer.LayerSyncStartedEvent;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerSyncListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;

public class LayerSyncManager implements LayerSyncListener {

    /**
     * Static, so all listener instances share one record of the latest sync; timestamps are in
     * milliseconds.
     */
    private static long mLastSyncStart = 0;
    private static long mLastSuccessfulSyncFinish = 0;
    private static long mLastConversationCount = 0;
    private static long mLastMessageCount = 0;

    private static boolean mHadError = false;
    private static boolean mNoChangesLastSync = false;

    @Override
    public void onBeforeSync(LayerClient layerClient, SyncType syncType) {
        Timber.d("Starting Layer Sync %s", syncType);

        switch (syncType) {
            case HISTORIC:
                // Stored in the Layer preferences and set back to false in onAfterSync for the
                // same sync type.
                Prefs.get(Prefs.Storage.LAYER).putBoolean(LayerClientManager.HISTORIC_SYNC_PROCESSING, true);
                EventBus.getDefault().postSticky(LayerSyncStartedEvent.Historic);
                break;
            case NORMAL:
                EventBus.getDefault().postSticky(LayerSyncStartedEvent.Normal);
                break;
            default:
                Timber.w("Unknown Layer Sync type");
        }

        // Baseline that onAfterSync compares against and that onSyncError subtracts to get the
        // sync's duration.
        mLastSyncStart = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
        mLastConversationCount = Conversations.getCount();
        mLastMessageCount = Messages.getCount();

        // Reset at every start, so an error or no-change result from the previous sync does not
        // carry over.
        mNoChangesLastSync = false;
        mHadError = false;
    }

    @Override
    public void onSyncProgress(LayerClient layerClient, SyncType syncType, int i) {
        Timber.d("Syncing data from Layer: progress=%s type=%s", i, syncType);
    }

    @Override
    public void onAfterSync(LayerClient layerClient, SyncType syncType) {
        Timber.d("Finished Layer Sync %s", syncType);

        // After an error, the previous successful finish time is kept and mNoChangesLastSync stays
        // false.
        if (!mHadError) {
            mLastSuccessfulSyncFinish = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);

            long countAfter = Conversations.getCount();
            long messageCountAfter = Messages.getMessageCount();

            // For example, 5 conversations and 40 messages both before and after the sync set the
            // flag; any difference leaves it false.
            if (countAfter == mLastConversationCount && messageCountAfter == mLastMessageCount) {
                mNoChangesLastSync = true;
            }
        }

        switch (syncType) {
            case HISTORIC:
                Prefs.get(Prefs.Storage.LAYER).putBoolean(LayerClientManager.HISTORIC_SYNC_PROCESSING, false);
                EventBus.getDefault().postSticky(LayerSyncFinishedEvent.Historic);
                break;
            case NORMAL:
                EventBus.getDefault().postSticky(LayerSyncFinishedEvent.Normal);
                break;
            default:
                Timber.w("Unknown Layer Sync type");
        }
    }

    @Override
    public void onSyncError(LayerClient layerClient, List<LayerException> list) {
        mHadError = true;

        long duration = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds) - mLastSyncStart;

        // Posted once for each error callback, however many exceptions the list holds, while each
        // exception is logged on its own.
        EventBus.getDefault().postSticky(LayerSyncErrorEvent.Instance);

        for (LayerException exception : list) {
            Timber.w(exception, "%s: Sync failed after %d ms.", Breadcrumbs
                            .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic),
                    duration);
        }
    }

    /**
     * True only after an error-free sync that left both counts unchanged.
     */
    public boolean hasLayerSyncedForAllMatches() {
        return mNoChangesLastSync && !mHadError;
    }

    public boolean hasLayerSyncedForMatch(Match match) {
        boolean layerSyncedForThisMatch;

        // Example: a start of 1000 plus a duration of 60 gives 1060; a last successful finish of
        // 1061 counts as synced, and 1060 does not.
        layerSyncedForThisMatch = match.getShotClockStartedTimestamp() + ShotClockManager.getInstance()
                .getShotClockDuration() < mLastSuccessfulSyncFinish;

        // An error in the latest sync gives false even when the timestamps would pass.
        return !mHadError && layerSyncedForThisMatch;
    }
}
