/*
 * Abstract base for events about one Conversation; ConversationReceived and ConversationUpdated
 * add nothing, so subscribers tell them apart by class.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Conversation;

public abstract class ConversationEvent {
    @NonNull
    protected Conversation mConversation;

    public ConversationEvent(@NonNull Conversation conversation) {
        mConversation = conversation;
    }

    public Conversation getConversation() {
        return mConversation;
    }
}
