/*
 * Event class with no fields; posting an instance is the whole message.
 */
package co.zenradex.mobile.android.events.hinge;

public class ShotClockMatchesUpdatedEvent {
}
