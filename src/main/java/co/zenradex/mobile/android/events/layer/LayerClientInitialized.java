/*
 * Single-constant enum, so every use shares the one INSTANCE value.
 */
package co.zenradex.mobile.android.events.layer;

public enum LayerClientInitialized {
    INSTANCE;
}
