/*
 * Linear layout manager for the chat list that runs smooth scrolls through a ChatSmoothScroller at
 * an adjustable speed. It logs and swallows any IndexOutOfBoundsException raised while laying out
 * children.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import timber.log.Timber;

public class ChatLayoutManager extends LinearLayoutManager {
    private final static float SPEED_DEFAULT = 50f;
    /**
     * Set by smoothCustomScrollToPosition and kept for later smooth scrolls; zero means unset.
     */
    private float mSpeed;

    public ChatLayoutManager(Context context) {
        super (context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int
            position) {
        // The anonymous subclass takes the scroll direction from this layout manager, because
        // ChatSmoothScroller returns no vector of its own.
        ChatSmoothScroller linearSmoothScroller = new ChatSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ChatLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        linearSmoothScroller.setTargetPosition(position);
        linearSmoothScroller.setSpeed(getSpeed());
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e) {
            Timber.w(e, "onLayoutChildren error");
        }
    }

    public void smoothCustomScrollToPosition(RecyclerView recyclerView, int targetPosition, float
            pixel) {
        mSpeed = pixel;
        smoothScrollToPosition(recyclerView, null, targetPosition);
    }

    private float getSpeed() {
        // Example: if smoothCustomScrollToPosition is never called, mSpeed stays 0, so 50 is used.
        return (mSpeed != 0) ? mSpeed : SPEED_DEFAULT;
    }
}
