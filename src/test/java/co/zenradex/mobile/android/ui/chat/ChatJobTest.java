/*
 * Runs the chat with a match end to end against StubServer. setUp registers user 1006 and has 1006
 * and 1003 like each other, then each test signs 1003 in through Phone and finds 1006's row on the
 * Match tab. One test sends from the chat screen and answers from a second chat client signed in
 * as 1006. The other test finishes the screen first and checks that 1006's message posts a
 * notification whose intent opens ChatActivity. The helper until polls through Phone.step, so the
 * app's main thread, services and screens keep running while a test waits.
 */
package co.zenradex.mobile.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.models.sync.NewProfile;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.Notifier;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LocalStore;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessageOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The chat with a match: Cara (1003) and Finn (1006, registered here) like each other through the stand-in, Cara lists or
 * opens the conversation, and Finn writes from a second chat client signed in as him in the same process.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * This user signs in on the phone; SUBJECT is registered in setUp and writes from the second
     * client.
     */
    private static final String PLAYER = "1003";
    private static final String SUBJECT = "1006";
    /**
     * Phone.signIn splits this on commas into the permission list of the access token it hands
     * back.
     */
    private static final String PERMISSIONS = "public_profile,user_friends,user_photos,email,user_birthday,user_location";

    /**
     * A new Phone per test starts with no screens or services, and its constructor clears EventBus
     * subscribers left by an earlier test.
     */
    private final Phone mPhone = new Phone();
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The chat SDK's local store, shared client and listener flag are static and outlive a
        // test in this JVM. Clearing them makes the app build its chat client afresh.
        LocalStore.get().clear();
        LayerClientManager.setSharedInstance(null);
        LayerClientManager.sRegisteredListeners.set(false);
        // Each test is a fresh process: the Notifier of an earlier test holds that test's application.
        Field notifier = Notifier.class.getDeclaredField("sInstance");
        notifier.setAccessible(true);
        // The field is static, so Field.set takes null as its target.
        notifier.set(null, null);
        NewProfile finn = new NewProfile("R", "tok-finn", "S", "M", 3, "finn@example.com", 0);
        finn.lat = 40.71;
        finn.lng = -74.0;
        // Registers 1006 with the server and fails setUp unless the answer reports success.
        assertTrue(StubServer.service("tok-finn").postRegistration(SUBJECT, finn).execute().body().getSuccess());
        // Likes in both directions make the match that the Match tab lists.
        StubServer.like(SUBJECT, "tok-finn", PLAYER);
        StubServer.like(PLAYER, "tok-cara", SUBJECT);
    }

    @After
    public void tearDown() throws Exception {
        // Finishes the phone's screens and destroys its services so nothing carries into the next
        // test.
        mPhone.close();
    }

    @Test
    public void sendsMessagesAndReadsTheReply() throws Exception {
        Activity chat = openChat();
        send(chat, "Hi Finn");
        send(chat, "Rooftop on Friday?");
        // The second client later counts 2 messages in the conversation, so this blank text must
        // add none.
        send(chat, "   ");
        until(() -> shows(chat, "Rooftop on Friday?"));

        LayerClient finn = finn();
        // Polls until the second client has the conversation synced, then takes its first one.
        Conversation theirs = until(() -> finn.getConversations().isEmpty() ? null : finn.getConversations().get(0));
        assertEquals(2, theirs.getTotalMessageCount().intValue());
        // getBytes() without an argument uses the platform's default charset.
        theirs.send(finn.newMessage(new MessageOptions(), finn.newMessagePart("text/plain", "Sure, 8pm".getBytes())));

        until(() -> shows(chat, "Sure, 8pm"));
    }

    @Test
    public void aMatchsFirstMessageWhileTheAppIsClosedPostsANotificationThatOpensTheChat() throws Exception {
        finnsRow(); // listing the row makes the conversation; Cara never opens it
        // Finishing the home screen and stepping lets Phone destroy it, so the app has no screen
        // on view when the message arrives.
        mPhone.current().finish();
        mPhone.step();

        LayerClient finn = finn();
        Conversation theirs = until(() -> finn.getConversations().isEmpty() ? null : finn.getConversations().get(0));
        theirs.send(finn.newMessage(new MessageOptions(), finn.newMessagePart("text/plain", "Hey Cara".getBytes())));

        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the notification manager holds a posted notification and takes the first.
        Notification notification = until(() -> shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0));
        assertEquals("Finn G.", shadowOf(notification).getContentTitle());
        // A PendingIntent made from an intent stack opens every intent in it, and the last one
        // ends up on top, so that is the screen the tap shows.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opened = stack[stack.length - 1];
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // Phone only opens screens it is asked for, so the test starts the notification's intent
        // itself.
        Activity reopened = mPhone.open(opened);
        until(() -> shows(reopened, "Hey Cara"));
    }

    /** From the launcher: Cara signs in and goes to her matches, where Finn's row shows. */
    private View finnsRow() throws Exception {
        mPhone.launch();
        mPhone.signIn(PLAYER, "tok-cara", PERMISSIONS);
        Activity home = mPhone.runUntil(Phone.HOME);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(DrawerActivity.Screen.Match.ordinal()).select();
        View row = until(() -> find(home.getWindow().getDecorView(), "Finn"));
        // The match is a TextView inside the row, so the loop climbs parents until it reaches the
        // view that handles clicks.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps Finn's row in Cara's matches. */
    private Activity openChat() throws Exception {
        finnsRow().performClick();
        Activity chat = mPhone.runUntil(ChatActivity.class.getName());
        // Returning the chat screen rather than a boolean lets until end the wait and also return
        // the screen once the chat client has signed in.
        until(() -> LayerClientManager.getInstance().isAuthenticated() ? chat : null);
        return chat;
    }

    private void send(Activity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.input_chat_text)).setText(text);
        chat.findViewById(R.id.send_chat_button).performClick();
        // Stepping between sends lets each message's work run before the next text replaces the
        // input.
        mPhone.step();
    }

    private LayerClient finn() {
        LayerClient finn = StubServer.chatClient(SUBJECT, "tok-finn");
        // Idling the main thread lets the new client's start-up callbacks run before a test uses
        // it.
        mPhone.idle();
        return finn;
    }

    /** The shown TextView whose text starts with the given text, in the view's tree. */
    private static View find(View view, String text) {
        // The search is depth-first and returns the first shown view whose text has this prefix,
        // so "Finn" also matches longer names.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Tries up to 300 times, stepping the phone and sleeping 20 ms between tries. A result counts
     * as done when it is neither null nor Boolean.FALSE, so a check can return a view, an object
     * or true. On timeout, fail throws, so the final return is never reached.
     */
    private <T> T until(Callable<T> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            mPhone.step();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
