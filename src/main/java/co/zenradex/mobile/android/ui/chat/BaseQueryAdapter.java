/*
 * Wraps a RecyclerViewController built from the given client and query, and acts as that
 * controller's callback so the adapter stays in step with the query results. Each onQuery callback
 * calls the matching RecyclerView notify method with the same positions and counts, and some also
 * log. The item count and item lookup come straight from the controller. refresh runs the query,
 * and unregisterViewController removes the controller from the client's event listeners when it is
 * one.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.Queryable;
import com.calroto.sdk.query.RecyclerViewController;

import timber.log.Timber;

/**
 * A ChatAdapter backed by a Layer query, forwarding the query controller's changes
 * to the adapter's change notifications.
 */
public abstract class BaseQueryAdapter<Q extends Queryable, V extends ChatViewHolder>
    extends ChatAdapter<Q, V> implements RecyclerViewController.Callback {

  private final RecyclerViewController<Q> mRecyclerViewController;
  private LayerClient mClient;

  public BaseQueryAdapter(@NonNull Context context, final LayerClient layerClient,
      Query<Q> query) {
    super(context);

    mClient = layerClient;
    // Passing this as the callback is what routes the controller's change events into the onQuery
    // methods below.
    mRecyclerViewController = mClient.newRecyclerViewController(query, null, this);
    // With stable ids off, RecyclerView tracks items only by the positions given in the notify
    // calls.
    setHasStableIds(false);
  }

  @Override
  public void refresh() {
    // Runs the controller's query; the adapter learns of the resulting changes through the onQuery
    // callbacks.
    mRecyclerViewController.execute();
  }

  @Override
  public int getBasicItemCount() {
    // Counts only query results; ChatAdapter.getItemCount adds one when a footer is set.
    return mRecyclerViewController.getItemCount();
  }

  public Q getItem(int position) {
    return mRecyclerViewController.getItem(position);
  }

  @Override
  public void onQueryDataSetChanged(RecyclerViewController recyclerViewController) {
    // A full reset that rebinds every visible row, used when the controller cannot name specific
    // positions.
    notifyDataSetChanged();
    Timber.v("item changed");
  }

  @Override
  public void onQueryItemChanged(RecyclerViewController recyclerViewController, int position) {
    notifyItemChanged(position);

  }

  @Override
  public void onQueryItemRangeChanged(RecyclerViewController recyclerViewController,
      int positionStart, int itemCount) {
    notifyItemRangeChanged(positionStart, itemCount);
    Timber.v("onQueryItemRangeChanged positionStart:%s, itemCount:%s", positionStart, itemCount);
  }

  @Override public void onQueryItemInserted(RecyclerViewController recyclerViewController,
      int position) {
    notifyItemInserted(position);
    Timber.v("item inserted");
  }

  @Override public void onQueryItemRangeInserted(RecyclerViewController recyclerViewController,
      int positionStart, int itemCount) {
    notifyItemRangeInserted(positionStart, itemCount);
    Timber.v("onQueryItemRangeInserted positionStart:%s, itemCount:%s", positionStart, itemCount);
  }

  @Override public void onQueryItemRemoved(RecyclerViewController recyclerViewController,
      int position) {
    notifyItemRemoved(position);
  }

  @Override
  public void onQueryItemRangeRemoved(RecyclerViewController recyclerViewController,
      int positionStart, int itemCount) {
    notifyItemRangeRemoved(positionStart, itemCount);
  }

  @Override public void onQueryItemMoved(RecyclerViewController recyclerViewController,
      int fromPosition, int toPosition) {
    notifyItemMoved(fromPosition, toPosition);
  }

  public void unregisterViewController() {
    // Does nothing without a client or when the controller does not implement
    // LayerChangeEventListener.
    if (mClient == null || !(mRecyclerViewController
        instanceof LayerChangeEventListener)) {
      return;
    }
    LayerChangeEventListener listener = (LayerChangeEventListener) mRecyclerViewController;
    mClient.unregisterEventListener(listener);
  }
}
