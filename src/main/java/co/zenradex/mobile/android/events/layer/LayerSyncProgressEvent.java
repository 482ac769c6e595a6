package co.zenradex.mobile.android.events.layer;

/**
 * Event used to notify when progress has occurred during a sync from Layer.
 */
public class LayerSyncProgressEvent {
}
