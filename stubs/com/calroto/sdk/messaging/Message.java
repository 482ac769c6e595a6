/*
 * In this stub a message gets its id, sender, position and a PENDING status for each participant
 * only when stored is called. Views made by viewFor share the status and received-at maps, except
 * that a snapshot copies the statuses. setRecipientStatus only moves a status forward, and
 * IS_UNREAD is true only for a message another user sent that the client's user has not marked
 * READ.
 */
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LocalStore;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chat SDK's Message: written for this app. A message is made by
 * {@link LayerClient#newMessage}, stored by {@link Conversation#send(Message)}, and from then on every
 * client sees it through its own view that shares the stored recipient statuses.
 */
public class Message extends LayerObject {
    public enum Property {
        CONVERSATION,
        IS_UNREAD,
        POSITION,
        SENT_AT,
        RECEIVED_AT,
        SENDER_USER_ID,
        IS_SENT
    }

    public enum RecipientStatus {
        PENDING,
        SENT,
        DELIVERED,
        READ
    }

    protected final List<MessagePart> mParts;
    protected final MessageOptions mOptions;
    protected Conversation mConversation;
    protected Actor mSender;
    protected Date mSentAt;
    protected long mPosition;
    protected Map<String, RecipientStatus> mStatus = new ConcurrentHashMap<>();
    protected Map<String, Date> mReceivedAt = new ConcurrentHashMap<>();

    public Message(LayerClient client, MessageOptions options, List<MessagePart> parts) {
        super(client, null);
        mOptions = options;
        mParts = parts;
    }

    /** Called by the store when the message is sent: gives it its id, place, sender and recipients. */
    public void stored(Uri id, Conversation conversation, String senderUserId, long position, Date sentAt) {
        mId = id;
        mConversation = conversation;
        mSender = new Actor(senderUserId);
        mPosition = position;
        mSentAt = sentAt;
        for (String participant : conversation.getParticipants()) {
            mStatus.put(participant, RecipientStatus.PENDING);
        }
    }

    protected Message copyInto(Message view, LayerClient client, boolean snapshot) {
        view.mId = mId;
        view.mConversation = mConversation == null ? null : (Conversation) mConversation.viewFor(client, false);
        view.mSender = mSender;
        view.mSentAt = mSentAt;
        view.mPosition = mPosition;
        view.mStatus = snapshot ? new HashMap<>(mStatus) : mStatus;
        view.mReceivedAt = mReceivedAt;
        return view;
    }

    @Override
    public LayerObject viewFor(LayerClient client, boolean snapshot) {
        return copyInto(new Message(client, mOptions, mParts), client, snapshot);
    }

    @Override
    public Type getType() {
        return Type.MESSAGE;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public List<MessagePart> getMessageParts() {
        return mParts;
    }

    public Actor getSender() {
        return mSender;
    }

    public Date getSentAt() {
        return mSentAt;
    }

    public Date getReceivedAt() {
        Date receivedAt = mClient == null ? null : mReceivedAt.get(String.valueOf(mClient.getAuthenticatedUserId()));
        return receivedAt == null ? mSentAt : receivedAt;
    }

    /** Marks the message received by a user now. */
    public void setReceived(String userId) {
        mReceivedAt.put(userId, new Date());
    }

    public boolean isSent() {
        return mSender != null && getRecipientStatus(mSender.getUserId()) != null
                && getRecipientStatus(mSender.getUserId()) != RecipientStatus.PENDING;
    }

    public RecipientStatus getRecipientStatus(String userId) {
        return userId == null ? null : mStatus.get(userId);
    }

    public Map<String, RecipientStatus> getRecipientStatus() {
        return Collections.unmodifiableMap(mStatus);
    }

    /** Sets a user's status, never moving it back (pending, sent, delivered, read). */
    public boolean setRecipientStatus(String userId, RecipientStatus status) {
        RecipientStatus current = mStatus.get(userId);
        if (current != null && current.ordinal() >= status.ordinal()) return false;
        mStatus.put(userId, status);
        return true;
    }

    public void markAsRead() {
        LocalStore.get().markAsRead(this, mClient);
    }

    @Override
    public Object getPropertyValue(Enum<?> property) {
        String me = mClient == null ? null : mClient.getAuthenticatedUserId();
        switch ((Property) property) {
            case CONVERSATION:
                return mConversation;
            case IS_UNREAD:
                return me != null && mSender != null && !me.equals(mSender.getUserId())
                        && getRecipientStatus(me) != RecipientStatus.READ;
            case POSITION:
                return mPosition;
            case SENT_AT:
                return mSentAt;
            case RECEIVED_AT:
                return getReceivedAt();
            case SENDER_USER_ID:
                return mSender == null || mSender.getUserId() == null ? "" : mSender.getUserId();
            case IS_SENT:
                return isSent();
            default:
                return null;
        }
    }
}
