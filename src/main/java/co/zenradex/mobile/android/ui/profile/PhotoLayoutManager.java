/*
 * Linear layout manager for the photo carousel whose smooth scrolls use a ChatSmoothScroller at a
 * fixed speed. The scroller is steered by this manager's scroll-vector calculation.
 */
package co.zenradex.mobile.android.ui.profile;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import co.zenradex.mobile.android.ui.chat.ChatSmoothScroller;

public class PhotoLayoutManager extends LinearLayoutManager {
    private final static float SPEED_DEFAULT = 100f;

    private float mSpeed;

    public PhotoLayoutManager(@NonNull Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }

    @Override
    public void smoothScrollToPosition(@NonNull RecyclerView recyclerView,
                                       @NonNull RecyclerView.State state,
                                       int position) {

        // The scroller gets its direction toward the target from LinearLayoutManager, which bases
        // it on orientation and the first child's position.
        ChatSmoothScroller smoothScroller = new ChatSmoothScroller(recyclerView.getContext()) {
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return PhotoLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        smoothScroller.setSpeed(getSpeed());
        startSmoothScroll(smoothScroller);
    }

    private float getSpeed() {
        // A zero speed falls back to SPEED_DEFAULT. mSpeed is never assigned in this class, so
        // scrolls run at 100f.
        return mSpeed != 0 ? mSpeed : SPEED_DEFAULT;
    }
}
