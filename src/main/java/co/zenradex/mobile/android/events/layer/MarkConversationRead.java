/*
 * Event that holds a Conversation and its Match and can act on them itself. Instances are made
 * through the nested Builder, whose constructor needs both values. markAsRead() passes the pair to
 * Messages.markAllMessagesAsRead, so whoever handles the event only has to call it.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.utils.layer.Messages;

import com.calroto.sdk.messaging.Conversation;

public class MarkConversationRead {
    @NonNull
    private Conversation mConversation;
    @NonNull
    private Match mMatch;

    protected MarkConversationRead(@NonNull MarkConversationRead.Builder builder) {
        mConversation = builder.conversation;
        mMatch = builder.match;
    }

    /**
     * Hands the stored conversation and match to Messages; any side effects come from that
     * utility.
     */
    public void markAsRead() {
        Messages.markAllMessagesAsRead(mConversation, mMatch);
    }

    public static class Builder {
        @NonNull
        private Conversation conversation;
        @NonNull
        private Match match;

        public Builder(@NonNull Conversation conversation, @NonNull Match match){
            this.conversation = conversation;
            this.match = match;
        }

        public MarkConversationRead build(){
            return new MarkConversationRead(this);
        }
    }
}
