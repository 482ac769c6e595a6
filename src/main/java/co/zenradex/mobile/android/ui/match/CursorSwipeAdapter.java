/*
 * Swipeable RecyclerView adapter backed by a DBFlow cursor. It runs the given query at
 * construction and reports the cursor's row count and _id column as the item count and ids. Before
 * binding, it turns the row at each position into a model and hands that model to the subclass's
 * bind method. The cursor is replaced through swapCursor, which notifies the list and hands back
 * the old cursor; changeCursor closes that old cursor. The requery methods rerun the stored query
 * either directly or through DBFlow's async query.
 */
package co.zenradex.mobile.android.ui.match;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.SimpleTransactionListener;

import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.lang.ref.WeakReference;
import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;

public abstract class CursorSwipeAdapter<ModelClass extends BaseModel, VH extends BaseSwipeAdapter.BaseSwipeableViewHolder> extends BaseSwipeAdapter<VH> {

    private final WeakReference<Context> mContextReference;
    private final ModelQueriable<ModelClass> mModelQueriable;

    @Nullable
    private Cursor mCursor;

    private int mRowIdColumn;

    public CursorSwipeAdapter(@NonNull Context context, @NonNull ModelQueriable<ModelClass> modelQueriable) {
        mContextReference = new WeakReference<>(context);

        mModelQueriable = modelQueriable;

        mCursor = modelQueriable.query();
        // getColumnIndex yields -1 when there is no _id column, whereas swapCursor uses
        // getColumnIndexOrThrow for later cursors.
        mRowIdColumn = mCursor != null && !mCursor.isClosed() ? mCursor.getColumnIndex("_id") : -1;
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as an empty list, so the view shows nothing rather than
        // failing.
        if (mCursor == null || mCursor.isClosed()) return 0;
        else return mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Positions the cursor can't move to, such as one past the end, get id 0.
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position))
            return 0;
        else return mCursor.getLong(mRowIdColumn);
    }

    @Nullable
    public ModelClass getCursorItem(int position) {
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position))
            return null;
        else
            return SqlUtils.convertToModel(true, mModelQueriable.getTable(), mCursor);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        ModelClass model = getCursorItem(position);
        if (model != null) {
            onBindViewHolder(holder, model, position);
        }
    }

    public abstract void onBindViewHolder(VH holder, ModelClass data, int position);

    public void requery() {
        changeCursor(mModelQueriable.query());
    }

    public void requeryAsync() {
        changeCursorAsync(mModelQueriable);
    }

    public void changeCursor(Cursor theCursor) {
        Cursor old = swapCursor(theCursor);
        if (old != null) {
            old.close();
        }
    }

    public void changeCursorAsync(ModelQueriable<ModelClass> modelQueriable) {
        modelQueriable.async().query(new SimpleTransactionListener<Cursor>() {
            @Override
            public void onResultReceived(Cursor result) {
                changeCursor(result);
            }
        });
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            // Passing the current cursor again changes nothing and returns null, so changeCursor
            // will not close a cursor that is still in use.
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        if (newCursor != null) {
            mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
        } else {
            mRowIdColumn = -1;
        }

        notifyDataSetChanged();

        return oldCursor;
    }

    @Nullable
    protected Context getContext() {
        return mContextReference.get();
    }
}
