/*
 * Tests the Match tab against StubServer. setUp restarts the server and makes matches between 1002
 * and 1001, then 1008. It posts a chat metric on the 1008 match, clears Facebook and chat sign-in,
 * and signs 1002 in from the launcher through Phone. It then opens the Match tab and waits until
 * the rows read "Hana Ito", "Anna Berg". Each test acts on that list through a message arrival, a
 * tap, a block from the other side, a swiped block or an expired game clock. The tests that remove
 * a row wait until the list drops it, and the block and clock tests also poll the server until the
 * match is marked removed.
 */
package co.zenradex.mobile.android.ui.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.models.sync.BlockUser;
import co.zenradex.mobile.android.models.sync.MatchMetric;
import co.zenradex.mobile.android.testing.Phone;
import co.zenradex.mobile.android.utils.Notifier;
import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;
import co.zenradex.mobile.android.utils.shotclock.ShotClockUtils;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LocalStore;
import com.calroto.sdk.messaging.MessageOptions;
import com.facebook.login.LoginManager;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Match tab for Ben (seed user 1002) with two matches made on the stand-in: Anna (1001) first,
 * then Hana (1008), who has written since, so she is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobTest {

    private Phone mPhone;
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        // A fresh server and no sticky events keep the data and cached app data of an earlier test
        // out of this one.
        StubServer.restart();
        EventBus.getDefault().removeAllStickyEvents();
        String annaMatch = match("1001", "tok-anna");
        String hanaMatch = match("1008", "tok-hana");
        // The timestamp is in seconds and set a minute after now. With it, setUp and the tests
        // expect the 1008 match at the top of the list.
        assertTrue(StubServer.service("tok-hana").postMatchMetric("1008", hanaMatch,
                new MatchMetric("chat", System.currentTimeMillis() / 1000 + 60)).execute().body().getSuccess());
        // match returns null when the other user's matches hold none with 1002.
        assertNotNull(annaMatch);

        // From the start: Ben signs in from the launcher and opens the Match tab
        FacebookSdkManager.setInstance(new FacebookSdkManager());
        LoginManager.getInstance().logOut();
        LocalStore.get().clear();
        LayerClientManager.setSharedInstance(null);
        // The Phone is made after the sign-in state is cleared, and its constructor also clears
        // leftover EventBus subscribers.
        mPhone = new Phone();
        mPhone.launch();
        mPhone.signIn("1002", "tok-ben", "public_profile,user_friends,user_photos,email,user_birthday,user_location");
        mHome = mPhone.runUntil(Phone.HOME);
        ((TabLayout) mHome.findViewById(R.id.tabs)).getTabAt(DrawerActivity.Screen.Match.ordinal()).select();
        // Polls the tab until it lists exactly these names in this order, so every test starts
        // from the same two rows.
        runUntil(Arrays.asList("Hana Ito", "Anna Berg"));
    }

    @After
    public void tearDown() throws Exception {
        mPhone.close();
        // Restarting again keeps this test's matches and blocks from reaching whatever runs next.
        StubServer.restart();
    }

    @Test
    public void matchesFromTheServerAreListedNewestActivityFirst() throws Exception {
        // Hana writes from her phone; Ben comes back to the tab
        LayerClient hana = StubServer.chatClient("1008", "tok-hana");
        // Sending before the second client has signed in could fail, so the test waits for its
        // authentication first.
        mPhone.runUntil("Hana's chat signed in", hana::isAuthenticated);
        Conversations.getDistinctWithParticipants("1008", "1002", hana)
                .send(hana.newMessage(new MessageOptions(), hana.newMessagePart("text/plain", "Hi Ben!".getBytes("UTF-8"))));
        // Pausing, stopping and resuming the home screen makes the tab load again and pick up the
        // new message.
        mPhone.leaveAndReturn();
        RecyclerView list = list();
        // Row 0 is expected to be 1008's row, whose second line shows the latest message once it
        // has synced.
        mPhone.runUntil("Hana's message on her row", () -> "Hi Ben!".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.second_line)).getText().toString()));
        mPhone.shoot(mHome);
        TextView name = (TextView) list.getChildAt(1).findViewById(R.id.first_line);
        assertEquals("Anna Berg", name.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.clock_text_container).getVisibility());
    }

    @Test
    public void tappingARowOpensTheChatWithThatMatch() throws Exception {
        // Child 1 is 1001's row, given the order setUp waited for.
        list().getChildAt(1).performClick();
        Activity chat = mPhone.runUntil("co.zenradex.mobile.android.ui.chat.ChatActivity");
        // The chat screen takes the other user's fbid from this intent extra.
        assertEquals("1001", chat.getIntent().getStringExtra(Notifier.BUNDLE_SUBJECT_FBID));
    }

    @Test
    public void aMatchTheOtherRemovedLeavesTheListOnTheNextRefresh() throws Exception {
        String annaMatch = MatchQueryHandler.getMatchByFbid("1001").getId();
        // The block is posted with 1001's own token, naming 1002 as the user blocked, so the
        // removal comes from the other side.
        assertTrue(StubServer.service("tok-anna").postBlock("1001", annaMatch, new BlockUser("1002", BlockUser.Placement.CHAT.toValue()))
                .execute().body().getSuccess());

        // Ben comes back to the app later: no app data in memory any more
        EventBus.getDefault().removeStickyEvent(RetrievedAppData.class);
        mPhone.leaveAndReturn();
        // Only the 1008 row should remain after the refresh.
        runUntil(Arrays.asList("Hana Ito"));
    }

    @Test
    public void swipingARowAndConfirmingBlocksTheMatchOnTheServer() throws Exception {
        View annaRow = list().getChildAt(1);
        swipeLeft(annaRow);
        // Idling lets the swipe's result run, which shows the dialog fragment tagged "block" that
        // the next line looks up.
        mPhone.idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) mHome).getSupportFragmentManager().findFragmentByTag("block");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        runUntil(Arrays.asList("Hana Ito"));
        // The row leaving the list is not enough, so this polls the server until the match carries
        // a removed timestamp.
        assertRemovedOnServer("1001");
    }

    @Test
    public void aMatchWhoseGameClockRunsOutExpiresAndLeavesTheList() throws Exception {
        // Ben opens the tab again: the clocks start; then Anna's is set as started longer ago than it allows
        mPhone.leaveAndReturn();
        // Resuming the tab starts the game clocks, and the poll waits until 1001's match records
        // its clock as running.
        mPhone.runUntil("Anna's game clock", () -> MatchQueryHandler.getMatchByFbid("1001").getIsGameClockRunning());
        Match anna = MatchQueryHandler.getMatchByFbid("1001");
        assertTrue(anna.getIsGameClockRunning());
        // Moving the start back by the full duration plus one makes the elapsed time exceed the
        // allowed duration by one unit. With duration D, elapsed is D + 1.
        anna.setGameClockStartedTimestamp(ShotClockUtils.getCurrentUTCTime() - ShotClockManager.getInstance().getGameClockDuration() - 1);
        anna.save();

        mPhone.leaveAndReturn();
        runUntil(Arrays.asList("Hana Ito"));
        assertRemovedOnServer("1001");
    }

    /** Both users like each other through the app's own service; returns the match id. */
    private String match(String fbid, String token) throws Exception {
        StubServer.like("1002", "tok-ben", fbid);
        StubServer.like(fbid, token, "1002");
        for (Match m : StubServer.service(token).getAppData(fbid, 1, 3).execute().body().getMatches()) {
            if ("1002".equals(m.getFbid())) {
                return m.getId();
            }
        }
        return null;
    }

    /** Runs the phone until the stand-in has the match with this subject removed for Ben. */
    private void assertRemovedOnServer(String subject) throws Exception {
        // Makes up to 100 checks 50 ms apart and steps the phone between them so the app's
        // requests can reach the server. It throws if the match never shows a removed timestamp.
        for (int i = 0; i < 100; i++) {
            for (Match m : StubServer.service("tok-ben").getAppData("1002", 1, 3).execute().body().getMatches()) {
                if (subject.equals(m.getFbid()) && m.hasRemovedTimestamp()) {
                    return;
                }
            }
            mPhone.step();
            Thread.sleep(50);
        }
        throw new AssertionError("The stand-in did not remove the match with " + subject);
    }

    private RecyclerView list() {
        return ((SuperRecyclerView) mHome.findViewById(R.id.match_list)).getRecyclerView();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, top to bottom.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.first_line)).getText().toString());
        }
        return names;
    }

    /** Runs the phone until the Match tab lists these names, top to bottom. */
    private void runUntil(List<String> expected) throws Exception {
        // Tries up to 300 times, 20 ms apart. The final assertEquals reports the names actually
        // shown if they never match.
        for (int i = 0; i < 300 && !expected.equals(names()); i++) {
            mPhone.step();
            Thread.sleep(20);
        }
        assertEquals(expected, names());
    }

    /**
     * Swipes left from 10 px inside the right edge in five moves of w/8, 5 ms apart, and lifts at
     * 30 ms. For w=400, x runs from 390 down to 140.
     */
    private void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        int w = row.getWidth();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, w - 10 - i * w / 8f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w - 10 - 5 * w / 8f, y, 0));
    }
}
