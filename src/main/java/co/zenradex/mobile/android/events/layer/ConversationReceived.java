/*
 * Subclass that only gives a received Conversation its own event type.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Conversation;

public class ConversationReceived extends ConversationEvent {
    public ConversationReceived(@NonNull Conversation conversation) {
        super(conversation);
    }
}
