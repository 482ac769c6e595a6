/*
 * Exercises the chat client through the app's wiring. LayerClientManager creates and connects a
 * client, and its authentication challenge is answered with an HS256 token built in identity() and
 * handed to Challenger. A token signed with another key must leave the manager unauthenticated. In
 * the messaging test a second client signs in as the subject and replies in the same conversation,
 * and LayerChanges turns the player's change events into app events. Those events arrive on the
 * EventBus into a blocking queue, and next() pumps the main looper while waiting for one of a
 * given class.
 */
package co.zenradex.mobile.android.utils.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import co.zenradex.mobile.android.events.layer.LayerAuthenticated;
import co.zenradex.mobile.android.events.layer.MessagePending;
import co.zenradex.mobile.android.events.layer.UnreadMessageReceived;
import co.zenradex.mobile.android.models.EncryptedIdentity;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.LocalStore;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chat through the app's own code: LayerClientManager's client signs in through Challenger, a
 * conversation between a player and a match's subject carries a message each way, and LayerChanges turns
 * the client's change events into the app's events. The identity token is signed here as the Hinge API
 * stand-in signs it (see LayerClient's header).
 */
@RunWith(RobolectricTestRunner.class)
public class LayerChatTest {
    private static final String PLAYER = "1001";
    private static final String SUBJECT = "2002";

    /**
     * The onEvent handlers fill this queue, possibly from a background thread, so a thread-safe
     * queue is used. next() drains it.
     */
    private final BlockingQueue<Object> mAppEvents = new LinkedBlockingQueue<>();
    /**
     * Key used to sign the token's HMAC. One test replaces it before signing in so that the
     * challenge answer is refused.
     */
    private String mSigningKey = LayerClient.IDENTITY_KEY;

    @Before
    public void setUp() {
        // The local store and the manager's shared instance outlive a single test in the JVM. Both
        // are reset so each test starts with no client and no stored messages.
        LocalStore.get().clear();
        LayerClientManager.setSharedInstance(null);
        // Registering routes the app's events to the three onEvent methods. tearDown unregisters
        // so a finished test stops collecting them.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LayerAuthenticated event) {
        mAppEvents.add(event);
    }

    public void onEvent(MessagePending event) {
        mAppEvents.add(event);
    }

    public void onEvent(UnreadMessageReceived event) {
        mAppEvents.add(event);
    }

    @Test
    public void managerClientSignsInThroughChallenger() throws Exception {
        LayerClient client = signInPlayer();

        assertTrue(LayerClientManager.getInstance().isAuthenticated());
        assertEquals(PLAYER, next(LayerAuthenticated.class).getUserId());
        assertTrue(client.isConnected());
    }

    @Test
    public void identityTokenSignedWithAnotherKeyIsRefused() throws Exception {
        mSigningKey = "not-the-key";
        signInPlayer();

        // Only the authenticated flag is checked; no LayerAuthenticated event is awaited here.
        assertFalse(LayerClientManager.getInstance().isAuthenticated());
    }

    @Test
    public void messageToTheSubjectIsQueriedAndTheReplyReachesLayerChanges() throws Exception {
        LayerClient player = signInPlayer();
        // Change events arrive on a background thread and are handed to LayerChanges for the
        // player. MessagePending and UnreadMessageReceived come from there.
        player.registerEventListener(new LayerChangeEventListener.BackgroundThread() {
            @Override
            public void onEventAsync(LayerChangeEvent event) {
                new LayerChanges().onChanges(PLAYER, event.getChanges());
            }
        });
        Conversation conversation = Conversations.getById(PLAYER, SUBJECT);
        assertNotNull(conversation);

        // The message has a body part and a uuid part, which parseBody and parseUuid read back by
        // their MIME types.
        assertTrue(Messages.send(conversation, player.newMessage(new MessageOptions(),
                player.newMessagePart("text/plain", "hello".getBytes()), player.newMessagePart("text/plain+uuid", "u-1".getBytes()))));
        List<Message> messages = Messages.getParticipantMessages(conversation);
        assertEquals(1, messages.size());
        assertEquals("hello", Messages.parseBody(messages.get(0)));
        assertEquals("u-1", Messages.parseUuid(messages.get(0)));
        assertEquals("hello", Messages.parseBody(next(MessagePending.class).getMessage()));

        // A second, independent client, so the reply comes from another signed-in user. It fetches
        // the conversation by the id from the player's side.
        LayerClient subject = LayerClient.newInstance(RuntimeEnvironment.getApplication(), "subject", null);
        signIn(subject, SUBJECT);
        Conversation theirs = subject.getConversation(conversation.getId());
        theirs.send(subject.newMessage(new MessageOptions(), subject.newMessagePart("text/plain", "hey".getBytes())));

        UnreadMessageReceived received = next(UnreadMessageReceived.class);
        assertEquals("hey", received.getMessage());
        assertEquals(SUBJECT, received.getSubjectFbid());
        assertEquals(conversation.getId(), received.getConversationId());
        // The player's copy of the conversation now holds both the sent message and the reply.
        assertEquals(2, Messages.getParticipantMessages(conversation).size());
    }

    private LayerClient signInPlayer() throws Exception {
        LayerClientManager manager = LayerClientManager.getInstance();
        LayerClient client = manager.generateLayerClient(RuntimeEnvironment.getApplication());
        // If generateLayerClient returns null, the loop polls getLayerClient every 20 ms, up to
        // 250 times (about 5 s).
        for (int i = 0; client == null && i < 250; i++) {
            Thread.sleep(20);
            client = manager.getLayerClient();
        }
        // Every callback is forwarded to Challenger, and the challenge is answered with identity()
        // for the player. The listener is registered before connectAndAuthorize so the challenge
        // reaches it.
        client.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override
            public void onAuthenticated(LayerClient layerClient, String userId) {
                Challenger.onAuthenticated(layerClient, userId);
            }

            @Override
            public void onDeauthenticated(LayerClient layerClient) {
                Challenger.onDeauthenticated(layerClient);
            }

            @Override
            public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
                Challenger.onEncryptedIdentitySuccess(identity(PLAYER, nonce));
            }

            @Override
            public void onAuthenticationError(LayerClient layerClient, LayerException exception) {
                Challenger.onAuthenticationError(layerClient, exception);
            }
        });
        manager.connectAndAuthorize();
        // Callbacks posted to the main looper run only when Robolectric idles it, so the sign-in
        // callbacks are run here before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    /**
     * Signs in a bare client without the manager. The challenge is answered directly with the
     * token, and the other callbacks do nothing.
     */
    private void signIn(final LayerClient client, final String userId) {
        client.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override
            public void onAuthenticated(LayerClient layerClient, String id) {
            }

            @Override
            public void onDeauthenticated(LayerClient layerClient) {
            }

            @Override
            public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
                layerClient.answerAuthenticationChallenge(identity(userId, nonce).getToken());
            }

            @Override
            public void onAuthenticationError(LayerClient layerClient, LayerException exception) {
            }
        });
        client.authenticate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Hinge API's answer to a nonce: an identity token for the user, signed with the shared key. */
    private EncryptedIdentity identity(String fbid, String nonce) {
        try {
            // JWT parts: header and payload are base64url JSON, where prn is the user id and nce
            // is the nonce. The third part is HMAC-SHA256 over "header.payload" keyed with
            // mSigningKey.
            String header = b64("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes("UTF-8"));
            String payload = b64(("{\"prn\":\"" + fbid + "\",\"nce\":\"" + nonce + "\"}").getBytes("UTF-8"));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSigningKey.getBytes("UTF-8"), "HmacSHA256"));
            EncryptedIdentity identity = new EncryptedIdentity();
            identity.success = true;
            identity.result = new EncryptedIdentity.ResultObj();
            // For fbid 1001 and nonce n, the token is b64(header) + "." +
            // b64({"prn":"1001","nce":"n"}) + "." + b64(MAC of those two joined by a dot).
            identity.result.token = header + "." + payload + "." + b64(mac.doFinal((header + "." + payload).getBytes("UTF-8")));
            return identity;
        } catch (Exception e) {
            // Checked exceptions from encoding or the MAC are rethrown unchecked, so the listener
            // callbacks can call this without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        // Uses the URL-safe alphabet with no padding and no line breaks, the base64url form JWT
        // parts use.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The next app event of the given class, waiting for the background thread. */
    private <T> T next(Class<T> eventClass) throws InterruptedException {
        // Waits up to 5 s, idling the main looper each round so posted work runs, and polls the
        // queue for 20 ms at a time. An event of another class is taken off the queue and
        // discarded.
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = mAppEvents.poll(20, TimeUnit.MILLISECONDS);
            if (eventClass.isInstance(event)) return eventClass.cast(event);
        }
        throw new AssertionError("No " + eventClass.getSimpleName());
    }
}
