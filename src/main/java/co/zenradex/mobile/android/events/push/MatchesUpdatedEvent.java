/*
 * Event type with a single value and no data; INSTANCE is its only value.
 */
package co.zenradex.mobile.android.events.push;

public enum MatchesUpdatedEvent {
    INSTANCE;
}
