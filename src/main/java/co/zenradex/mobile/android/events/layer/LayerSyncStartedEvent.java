/*
 * Enum event whose two values separate a Historic sync from a Normal one.
 */
package co.zenradex.mobile.android.events.layer;

public enum LayerSyncStartedEvent {
    Historic, Normal
}
