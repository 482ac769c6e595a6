/*
 * Event pairing a Conversation with a typing indicator taken from LayerTypingIndicatorListener.
 * Both are protected fields set once in the constructor and exposed through plain getters.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;

public class TypingEvent {
    @NonNull
    protected Conversation mConversation;

    @NonNull
    protected LayerTypingIndicatorListener.TypingIndicator mTypingIndicator;

    public TypingEvent(@NonNull Conversation conversation, LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        mConversation = conversation;
        mTypingIndicator = typingIndicator;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    /**
     * Returns the indicator exactly as passed to the constructor, which does not annotate that
     * parameter.
     */
    @NonNull
    public LayerTypingIndicatorListener.TypingIndicator getTypingIndicator() {
        return mTypingIndicator;
    }
}
