/*
 * Match list adapter that binds each match row and turns a fast leftward swipe on a row into a
 * request to show the block dialog. Binding stores the row position as the swipe layout's tag.
 * When a swipe starts opening, that position is checked and the match at it is remembered, and
 * closing the swipe clears it. Releasing with enough leftward velocity posts a ShowBlockDialog
 * event on the default EventBus.
 */
package co.zenradex.mobile.android.ui.match;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.events.hinge.ShowBlockDialog;

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import timber.log.Timber;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

public class MatchAdapter extends CursorSwipeAdapter<Match, MatchViewHolder> implements SwipeLayout.SwipeListener {

    protected static final int TYPE_MATCH = 0;
    protected static final int TYPE_INVALID = 1;

    public static class PreviewCache extends HashMap<String,String> {}

    /**
     * One map shared across all bindings and passed to each holder's onBindData.
     */
    private final PreviewCache mPreviewCache = new PreviewCache();
    /**
     * Match under the swipe that is currently opening; set in onStartOpen and cleared in onClose.
     */
    private Match mBlockingMatch;

    public MatchAdapter(@NonNull Context context, @NonNull ModelQueriable<Match> modelQueriable) {
        super(context, modelQueriable);
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        MatchViewHolder viewHolder = null;
        switch(type) {
            case TYPE_MATCH:
                Timber.v("Match type, inflating row_person");
                viewHolder = new MatchViewHolder(View.inflate(parent.getContext(), R.layout.row_match, null), type);
                SwipeLayout swipeLayout = viewHolder.swipeLayout;
                // Rows drag open from the right edge, and this adapter becomes each row's swipe
                // listener.
                swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                swipeLayout.addSwipeListener(this);
                break;
            default:
                // Any other type gets no holder, and the method returns null.
                Timber.w("Unsupported MatchViewHolder type: %s", type);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@Nullable MatchViewHolder holder, @Nullable Match data, int position) {
        Context context = getContext();
        if (context == null || holder == null || data == null) return;
        holder.onBindData(context, data, mPreviewCache);
        // The tag is how the swipe callbacks find which row was swiped.
        holder.swipeLayout.setTag(position);
    }

    @Override
    public void onViewRecycled(MatchViewHolder holder) {
        if (holder != null) holder.recycle();
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
        Integer position = (Integer) layout.getTag();
        if (position == null) {
            Timber.v("Position was never set for this SwipeLayout");
            return;
        }

        // Guards against a tag left over from a position the current cursor no longer covers.
        if (position < 0 || position >= getItemCount()) {
            Timber.v("Position %s is outside the match list", position);
            return;
        }

        mBlockingMatch = getCursorItem(position);
    }

    @Override
    public void onOpen(SwipeLayout layout) {}

    @Override
    public void onStartClose(SwipeLayout layout) {}

    @Override
    public void onClose(SwipeLayout layout) {
        mBlockingMatch = null;
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {}

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        Timber.v("Hand Release at xVelocity=%s", xvel);
        // Sufficient: swipe left
        if (xvel < -1000) {
            if (mBlockingMatch != null) {
                EventBus.getDefault().post(new ShowBlockDialog(mBlockingMatch, MatchFragment.TAG));
            }
        }
    }
}
