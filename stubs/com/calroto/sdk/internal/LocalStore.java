/*
 * Typing indicators go straight to the other signed-in clients of this process that take part in
 * the conversation. None of this leaves the process, whereas the chat service relays it between
 * devices.
 */
package com.calroto.sdk.internal;

import android.net.Uri;
import android.util.Base64;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.exceptions.LayerConversationException;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Announcement;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.policy.Policy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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

import timber.log.Timber;

/**
 * Part of the stand-in for the chat SDK, written for this app: the device's store of conversations,
 * messages and block policies, one for the whole process and shared by every {@link LayerClient} in it.
 * It plays the part of the chat service too: a message sent by one client is marked sent, delivered to
 * the clients authenticated as its other participants (now, or when they authenticate), and each client
 * sees the inserts and updates through its change listeners. What it holds is written to a JSON file in
 * the app's files directory after every change, and read back when the first client of the process is made.
 */
public class LocalStore {
    private static final LocalStore sInstance = new LocalStore();

    private final List<Conversation> mConversations = new ArrayList<>();
    private final List<Message> mMessages = new ArrayList<>();
    private final Map<String, Set<Policy>> mPolicies = new HashMap<>();
    private final Set<LayerClient> mClients = new CopyOnWriteArraySet<>();
    private long mPosition;
    private File mFile;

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
            save();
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
        save();
        notify(message, LayerChange.Type.UPDATE, Collections.singleton(me), true);
        notify(conversation, LayerChange.Type.UPDATE, participants, false); // the recipients learn the conversation first
        for (LayerClient other : mClients) {
            if (!me.equals(other.getAuthenticatedUserId())) deliver(message, other.getAuthenticatedUserId());
        }
    }

    private void deliver(Message message, String userId) {
        if (userId == null || !message.setRecipientStatus(userId, Message.RecipientStatus.DELIVERED)) return;
        synchronized (this) {
            if (blocks(userId, message.getSender().getUserId())) return;
        }
        message.setReceived(userId);
        save();
        notify(message, LayerChange.Type.INSERT, Collections.singleton(userId), true);
        notify(message, LayerChange.Type.UPDATE, Collections.singleton(message.getSender().getUserId()), true);
    }

    public void markAsRead(Message message, LayerClient client) {
        Message stored = find(message);
        String me = client.getAuthenticatedUserId();
        if (stored != null && me != null && stored.setRecipientStatus(me, Message.RecipientStatus.READ)) {
            save();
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
            save();
        }
        notify(object, LayerChange.Type.DELETE, users, false);
    }

    public void updated(Conversation conversation) {
        save();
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
        boolean added = mPolicies.get(userId).add(policy);
        save();
        return added;
    }

    public synchronized boolean removePolicy(String userId, Policy policy) {
        boolean removed = mPolicies.containsKey(userId) && mPolicies.get(userId).remove(policy);
        save();
        return removed;
    }

    public synchronized List<Policy> getPolicies(String userId) {
        return mPolicies.containsKey(userId) ? new ArrayList<>(mPolicies.get(userId)) : new ArrayList<Policy>();
    }

    /** Drops everything stored, and its file (a fresh device). */
    public synchronized void clear() {
        if (mFile != null && !mFile.delete()) Timber.w("Could not delete %s", mFile);
        mFile = null;
        mPosition = 0;
        mConversations.clear();
        mMessages.clear();
        mPolicies.clear();
        mClients.clear();
    }

    /** Reads what an earlier run stored in the file, once per process; from then on writes there. */
    public synchronized void open(File file) {
        if (mFile != null) return;
        mFile = file;
        if (!file.exists()) return;
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            mPosition = json.getLong("position");
            Map<String, Conversation> conversations = new HashMap<>();
            JSONArray array = json.getJSONArray("conversations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.getJSONObject(i);
                Conversation conversation = new Conversation(null, Uri.parse(c.getString("id")), strings(c.getJSONArray("participants")),
                        c.getBoolean("distinct"));
                if (c.getBoolean("deleted")) conversation.markDeleted();
                JSONObject metadata = c.getJSONObject("metadata");
                for (String key : strings(metadata.names())) conversation.getMetadata().put(key, metadata.getString(key));
                conversations.put(c.getString("id"), conversation);
                mConversations.add(conversation);
            }
            array = json.getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject m = array.getJSONObject(i);
                List<MessagePart> parts = new ArrayList<>();
                JSONArray partsJson = m.getJSONArray("parts");
                for (int j = 0; j < partsJson.length(); j++) {
                    JSONObject part = partsJson.getJSONObject(j);
                    parts.add(new MessagePart(part.getString("mime"), Base64.decode(part.getString("data"), Base64.NO_WRAP)));
                }
                Message message = new Message(null, null, parts);
                message.stored(Uri.parse(m.getString("id")), conversations.get(m.getString("conversation")),
                        m.isNull("sender") ? null : m.getString("sender"), m.getLong("position"), new java.util.Date(m.getLong("sentAt")));
                JSONObject status = m.getJSONObject("status");
                for (String user : strings(status.names())) {
                    message.setRecipientStatus(user, Message.RecipientStatus.valueOf(status.getString(user)));
                }
                mMessages.add(message);
            }
            JSONObject policies = json.getJSONObject("blocks");
            for (String user : strings(policies.names())) {
                for (String sender : strings(policies.getJSONArray(user))) {
                    addPolicy(user, Policy.builder(Policy.PolicyType.BLOCK).sentByUserId(sender).build());
                }
            }
        } catch (Exception e) {
            Timber.w(e, "Could not read the chat store %s", file);
        }
    }

    private synchronized void save() {
        if (mFile == null) return;
        try (OutputStream out = new FileOutputStream(mFile)) {
            JSONArray conversations = new JSONArray();
            for (Conversation conversation : mConversations) {
                conversations.put(new JSONObject().put("id", conversation.getId().toString())
                        .put("participants", new JSONArray(conversation.getParticipants()))
                        .put("distinct", conversation.isDistinct()).put("deleted", conversation.isDeleted())
                        .put("metadata", new JSONObject(conversation.getMetadata())));
            }
            JSONArray messages = new JSONArray();
            for (Message message : mMessages) {
                // Announcements and messages with no conversation are left out of the file, so
                // they last only until the process ends.
                if (message instanceof Announcement || message.getConversation() == null) continue;
                JSONArray parts = new JSONArray();
                for (MessagePart part : message.getMessageParts()) {
                    parts.put(new JSONObject().put("mime", part.getMimeType()).put("data", Base64.encodeToString(part.getData(), Base64.NO_WRAP)));
                }
                JSONObject status = new JSONObject();
                for (Map.Entry<String, Message.RecipientStatus> entry : message.getRecipientStatus().entrySet()) {
                    status.put(entry.getKey(), entry.getValue().name());
                }
                messages.put(new JSONObject().put("id", message.getId().toString())
                        .put("conversation", message.getConversation().getId().toString())
                        .put("sender", message.getSender().getUserId() == null ? JSONObject.NULL : message.getSender().getUserId())
                        .put("position", message.getPropertyValue(Message.Property.POSITION))
                        .put("sentAt", message.getSentAt().getTime()).put("parts", parts).put("status", status));
            }
            JSONObject blocks = new JSONObject();
            for (Map.Entry<String, Set<Policy>> entry : mPolicies.entrySet()) {
                JSONArray senders = new JSONArray();
                for (Policy policy : entry.getValue()) senders.put(policy.getSentByUserID());
                blocks.put(entry.getKey(), senders);
            }
            out.write(new JSONObject().put("position", mPosition).put("conversations", conversations)
                    .put("messages", messages).put("blocks", blocks).toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Timber.w(e, "Could not write the chat store %s", mFile);
        }
    }

    private static List<String> strings(JSONArray array) throws org.json.JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) strings.add(array.getString(i));
        return strings;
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
