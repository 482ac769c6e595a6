/*
 * Checks swipe handling on the card list by placing a CardListView in a bare activity with a
 * HingeCardArrayAdapter holding two swipeable cards. The test drags the top card right and then
 * left with synthetic touch events. Each card's swipe listener records what happened to it, so the
 * test can check which card was liked, which was passed, and that the adapter ends up empty.
 */
package co.zenradex.mobile.android.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.ui.cards.view.CardListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HingeCardArrayAdapterTest {

    /**
     * Each card's listener appends "like <id>" or "pass <id>" here in the order the swipes land,
     * and the test compares the list's toString.
     */
    private final List<String> mRatings = new ArrayList<>();

    @Test
    public void aCardSwipedRightIsLikedAndOneSwipedLeftIsPassed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardListView listView = new CardListView(activity);
        // A fixed 400x600 size gives the card bounds that the swipe coordinates (x from 200, y
        // 300) fall inside.
        activity.setContentView(listView, new FrameLayout.LayoutParams(400, 600));
        HingeCardArrayAdapter adapter = new HingeCardArrayAdapter(activity, new ArrayList<Card>(),
                new View(activity), new View(activity));
        listView.setAdapter(adapter);
        adapter.add(card(activity, "0"));
        adapter.add(card(activity, "1"));
        // Runs the pending main-looper work so the list lays out its children before swipe reads
        // getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();

        // Each swipe acts on the list's first child, so this one should reach card 0 and the next
        // one card 1, as the first assertion expects.
        swipe(listView, 300);
        swipe(listView, -300);

        assertEquals("[like 0, pass 1]", mRatings.toString());
        assertEquals(0, adapter.getCount());
    }

    // As BatchFragment registers its cards' listener
    private Card card(Activity activity, String id) {
        Card card = new Card(activity, R.layout.row_empty);
        card.setId(id);
        card.setSwipeable(true);
        card.setOnSwipeListener(new Card.OnSwipeListener() {
            @Override
            public void onSwipe(Card card) {
                mRatings.add("pass " + card.getId());
            }

            @Override
            public void onAccept(Card card) {
                mRatings.add("like " + card.getId());
            }
        });
        return card;
    }

    /**
     * Sends a down event, four moves 50 ms apart each covering a quarter of deltaX, and an up
     * event at 250 ms. For deltaX 300, x runs 200, 275, 350, 425, 500.
     */
    private static void swipe(CardListView listView, float deltaX) {
        View cardView = listView.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float x = 200;
        cardView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 4; i++) {
            cardView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE,
                    x + deltaX * i / 4, 300, 0));
        }
        cardView.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x + deltaX, 300, 0));
        // Advances the main looper's clock by two seconds so any delayed or animated work started
        // by the swipe runs before the next swipe or the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
