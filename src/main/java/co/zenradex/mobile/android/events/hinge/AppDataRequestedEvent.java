/*
 * Enum with three constants, used as an event; the values carry no fields or behaviour.
 */
package co.zenradex.mobile.android.events.hinge;

public enum AppDataRequestedEvent {
    Get,
    Registration,
    Refresh
}
