package com.calroto.sdk.internal;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.exceptions.LayerConversationException;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Announcement;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.policy.Policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Part of the stand-in for the chat SDK, written for this app: the device's store of conversations,
 * messages and block policies, one for the whole process and shared by every {@link LayerClient} in it.
 * It plays the part of the chat service too: a message sent by one client is marked sent, delivered to
 * the clients authenticated as its other participants (now, or when they authenticate), and each client
 * sees the inserts and updates through its change listeners.
 */
public class LocalStore {
    private static final LocalStore sInstance = new LocalStore();

    private final List<Conversation> mConversations = new ArrayList<>();
    private final List<Message> mMessages = new ArrayList<>();
    private final Map<String, Set<Policy>> mPolicies = new HashMap<>();
    private final Set<LayerClient> mClients = new CopyOnWriteArraySet<>();
    private long mPosition;

    public static LocalStore get() {
        return sInstance;
    }

    /** Everything the client's user can see, as seen through that client. */
    public synchronized List<LayerObject> visibleTo(LayerClient client) {
        String me = client.getAuthenticatedUserId();
        List<LayerObject> visible = new ArrayList<>();
        for (Conversation conversation : mConversations) {
            if (conversation.getParticipants().contains(me) && !conversation.isDeleted()) {
                visible.add(conversation.viewFor(client, false));
            }
        }
        for (Message message : mMessages) {
            if (canSee(me, message)) visible.add(message.viewFor(client, false));
        }
        return visible;
    }

    private boolean canSee(String userId, Message message) {
        if (message.getRecipientStatus(userId) == null || blocks(userId, message.getSender().getUserId())) return false;
        Conversation conversation = message.getConversation();
        return conversation == null || !conversation.isDeleted();
    }

    private boolean blocks(String userId, String senderId) {
        Set<Policy> policies = mPolicies.get(userId);
        return policies != null && !userId.equals(senderId)
                && policies.contains(Policy.builder(Policy.PolicyType.BLOCK).sentByUserId(senderId).build());
    }

    public Conversation newConversation(LayerClient client, List<String> participants, boolean distinct) {
        Conversation conversation;
        synchronized (this) {
            if (distinct) {
                for (Conversation existing : mConversations) {
                    if (existing.isDistinct() && !existing.isDeleted()
                            && new HashSet<>(existing.getParticipants()).equals(new HashSet<>(participants))) {
                        throw new LayerConversationException(LayerException.Type.DISTINCT_CONVERSATION_EXISTS,
                                (Conversation) existing.viewFor(client, false), "A distinct conversation exists");
                    }
                }
            }
            conversation = new Conversation(client, Uri.parse("layer:///conversations/" + UUID.randomUUID()), participants, distinct);
            mConversations.add(conversation);
        }
        notify(conversation, LayerChange.Type.INSERT, participants, false);
        return conversation;
    }

    /** Stores a message as pending, then marks it sent and delivers it to the recipients signed in. */
    public void send(Conversation conversation, Message message, LayerClient client) {
        String me = client.getAuthenticatedUserId();
        if (me == null) throw new LayerException(LayerException.Type.NOT_AUTHENTICATED, "Not authenticated");
        List<String> participants = conversation.getParticipants();
        synchronized (this) {
            Conversation stored = mConversations.get(mConversations.indexOf(conversation));
            message.stored(Uri.parse("layer:///messages/" + UUID.randomUUID()), stored, me, ++mPosition, new Date());
            mMessages.add(message);
        }
        notify(message, LayerChange.Type.INSERT, Collections.singleton(me), true);
        message.setRecipientStatus(me, Message.RecipientStatus.READ);
        for (String participant : participants) message.setRecipientStatus(participant, Message.RecipientStatus.SENT);
        notify(message, LayerChange.Type.UPDATE, Collections.singleton(me), true);
        for (LayerClient other : mClients) {
            if (!me.equals(other.getAuthenticatedUserId())) deliver(message, other.getAuthenticatedUserId());
        }
        notify(conversation, LayerChange.Type.UPDATE, participants, false);
    }

