/*
 * Unlike the chat SDK's client, which works against the chat service over the network, every step
 * here finishes on the device. The challenge nonce is sixteen SecureRandom bytes made on the spot,
 * not a value sent by the service. The sync after authentication is reported in one pass, with no
 * transfer.
 */
package com.calroto.sdk;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.LocalStore;
import com.calroto.sdk.internal.utils.statemachine.ConnectionStateMachine;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.ConversationOptions;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.policy.Policy;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.Queryable;
import com.calroto.sdk.query.RecyclerViewController;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the chat SDK's LayerClient: written for this app from its callers, working on the device
 * with no chat server. Conversations and messages live in the process-wide {@link LocalStore}, which every
 * client of the process shares (and which keeps them in a file of the app's files directory), so a second
 * client signed in as another user exchanges messages with the first. Plain change listeners are called on the main thread, {@link LayerChangeEventListener.BackgroundThread}
 * ones on this client's background thread; the other listeners on the main thread.
 *
 * Authentication: {@link #authenticate()} issues a nonce to {@link LayerAuthenticationListener#onAuthenticationChallenge};
 * the app has it signed by the Hinge API (POST users/{fbid}/layer/auth/ with {"nonce": ...}) and hands the
 * identity token to {@link #answerAuthenticationChallenge(String)}. The token is
 * {@code base64url(header).base64url(payload).base64url(signature)} (no padding needed), the payload a JSON
 * object with "prn" (the user id: the user's fbid as a string) and "nce" (the nonce), the signature
 * HMAC-SHA256 over {@code base64url(header) + "." + base64url(payload)} with the shared key
 * {@value #IDENTITY_KEY}. A token whose signature does not match, or whose nonce is not the one this client
 * issued last, is refused with {@link LayerException.Type#INVALID_IDENTITY_TOKEN}.
 */
public class LayerClient {
    public static final String IDENTITY_KEY = "zenradex-layer-dev-key";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public enum DeletionMode {
        LOCAL,
        ALL_PARTICIPANTS
    }

    public static class Options {
        public enum HistoricSyncPolicy {
            FROM_EARLIEST_UNREAD_MESSAGE,
            FROM_LAST_MESSAGE,
            ALL_MESSAGES
        }

        /**
         * Nothing in this client reads any of these options, so the push sender id, the historic
         * sync policy and the foreground push flag change nothing here, whereas the SDK uses them
         * to register for push and to decide how much history it syncs.
         */
        String mGcmSenderId;
        HistoricSyncPolicy mHistoricSyncPolicy = HistoricSyncPolicy.FROM_EARLIEST_UNREAD_MESSAGE;
        boolean mBroadcastPushInForeground;

        public Options googleCloudMessagingSenderId(String senderId) {
            mGcmSenderId = senderId;
            return this;
        }

        public Options historicSyncPolicy(HistoricSyncPolicy policy) {
            mHistoricSyncPolicy = policy;
            return this;
        }

        public Options broadcastPushInForeground(boolean broadcast) {
            mBroadcastPushInForeground = broadcast;
            return this;
        }
    }

    private static Application sApplication;

    /**
     * Kept but never checked or sent anywhere, as there is no service to present it to.
     */
    private final String mAppId;
    private final Options mOptions;
    private final ConnectionStateMachine mConnection = new ConnectionStateMachine(false);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mBackground = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "LayerClient-changes");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<LayerConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final List<LayerAuthenticationListener> mAuthenticationListeners = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final List<LayerTypingIndicatorListener> mTypingListeners = new CopyOnWriteArrayList<>();
    private final List<LayerSyncListener> mSyncListeners = new CopyOnWriteArrayList<>();
    private volatile String mUserId;
    private volatile String mNonce;
    private boolean mSynced;

    private LayerClient(String appId, Options options) {
        mAppId = appId;
        mOptions = options;
        mConnection.setCallback(new ConnectionStateMachine.Callback() {
            @Override
            public void onConnected(ConnectionStateMachine stateMachine) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (LayerConnectionListener listener : mConnectionListeners) listener.onConnectionConnected(LayerClient.this);
                    }
                });
            }

            @Override
            public void onDisconnected(ConnectionStateMachine stateMachine) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (LayerConnectionListener listener : mConnectionListeners) listener.onConnectionDisconnected(LayerClient.this);
                    }
                });
            }

            @Override
            public void onConnecting(ConnectionStateMachine stateMachine) {
            }

            @Override
            public void onDisconnecting(ConnectionStateMachine stateMachine) {
            }

            @Override
            public void onDisconnectComplete(ConnectionStateMachine stateMachine) {
                onDisconnected(stateMachine);
            }
        });
    }

    public static void applicationCreated(Application application) {
        // Only remembers the application, and nothing in this client reads it back, whereas the
        // SDK expects this call from Application.onCreate in order to set itself up.
        sApplication = application;
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        LocalStore.get().open(new File(context.getFilesDir(), "layer-store.json"));
        return new LayerClient(appId, options == null ? new Options() : options);
    }

    public boolean isConnected() {
        return mConnection.getState() == ConnectionStateMachine.State.CONNECTED;
    }

    /** The store is on the device, so connecting always succeeds at once. */
    public void connect() {
        if (mConnection.connect() == ConnectionStateMachine.State.CONNECTING) mConnection.completeConnect();
    }

    public boolean isAuthenticated() {
        return mUserId != null;
    }

    public String getAuthenticatedUserId() {
        return mUserId;
    }

    public void authenticate() {
        connect();
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        final String nonce = Base64.encodeToString(random, BASE64_FLAGS);
        mNonce = nonce;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : mAuthenticationListeners) listener.onAuthenticationChallenge(LayerClient.this, nonce);
            }
        });
    }

    public void answerAuthenticationChallenge(String identityToken) {
        final String userId = verify(identityToken, mNonce);
        if (userId == null) {
            final LayerException error = new LayerException(LayerException.Type.INVALID_IDENTITY_TOKEN, "Identity token refused");
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (LayerAuthenticationListener listener : mAuthenticationListeners) listener.onAuthenticationError(LayerClient.this, error);
                }
            });
            return;
        }
        mNonce = null;
        mUserId = userId;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : mAuthenticationListeners) listener.onAuthenticated(LayerClient.this, userId);
                // The sync type is HISTORIC on this client's first authentication and NORMAL after
                // that, whatever historic sync policy was set. Progress goes straight to 100
                // because the store delivers waiting messages synchronously in between. The change
                // events that delivery raises are posted to the main thread, so plain change
                // listeners see them only after onAfterSync.
                LayerSyncListener.SyncType type = mSynced ? LayerSyncListener.SyncType.NORMAL : LayerSyncListener.SyncType.HISTORIC;
                mSynced = true;
                for (LayerSyncListener listener : mSyncListeners) listener.onBeforeSync(LayerClient.this, type);
                LocalStore.get().authenticated(LayerClient.this);
                for (LayerSyncListener listener : mSyncListeners) listener.onSyncProgress(LayerClient.this, type, 100);
                for (LayerSyncListener listener : mSyncListeners) listener.onAfterSync(LayerClient.this, type);
            }
        });
    }

    /** The user id of a well-signed token for the given nonce, else null. */
    private static String verify(String token, String nonce) {
        try {
            String[] parts = token.split("\\.");
            if (nonce == null || parts.length != 3) return null;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(IDENTITY_KEY.getBytes(UTF8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(UTF8));
            if (!MessageDigest.isEqual(expected, Base64.decode(parts[2], BASE64_FLAGS))) return null;
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], BASE64_FLAGS), UTF8));
            String userId = payload.optString("prn", "");
            return nonce.equals(payload.optString("nce")) && !userId.isEmpty() ? userId : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void deauthenticate() {
        mUserId = null;
        mNonce = null;
        LocalStore.get().deauthenticated(this);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : mAuthenticationListeners) listener.onDeauthenticated(LayerClient.this);
            }
        });
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        if (!mConnectionListeners.contains(listener)) mConnectionListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        if (!mAuthenticationListeners.contains(listener)) mAuthenticationListeners.add(listener);
    }

    public void unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        mAuthenticationListeners.remove(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        if (!mEventListeners.contains(listener)) mEventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        mEventListeners.remove(listener);
    }

    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
        if (!mTypingListeners.contains(listener)) mTypingListeners.add(listener);
    }

    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        mTypingListeners.remove(listener);
    }

    public void registerSyncListener(LayerSyncListener listener) {
        if (!mSyncListeners.contains(listener)) mSyncListeners.add(listener);
    }

    public void unregisterSyncListener(LayerSyncListener listener) {
        mSyncListeners.remove(listener);
    }

    public List<Conversation> getConversations() {
        return executeQuery(Query.builder(Conversation.class).build(), Query.ResultType.OBJECTS);
    }

    public Conversation getConversation(Uri id) {
        for (Conversation conversation : getConversations()) {
            if (conversation.getId().equals(id)) return conversation;
        }
        return null;
    }

    public Conversation newConversation(ConversationOptions options, String... participants) {
        checkAuthenticated();
        List<String> all = new ArrayList<>(Arrays.asList(participants));
        if (!all.contains(mUserId)) all.add(mUserId);
        return LocalStore.get().newConversation(this, all, options != null && options.isDistinct());
    }

    public Message newMessage(MessageOptions options, MessagePart... parts) {
        return new Message(this, options, Arrays.asList(parts));
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePart(mimeType, data);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(Query<?> query, Query.ResultType resultType) {
        checkAuthenticated();
        return query.select(LocalStore.get().visibleTo(this), resultType);
    }

    public boolean addPolicy(Policy policy) {
        checkAuthenticated();
        return LocalStore.get().addPolicy(mUserId, policy);
    }

    public boolean removePolicy(Policy policy) {
        checkAuthenticated();
        return LocalStore.get().removePolicy(mUserId, policy);
    }

    public List<Policy> getPolicies() {
        checkAuthenticated();
        return LocalStore.get().getPolicies(mUserId);
    }

    /**
     * updateAttributes is ignored: the controller is registered for every change event, whereas
     * the SDK's controller limits its updates to the attributes named.
     */
    public <T extends Queryable> RecyclerViewController<T> newRecyclerViewController(Query<T> query, Collection<String> updateAttributes,
                                                                                      RecyclerViewController.Callback callback) {
        RecyclerViewController<T> controller = new RecyclerViewController<>(this, query, callback);
        registerEventListener(controller);
        return controller;
    }

    /** Hands changes the store made to this client's change listeners. */
    public void dispatchChanges(List<LayerChange> changes) {
        // This method and dispatchTypingIndicator have no counterpart in the SDK's public client;
        // they are how the shared store reaches each client, and each call posts its work to a
        // thread instead of running listeners inside the store's call.
        final LayerChangeEvent event = new LayerChangeEvent(this, changes);
        for (final LayerChangeEventListener listener : mEventListeners) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    listener.onEventAsync(event);
                }
            };
            if (listener instanceof LayerChangeEventListener.BackgroundThread) mBackground.execute(call);
            else runOnMainThread(call);
        }
    }

    /** Hands another participant's typing indicator to this client's typing listeners. */
    public void dispatchTypingIndicator(final Conversation conversation, final String userId,
                                        final LayerTypingIndicatorListener.TypingIndicator indicator) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (LayerTypingIndicatorListener listener : mTypingListeners) {
                    listener.onTypingIndicator(LayerClient.this, conversation, userId, indicator);
                }
            }
        });
    }

    private void checkAuthenticated() {
        if (mUserId == null) throw new LayerException(LayerException.Type.NOT_AUTHENTICATED, "Not authenticated");
    }

    private void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
