/*
 * Event raised with the text of a message to send, along with the Conversation and Match it
 * belongs to. All three values are marked non-null, set once in the constructor and returned
 * unchanged by their getters.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Match;

import com.calroto.sdk.messaging.Conversation;

public class MessageSendClickedEvent {
    @NonNull
    private String mMessage;

    @NonNull
    private Conversation mConversation;

    @NonNull
    private Match mMatch;

    public MessageSendClickedEvent(@NonNull String message, @NonNull Conversation conversation, @NonNull Match match) {
        mMessage = message;
        mConversation = conversation;
        mMatch = match;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    public Conversation getConversation() {
        return mConversation;
    }

    @NonNull
    public Match getMatch() {
        return mMatch;
    }
}
