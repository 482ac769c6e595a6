package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.models.profile.SubjectProfile;
import co.zenradex.mobile.android.models.sync.IntroResponse;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import timber.log.Timber;

/**
 * A base class for any implementation of a {@link RecyclerView.Adapter} for Chat, such as
 * {@link BaseQueryAdapter}. Supports an optional footer after the basic items.
 */
public abstract class ChatAdapter<M, VH extends ChatViewHolder>
    extends RecyclerView.Adapter<VH> {

  /**
   * Message row types from onCreateBasicItemViewHolder; they must not clash with TYPE_INVALID or
   * TYPE_FOOTER.
   */
  public static final int ROW_SUBJECT = 0;
  public static final int ROW_PLAYER = 1;
  public static final int ROW_SUBJECT_STACKED = 2;
  public static final int ROW_PLAYER_STACKED = 3;

  /**
   * View type for a message whose sender could not be identified.
   */
  protected static final int TYPE_INVALID = Integer.MIN_VALUE;

  /**
   * Evaluates to -2147483647, one above TYPE_INVALID (MIN_VALUE), so the two types never match.
   */
  protected static final int TYPE_FOOTER = Integer.MAX_VALUE * -1;

  protected final Context mContext;

  protected boolean mHasFooter = false;

  protected IntroResponse mIntroResponse;

  protected Match mMatch;

  protected String mPlayerFbid;
  protected String mPlayerProfilePhotoUrl;
  protected String mSubjectFbid;
  protected SubjectProfile mSubjectProfile;
  protected String mSubjectProfilePhotoUrl;


  /**
   * Constructor.
   *
   * @param context A {@link Context}; its application context is kept
   */
  public ChatAdapter(@NonNull final Context context) {
    // Only the application context is kept, so the adapter does not hold on to the activity.
    mContext = context.getApplicationContext();
  }

  /**
   * Default method to handle inflating the correct {@link ChatViewHolder}.
   */
  @Override
  public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
    VH holder = null;

    // Every type except TYPE_FOOTER, including TYPE_INVALID, goes to the subclass.
    switch (viewType) {
      case TYPE_FOOTER:
        holder = onCreateFooterViewHolder(parent);
        break;
      default:
        holder = onCreateBasicItemViewHolder(parent, viewType);
        break;
    }

    return holder;
  }

  /**
   * Create a new {@link RecyclerView.ViewHolder} for the basic data and view types.
   *
   * @param parent A {@link ViewGroup} subclass to attach a {@link View View} to
   * @param type A View Type id identifying the View type of content to create
   */
  public abstract VH onCreateBasicItemViewHolder(@NonNull final ViewGroup parent, final int type);

  /**
   * Create a new {@link RecyclerView.ViewHolder} for the footer view.
   *
   * @param parent A {@link ViewGroup} subclass to attach a {@link View View} to
   */
  public abstract VH onCreateFooterViewHolder(@NonNull final ViewGroup parent);

  /**
   * Is footer set.
   *
   * @return {@code true} if the footer has been set to be added; {@code false} otherwise
   */
  public boolean isFooterSet() {
    return mHasFooter;
  }

  /**
   * Is the given position within range of the footer.
   *
   * @param position The position of the item within the adapter's data set
   * @return {@code true} if the current position represents the {@code footer}; {@code false}
   * otherwise
   */
  public boolean isFooterPosition(final int position) {
    // The footer follows the last basic item: with 10 messages it is at position 10. This does not
    // check whether a footer is set.
    return position == getBasicItemCount();
  }

  /**
   * Refresh this adapter's data.
   */
  public abstract void refresh();

  /**
   * Bind the footer or a message, depending on the holder's view type.
   */
  public void onBindViewHolder(@NonNull final VH holder, int position) {
    switch (holder.getItemViewType()) {
      case TYPE_FOOTER:
        // Assumes onCreateFooterViewHolder returns a ChatViewFooter and that basic holders are
        // ChatViewMessage; anything else makes these casts throw.
        final ChatViewFooter footerHolder = (ChatViewFooter) holder;
        onBindFooter(mContext, footerHolder, position);
        break;
      default:
        final ChatViewMessage messageHolder = (ChatViewMessage) holder;
        onBindMessage(mContext, messageHolder, position);
        break;
    }
  }

  /**
   * Bind data to a given footer view.
   *
   * @param context A {@link Context}
   * @param holder A {@link ChatViewFooter}
   * @param cursor The position within the adapter
   */
  public abstract void onBindFooter(@NonNull final Context context,
      @NonNull final ChatViewFooter holder, final int cursor);

  /**
   * Bind data to its given {@code message}.
   *
   * @param context A {@link Context}
   * @param holder A {@link ChatViewMessage}
   * @param cursor The position within the adapter
   */
  public abstract void onBindMessage(@NonNull final Context context,
      @NonNull final ChatViewMessage holder, final int cursor);

  /**
   * Add a footer view to this adapter.
   */
  public void addFooterView() {
    // Repeated calls do nothing, so the footer is inserted only once.
    if (!mHasFooter) {
      mHasFooter = true;
      // The footer's position is the basic item count.
      notifyItemInserted(getBasicItemCount());
    }
  }

  /**
   * Remove a footer view from this adapter.
   */
  public void removeFooterView() {
    if (mHasFooter) {
      mHasFooter = false;
      // The flag is cleared first, so getItemCount() now equals the basic count, which is where
      // the footer was.
      notifyItemRemoved(getItemCount());
    }
  }

  /**
   * Get the message at the given position.
   *
   * @param cursor The current position within the dataset
   * @return The message, or {@code null}
   */
  @Nullable
  protected abstract M getMessage(int cursor);

  /**
   * Get match.
   *
   * @return The {@link Match}
   */
  @NonNull
  protected abstract Match getMatch();

  /**
   * Get the number of items in the data set representing the base adapter.
   *
   * @return A non-negative number representing the base adapter size
   */
  public abstract int getBasicItemCount();

  /**
   * Get the total number of items in the data set, including any extra footers owned by the
   * adapter.
   *
   * @return A non-negative number representing the total {@code UI} components within the adapter
   */
  @Override
  public int getItemCount() {
    final int regular = getBasicItemCount();
    // One extra slot for the footer when it is set.
    return isFooterSet() ? regular + 1 : regular;
  }

  /**
   * Helper method to return the view type for a message, based on who sent it.
   *
   * @param senderFbid The fbid of the message's sender
   * @return {@link #ROW_PLAYER}, {@link #ROW_SUBJECT} or {@link #TYPE_INVALID}
   */
  public int getItemViewTypeBySenderFbid(final String senderFbid) {
    // A blank or unknown sender gives TYPE_INVALID. The player is checked first, so if both fbids
    // are the same the row is ROW_PLAYER.
    int viewType = TYPE_INVALID;

    if (StringUtils.isBlank(senderFbid)) {
      Timber.d("senderFbid is null, invalid message");
      viewType = TYPE_INVALID;
    } else if (senderFbid.equals(mPlayerFbid)) {
      viewType = ROW_PLAYER;
    } else if (senderFbid.equals(mSubjectFbid)) {
      viewType = ROW_SUBJECT;
    } else {
      Timber.v("Unknown sender %s, invalid message", senderFbid);
      viewType = TYPE_INVALID;
    }

    return viewType;
  }

  /**
   * Keep the intro response if it has a result and succeeded.
   */
  public void setIntroResponse(@NonNull final IntroResponse introResponse) {
    // A response with no result or no success is only logged, and the earlier response is kept.
    if (introResponse.result != null && introResponse.getSuccess()) {
      mIntroResponse = introResponse;
    } else {
      Timber.v("IntroResponse result=%s success=%s", introResponse.result,
          introResponse.getSuccess());
    }
  }
}
