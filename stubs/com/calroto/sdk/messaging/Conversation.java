/*
 * Holds a conversation's participants, distinct flag, deleted flag and metadata, and passes sends,
 * typing indicators and deletes to the shared LocalStore. Views made by viewFor share the same
 * deleted flag and metadata map, so marking one view deleted marks them all. In this stub the
 * historic sync status is always NO_MORE_AVAILABLE, and syncing history does nothing.
 */
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.LocalStore;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the chat SDK's Conversation: written for this app. All its messages are on the device
 * ({@link LocalStore}), so there is never more history to sync.
 */
public class Conversation extends LayerObject {
    public enum Property {
        PARTICIPANTS
    }

    public enum HistoricSyncStatus {
        INVALID,
        SYNC_PENDING,
        MORE_AVAILABLE,
        NO_MORE_AVAILABLE
    }

    private final List<String> mParticipants;
    private final boolean mDistinct;
    private AtomicBoolean mDeleted = new AtomicBoolean(false);
    private Map<String, Object> mMetadata = new ConcurrentHashMap<>();

    public Conversation(LayerClient client, Uri id, List<String> participants, boolean distinct) {
        super(client, id);
        mParticipants = participants;
        mDistinct = distinct;
    }

    @Override
    public LayerObject viewFor(LayerClient client, boolean snapshot) {
        Conversation view = new Conversation(client, mId, mParticipants, mDistinct);
        view.mDeleted = mDeleted;
        view.mMetadata = mMetadata;
        return view;
    }

    @Override
    public Type getType() {
        return Type.CONVERSATION;
    }

    public List<String> getParticipants() {
        return new ArrayList<>(mParticipants);
    }

    public boolean isDistinct() {
        return mDistinct;
    }

    public boolean isDeleted() {
        return mDeleted.get();
    }

    /** Marks the conversation deleted; false if it already was. */
    public boolean markDeleted() {
        return mDeleted.compareAndSet(false, true);
    }

    public void delete(LayerClient.DeletionMode deletionMode) {
        if (isDeleted()) throw new LayerException(LayerException.Type.CONVERSATION_DELETED, "Conversation already deleted");
        LocalStore.get().delete(this, mClient);
    }

    public void send(Message message) {
        if (isDeleted()) throw new LayerException(LayerException.Type.CONVERSATION_DELETED, "Conversation deleted");
        LocalStore.get().send(this, message, mClient);
    }

    public void send(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        LocalStore.get().sendTypingIndicator(this, typingIndicator, mClient);
    }

    public Message getLastMessage() {
        List<Message> messages = mClient.executeQuery(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, this))
                .sortDescriptor(new SortDescriptor(Message.Property.POSITION, SortDescriptor.Order.DESCENDING))
                .build(), Query.ResultType.OBJECTS);
        return messages == null || messages.isEmpty() ? null : messages.get(0);
    }

    public Integer getTotalMessageCount() {
        List<Long> count = mClient.executeQuery(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, this))
                .build(), Query.ResultType.COUNT);
        return count == null || count.isEmpty() ? null : count.get(0).intValue();
    }

    public Map<String, Object> getMetadata() {
        return mMetadata;
    }

    public void putMetadataAtKeyPath(String keyPath, String value) {
        mMetadata.put(keyPath, value);
        LocalStore.get().updated(this);
    }

    public HistoricSyncStatus getHistoricSyncStatus() {
        return HistoricSyncStatus.NO_MORE_AVAILABLE;
    }

    public void syncAllHistoricMessages() {
        // Every message is already in the device's store: nothing more to fetch.
    }

    @Override
    public Object getPropertyValue(Enum<?> property) {
        return property == Property.PARTICIPANTS ? new HashSet<>(mParticipants) : null;
    }
}
