/*
 * Empty marker event; only its type carries any meaning.
 */
package co.zenradex.mobile.android.events.instagram;

public class InstagramLoginRequestedEvent {
}
