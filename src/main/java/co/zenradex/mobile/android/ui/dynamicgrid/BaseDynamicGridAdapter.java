package co.zenradex.mobile.android.ui.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a {@link DynamicGridView}: holds the items in the list it is given (so a reorder or
 * a removal shows in that list too) and moves an item when the grid drops it elsewhere.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter
        implements DynamicGridView.DynamicGridAdapterInterface {

    private final List<T> mItems;
    private final int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        // Kept, not copied: changes made here show in the caller's list, and the caller's changes
        // show here.
        mItems = items;
        mColumnCount = columnCount;
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // A target at or past the end is ignored.
        if (newPosition < getCount()) {
            // Remove, then insert: moving 0 to 2 in [a, b, c] gives [b, c, a].
            mItems.add(newPosition, mItems.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
