package co.zenradex.mobile.android.ui.dynamicgrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.events.DynamicGridViewActionDrop;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicGridViewTest {

    private final List<String> mDrops = new ArrayList<>();

    public void onEvent(DynamicGridViewActionDrop drop) {
        mDrops.add(drop.mShouldHandleDeletion + " " + drop.mPosition);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aPhotoDraggedMovesInTheAdapterAndDroppedOnTheTrashAsksForItsDeletion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        DynamicGridView grid = new DynamicGridView(activity);
        View trash = new View(activity);
        root.addView(grid, new LinearLayout.LayoutParams(400, 200));
        root.addView(trash, new LinearLayout.LayoutParams(400, 100));
        activity.setContentView(root);

        final List<String> photos = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        grid.setAdapter(new BaseDynamicGridAdapter<String>(activity, photos, 4) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(100, 100));
                view.setText(getItem(position));
                return view;
            }
        });
        grid.setMoveable(Arrays.asList(0L, 1L, 2L, 3L));
        grid.setDeletionView(trash);
        EventBus.getDefault().register(this);
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, 250, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("b", "c", "a", "d"), photos);

        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, 250, 250, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 250, 250, 0));

        assertEquals(Arrays.asList("true 2"), mDrops);
    }
}
