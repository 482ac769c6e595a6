/*
 * Lets the user drag grid items to reorder them or to drop them on a deletion view. A long press
 * on a moveable position enters edit mode and snapshots the item into a bitmap hover cell drawn
 * over the grid, hiding the real cell. While dragging, the hover cell follows the finger, the
 * adapter reorders when it passes another moveable position, and entering or leaving the deletion
 * view is posted. On release or cancel the drag state is cleared, the base GridView gets a cancel,
 * and the drop is posted.
 */
package co.zenradex.mobile.android.ui.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import co.zenradex.mobile.android.events.DynamicGridViewActionDrop;
import co.zenradex.mobile.android.events.DynamicGridViewUpdateDeletionView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose moveable items can be dragged: a long press picks an item up (edit mode), the item
 * follows the finger and the others make room as it passes over them. Over the deletion view the
 * grid posts {@link DynamicGridViewUpdateDeletionView}; on release it posts
 * {@link DynamicGridViewActionDrop} with the item's position and whether it was dropped there.
 */
public class DynamicGridView extends GridView {

    private static final float WOBBLE_DEGREES = 2f;

    public interface DynamicGridAdapterInterface {
        void reorderItems(int originalPosition, int newPosition);

        int getColumnCount();
    }

    private OnItemLongClickListener mUserLongClickListener;
    /**
     * Positions of items that may be picked up or landed on; contains() is called with (long)
     * casts because an int would box to Integer and never match.
     */
    private List<Long> mMoveable = new ArrayList<>();
    private View mDeletionView;
    private boolean mEditMode;
    private boolean mWobbleInEditMode = true;

    /**
     * INVALID_POSITION means no drag is in progress; during a drag it tracks the dragged item's
     * current position as reorders move it.
     */
    private int mDragPosition = INVALID_POSITION;
    private BitmapDrawable mHoverCell;
    private Rect mHoverCellOriginalBounds;
    private float mDownX;
    private float mDownY;
    private boolean mOverDeletionView;

