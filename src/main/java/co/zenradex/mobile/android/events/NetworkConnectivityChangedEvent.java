/*
 * Enum with a single constant, so every post of this signal shares one stateless object.
 */
package co.zenradex.mobile.android.events;

public enum NetworkConnectivityChangedEvent {
    INSTANCE;
}
