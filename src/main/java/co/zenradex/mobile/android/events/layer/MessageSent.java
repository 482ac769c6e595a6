/*
 * Subclass that only gives a sent Message its own event type.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Message;

public class MessageSent extends MessageEvent {
    public MessageSent(@NonNull Message message) {
        super(message);
    }
}