    private void deliver(Message message, String userId) {
        if (userId == null || !message.setRecipientStatus(userId, Message.RecipientStatus.DELIVERED)) return;
        synchronized (this) {
            if (blocks(userId, message.getSender().getUserId())) return;
        }
        message.setReceived(userId);
        notify(message, LayerChange.Type.INSERT, Collections.singleton(userId), true);
        notify(message, LayerChange.Type.UPDATE, Collections.singleton(message.getSender().getUserId()), true);
    }

    public void markAsRead(Message message, LayerClient client) {
        Message stored = find(message);
        String me = client.getAuthenticatedUserId();
        if (stored != null && me != null && stored.setRecipientStatus(me, Message.RecipientStatus.READ)) {
            notify(stored, LayerChange.Type.UPDATE, stored.getRecipientStatus().keySet(), true);
        }
    }

    public void delete(LayerObject object, LayerClient client) {
        Collection<String> users;
        synchronized (this) {
            if (object instanceof Conversation) {
                Conversation stored = mConversations.get(mConversations.indexOf(object));
                if (!stored.markDeleted()) return;
                users = stored.getParticipants();
            } else {
                Message stored = find((Message) object);
                if (stored == null) return;
                mMessages.remove(stored);
                users = stored.getRecipientStatus().keySet();
            }
        }
        notify(object, LayerChange.Type.DELETE, users, false);
    }

    public void updated(Conversation conversation) {
        notify(conversation, LayerChange.Type.UPDATE, conversation.getParticipants(), false);
    }

    public void sendTypingIndicator(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator, LayerClient client) {
        String me = client.getAuthenticatedUserId();
        for (LayerClient other : mClients) {
            String userId = other.getAuthenticatedUserId();
            if (userId != null && !userId.equals(me) && conversation.getParticipants().contains(userId)) {
                other.dispatchTypingIndicator((Conversation) conversation.viewFor(other, false), me, indicator);
            }
        }
    }

    /** A client signed in: it gets the messages sent to its user while no client of that user was. */
    public void authenticated(LayerClient client) {
        mClients.add(client);
        List<Message> waiting = new ArrayList<>();
        synchronized (this) {
            for (Message message : mMessages) {
                if (message.getRecipientStatus(client.getAuthenticatedUserId()) == Message.RecipientStatus.SENT) waiting.add(message);
            }
        }
        for (Message message : waiting) deliver(message, client.getAuthenticatedUserId());
    }

    public void deauthenticated(LayerClient client) {
        mClients.remove(client);
    }

    public synchronized boolean addPolicy(String userId, Policy policy) {
        if (!mPolicies.containsKey(userId)) mPolicies.put(userId, new HashSet<Policy>());
        return mPolicies.get(userId).add(policy);
    }

    public synchronized boolean removePolicy(String userId, Policy policy) {
        return mPolicies.containsKey(userId) && mPolicies.get(userId).remove(policy);
    }

    public synchronized List<Policy> getPolicies(String userId) {
        return mPolicies.containsKey(userId) ? new ArrayList<>(mPolicies.get(userId)) : new ArrayList<Policy>();
    }

    /** Drops everything stored (a fresh device). */
    public synchronized void clear() {
        mConversations.clear();
        mMessages.clear();
        mPolicies.clear();
        mClients.clear();
    }

    private synchronized Message find(Message message) {
        int index = mMessages.indexOf(message);
        return index < 0 ? null : mMessages.get(index);
    }

    private void notify(LayerObject object, LayerChange.Type type, Collection<String> userIds, boolean snapshot) {
        for (LayerClient client : mClients) {
            String userId = client.getAuthenticatedUserId();
            if (userId == null || !userIds.contains(userId)) continue;
            if (object instanceof Message && !(object instanceof Announcement) && type != LayerChange.Type.DELETE) {
                synchronized (this) {
                    if (!canSee(userId, (Message) object)) continue;
                }
            }
            client.dispatchChanges(Collections.singletonList(new LayerChange(type, object.viewFor(client, snapshot))));
        }
    }
}
