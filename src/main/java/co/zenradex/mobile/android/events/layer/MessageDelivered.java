/*
 * Subclass that only gives a delivered Message its own event type.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Message;

public class MessageDelivered extends MessageEvent {
    public MessageDelivered(@NonNull Message message) {
        super(message);
    }
}
