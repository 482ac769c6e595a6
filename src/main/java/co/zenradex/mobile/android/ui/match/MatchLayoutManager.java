/*
 * Vertical linear layout for the match list that runs smooth scrolls through MatchSmoothScroller,
 * taking the direction from this manager and the speed from a value set by
 * smoothCustomScrollToPosition, or 50 when none is set.
 */
package co.zenradex.mobile.android.ui.match;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class MatchLayoutManager extends LinearLayoutManager {

    private static final float SPEED_DEFAULT = 50f;

    private float mSpeed;

    public MatchLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller's own vector method returns null, so this override supplies the direction
        // from the layout manager.
        MatchSmoothScroller smoothScroller = new MatchSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MatchLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

        };

        smoothScroller.setTargetPosition(position);
        smoothScroller.setSpeed(getSpeed());
        startSmoothScroll(smoothScroller);
    }

    public void smoothCustomScrollToPosition(RecyclerView recyclerView, int position, float speed) {
        // The speed stays stored for later smoothScrollToPosition calls too; null state is passed
        // through, and the override never reads it.
        mSpeed = speed;
        smoothScrollToPosition(recyclerView, null, position);
    }

    private float getSpeed() {
        return mSpeed != 0 ? mSpeed : SPEED_DEFAULT;
    }
}
