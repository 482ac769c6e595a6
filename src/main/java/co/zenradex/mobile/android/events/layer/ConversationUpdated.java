/*
 * Subclass that only gives an updated Conversation its own event type.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Conversation;

public class ConversationUpdated extends ConversationEvent {
    public ConversationUpdated(@NonNull Conversation conversation) {
        super(conversation);
    }
}