    /**
     * Installed through super so the overridden setter can store the caller's listener separately
     * while this one keeps running.
     */
    private final OnItemLongClickListener mLocalLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mMoveable.contains((long) position)) {
                startEditMode();
                startDrag(position, view);
            }
            // Returns true when the caller has no listener, when the caller's listener consumes
            // the press, or when a drag has started.
            return mUserLongClickListener == null
                    || mUserLongClickListener.onItemLongClick(parent, view, position, id)
                    || mDragPosition != INVALID_POSITION;
        }
    };

    public DynamicGridView(Context context) {
        super(context);
        super.setOnItemLongClickListener(mLocalLongClickListener);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemLongClickListener(mLocalLongClickListener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DynamicGridAdapterInterface) {
            // Only adapters implementing the interface set the column count; any other adapter
            // leaves the grid's own setting.
            setNumColumns(((DynamicGridAdapterInterface) adapter).getColumnCount());
        }
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mUserLongClickListener = listener;
    }

    /** @param moveable The positions of the items that may be dragged. */
    public void setMoveable(List<Long> moveable) {
        mMoveable = moveable;
    }

    public void setDeletionView(View deletionView) {
        mDeletionView = deletionView;
    }

    /** Whether the items tilt to and fro while the grid is in edit mode. */
    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        mWobbleInEditMode = wobbleInEditMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void startEditMode() {
        mEditMode = true;
        showDeletionView(VISIBLE);
        requestLayout();
    }

    public void stopEditMode() {
        mEditMode = false;
        showDeletionView(GONE);
        endDrag();
    }

    /** The deletion view is there to drop on while the grid is in edit mode. */
    private void showDeletionView(int visibility) {
        if (mDeletionView != null) {
            mDeletionView.setVisibility(visibility);
        }
    }

    /** Shows the item again in its cell after a drop on the deletion view that was refused. */
    public void resetAfterFailedDelete() {
        endDrag();
    }

    /** Clears the drag state once the dropped item has been removed from the adapter. */
    public void resetAfterSuccessfulDelete() {
        endDrag();
    }

    private void startDrag(int position, View view) {
        // An unmeasured view has no size to snapshot, so no drag starts, although edit mode has
        // already been turned on.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mHoverCell = new BitmapDrawable(getResources(), bitmap);
        mHoverCellOriginalBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        mHoverCell.setBounds(mHoverCellOriginalBounds);
        mDragPosition = position;
        // Hides the real cell so only the snapshot shows; layoutChildren keeps it hidden by
        // position after later layouts.
        view.setVisibility(INVISIBLE);
        invalidate();
    }

    private void endDrag() {
        mDragPosition = INVALID_POSITION;
        mHoverCell = null;
        mOverDeletionView = false;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While dragging, every touch is taken from the children so this grid's onTouchEvent
        // receives the moves.
        return mDragPosition != INVALID_POSITION || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Recorded even when not dragging, because a drag starts from a long press partway
            // through a gesture whose down event came earlier.
            mDownX = event.getX();
            mDownY = event.getY();
        }
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release over the deletion view counts as a delete; a cancel never does,
                // even over it.
                boolean delete = action == MotionEvent.ACTION_UP && mOverDeletionView;
                int position = mDragPosition;
                endDrag();
                // The base GridView did not see the drag moves, so a copied event marked as cancel
                // ends its gesture; the copy is recycled after use.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                EventBus.getDefault().post(new DynamicGridViewActionDrop(delete, position));
                break;
        }
        return true;
    }

    private void onDragMove(float x, float y) {
        Rect bounds = new Rect(mHoverCellOriginalBounds);
        // Moves the snapshot by the finger's travel: a down at (100, 200) and a move to (160, 180)
        // shift the original bounds 60 right and 20 up.
        bounds.offset((int) (x - mDownX), (int) (y - mDownY));
        mHoverCell.setBounds(bounds);

        int target = pointToPosition((int) x, (int) y);
        // Reorders only onto a different moveable position; the drag position then becomes the
        // target, so the next move compares against where the item now sits.
        if (target != INVALID_POSITION && target != mDragPosition && mMoveable.contains((long) target)) {
            ((DynamicGridAdapterInterface) getAdapter()).reorderItems(mDragPosition, target);
            mDragPosition = target;
        }

        boolean overDeletionView = isOverDeletionView(x, y);
        // Posts only when the finger crosses the deletion view's edge, not on every move.
        if (overDeletionView != mOverDeletionView) {
            mOverDeletionView = overDeletionView;
            EventBus.getDefault().post(new DynamicGridViewUpdateDeletionView(overDeletionView));
        }
        invalidate();
    }

    private boolean isOverDeletionView(float x, float y) {
        if (mDeletionView == null || mDeletionView.getVisibility() != VISIBLE) {
            return false;
        }
        int[] grid = new int[2];
        int[] deletion = new int[2];
        getLocationOnScreen(grid);
        mDeletionView.getLocationOnScreen(deletion);
        // Converts the deletion view's screen position into grid coordinates; a grid at (0, 300)
        // and a deletion view at (40, 1500) give a rectangle starting at (40, 1200).
        int left = deletion[0] - grid[0];
        int top = deletion[1] - grid[1];
        return new Rect(left, top, left + mDeletionView.getWidth(), top + mDeletionView.getHeight())
                .contains((int) x, (int) y);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are only the visible cells, so the adapter position is the first visible
            // position plus the child index.
            int position = getFirstVisiblePosition() + i;
            child.setVisibility(position == mDragPosition ? INVISIBLE : VISIBLE);
            child.setRotation(mEditMode && mWobbleInEditMode
                    ? (position % 2 == 0 ? -WOBBLE_DEGREES : WOBBLE_DEGREES) : 0f);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot appears above every cell.
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }
}
