/*
 * In this stub, execute calls onQueryDataSetChanged unless there were old results and the new ones
 * begin with all of them. In that case it reports the old range as changed and any added items as
 * inserted at the end. Changes seen while unauthenticated are ignored.
 */
package com.calroto.sdk.query;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's RecyclerViewController: keeps a query's results for a RecyclerView and,
 * on every change its client sees (on the main thread), runs the query again and tells the callback
 * what moved. Written for this app.
 */
public class RecyclerViewController<T extends Queryable> implements LayerChangeEventListener {

    public interface Callback {
        void onQueryDataSetChanged(RecyclerViewController controller);

        void onQueryItemChanged(RecyclerViewController controller, int position);

        void onQueryItemRangeChanged(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemInserted(RecyclerViewController controller, int position);

        void onQueryItemRangeInserted(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemRemoved(RecyclerViewController controller, int position);

        void onQueryItemRangeRemoved(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemMoved(RecyclerViewController controller, int fromPosition, int toPosition);
    }

    private final LayerClient mClient;
    private final Query<T> mQuery;
    private final Callback mCallback;
    private List<T> mItems = new ArrayList<>();

    public RecyclerViewController(LayerClient client, Query<T> query, Callback callback) {
        mClient = client;
        mQuery = query;
        mCallback = callback;
    }

    public void execute() {
        List<T> items = mClient.executeQuery(mQuery, Query.ResultType.OBJECTS);
        List<T> old = mItems;
        mItems = items == null ? new ArrayList<T>() : items;
        if (old.isEmpty() || mItems.size() < old.size() || !mItems.subList(0, old.size()).equals(old)) {
            mCallback.onQueryDataSetChanged(this);
        } else {
            if (!old.isEmpty()) mCallback.onQueryItemRangeChanged(this, 0, old.size());
            int inserted = mItems.size() - old.size();
            if (inserted == 1) mCallback.onQueryItemInserted(this, old.size());
            else if (inserted > 1) mCallback.onQueryItemRangeInserted(this, old.size(), inserted);
        }
    }

    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {
        return position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public void onEventAsync(LayerChangeEvent event) {
        if (mClient.isAuthenticated()) execute();
    }
}
