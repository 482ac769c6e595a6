/*
 * Gives each item half the space on its left and right, so neighbours end up a full space apart.
 * For space 7, integer division gives 3 per side and a gap of 6.
 */
package co.zenradex.mobile.android.ui.profile;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public HorizontalDividerItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace / 2;
        outRect.right = mSpace / 2;
    }
}
