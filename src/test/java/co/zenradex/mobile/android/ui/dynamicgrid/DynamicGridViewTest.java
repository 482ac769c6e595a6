/*
 * Drives a DynamicGridView by touch. The grid sits above a trash view in a vertical layout and is
 * filled with four photos through PictureGalleryDragAdapter. The test long-presses the first cell,
 * drags it right to reorder the adapter, then drags it down onto the trash. The test object
 * subscribes to the default EventBus to record each DynamicGridViewActionDrop, and tearDown
 * unregisters it because the bus outlives the test.
 */
package co.zenradex.mobile.android.ui.dynamicgrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import co.zenradex.mobile.android.adapters.PictureGalleryDragAdapter;
import co.zenradex.mobile.android.events.DynamicGridViewActionDrop;
import co.zenradex.mobile.android.models.profile.Photo;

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

    /**
     * Each entry is "<mShouldHandleDeletion> <mPosition>" from one drop event.
     */
    private final List<String> mDrops = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEvent name and parameter type once the test registers
     * itself.
     */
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
        // The grid takes y 0–200 and the trash y 200–300, so the later move to y=250 lands on the
        // trash.
        root.addView(grid, new LinearLayout.LayoutParams(400, 200));
        root.addView(trash, new LinearLayout.LayoutParams(400, 100));
        activity.setContentView(root);

        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Photo photo = new Photo();
            photo.setId("p" + i);
            photos.add(photo);
        }
        PictureGalleryDragAdapter adapter = new PictureGalleryDragAdapter(activity, photos);
        grid.setAdapter(adapter);
        // The touch coordinates below assume 100-pixel cells side by side: x=50 is the first cell
        // and x=250 the third.
        grid.setColumnWidth(100);
        grid.setMoveable(Arrays.asList(0L, 1L, 2L, 3L));
        grid.setDeletionView(trash);
        EventBus.getDefault().register(this);
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Advances the looper past the tap and long-press timeouts, plus 100 ms, so the long press
        // fires and the drag starts before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Dragging the first cell to x=250 puts p0 in the third slot, which gives p1, p2, p0, p3.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, 250, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> ids = new ArrayList<>();
        for (Object photo : adapter.getItems()) {
            ids.add(((Photo) photo).getId());
        }
        assertEquals(Arrays.asList("p1", "p2", "p0", "p3"), ids);

        // Moving down onto the trash and releasing there should post a single drop that asks for
        // deletion at position 2, where p0 now sits.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, 250, 250, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 250, 250, 0));

        assertEquals(Arrays.asList("true 2"), mDrops);
    }
}
