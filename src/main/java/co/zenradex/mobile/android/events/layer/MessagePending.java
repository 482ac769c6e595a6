/*
 * Subclass that only gives a pending Message its own event type.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Message;

public class MessagePending extends MessageEvent {
    public MessagePending(@NonNull Message message) {
        super(message);
    }
}
