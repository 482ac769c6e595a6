/*
 * Turns a list of Card objects into CardView rows and gives every swipeable row one shared swipe
 * touch listener. getView inflates or reuses a row, binds the card, then calls
 * setupSwipeableAnimation. On first need that method builds the listener from the context, the
 * list view given through setCardListView, the callback object and the like and pass buttons. Both
 * callback paths remove the swiped cards and tell each card's own listener; they differ only in
 * which listener method they call. setCardListView has to run before the first swipeable row is
 * bound, because the listener gets the list view only once, when it is created.
 */
package co.zenradex.mobile.android.ui.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.ui.cards.internal.base.BaseCardArrayAdapter;
import co.zenradex.mobile.android.ui.cards.view.CardListView;
import co.zenradex.mobile.android.ui.cards.view.CardView;
import co.zenradex.mobile.android.ui.cards.view.listener.SwipeDismissListViewTouchListener;

import java.util.List;

import timber.log.Timber;

/**
 * This extension of {@link BaseCardArrayAdapter} adds the {@link SwipeDismissListViewTouchListener}
 * to the
 * {@link co.zenradex.mobile.android.ui.cards.view.CardView CardView}.
 */
public class HingeCardArrayAdapter extends BaseCardArrayAdapter {

    /**
     * One callback object per adapter; the swipe listener receives it, and getCallback returns it.
     */
    SwipeDismissListViewTouchListener.DismissCallbacks mCallback =
            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                // Only cards flagged swipeable may be dismissed by a gesture.
                public boolean canDismiss(int position, Card card) {
                    return card.isSwipeable();
                }

                public void onAccept(ListView listView,
                                     final int[] reverseSortedPositions) {

                    int[] positions = new int[reverseSortedPositions.length];
                    String[] ids = new String[reverseSortedPositions.length];
                    int j = 0;

                    // The count is read once, before any removal, so every position is checked
                    // against the original size. If positions arrive highest first, each removal
                    // leaves the lower positions pointing at the same cards.
                    int lastElementPosition = getCount();

                    for (int position : reverseSortedPositions) {

                        // With a count of 5, a position of 5 or more ends the loop, so any
                        // positions after it in the array are skipped too.
                        if (position >= lastElementPosition) {
                            Timber.w("Position of accepted item is outside the ArrayAdapter's bounds");
                            break;
                        }

                        Card card = getItem(position);

                        positions[j] = position;
                        ids[j] = card.getId();
                        j++;

                        // Lets the card ignore image loads that finish after it leaves the
                        // adapter; SubjectCard sets its cancel flag here.
                        card.cancelLoading();
                        remove(card);

                        // The card's own swipe listener is optional. Accepted cards get onAccept,
                        // while the dismiss path below calls onSwipe instead.
                        if (card.getOnSwipeListener() != null) {
                            card.getOnSwipeListener().onAccept(card);
                        }

                    }

                    // One refresh after all removals rather than one per card.
                    notifyDataSetChanged();
                }

                // Unlike onAccept, this path does not check positions against the count, so every
                // position must be valid for getItem.
                public void onDismiss(ListView listView,
                                      final int[] reverseSortedPositions) {

                    int[] positions = new int[reverseSortedPositions.length];
                    String[] ids = new String[reverseSortedPositions.length];
                    int j = 0;

                    for (int position : reverseSortedPositions) {

                        Card card = getItem(position);

                        positions[j] = position;
                        ids[j] = card.getId();
                        j++;

                        card.cancelLoading();
                        remove(card);

                        if (card.getOnSwipeListener() != null) {
                            card.getOnSwipeListener().onSwipe(card);
                        }
                    }

                    notifyDataSetChanged();
                }
            };
    protected CardListView mCardListView;
    protected SwipeDismissListViewTouchListener mOnTouchListener;

    protected View mLikeButton;
    protected View mPassButton;

    /**
     * Null until the first swipeable card is bound.
     */
    public SwipeDismissListViewTouchListener getSwipeListener() {
        return mOnTouchListener;
    }

    public HingeCardArrayAdapter(Context context, List<Card> card, View likeButton, View passButton) {
        super(context, card);
        mLikeButton = likeButton;
        mPassButton = passButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Tells the CardView whether it is reusing an existing row.
        boolean recycle = false;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If the card is null, convertView is returned untouched and may still be null.
        Card card = this.getItem(position);

        if (card != null) {

            card.setPosition(position);

            int layout = this.mRowLayoutId;

            if (convertView == null) {
                // If convertView is null then inflate the appropriate CardView
                convertView = inflater.inflate(layout, parent, false);
            } else {
                recycle = true;
            }

            CardView cardView = (CardView) convertView.findViewById(R.id.list_cardId);
            if (cardView != null) {

                boolean forceReplaceInnerLayout = Card.equalsInnerLayout(cardView.getCard(), card);

                cardView.setForceReplaceInnerLayout(forceReplaceInnerLayout);
                cardView.setRecycle(recycle);

                // Disable swipeable card if it's already enabled
                boolean swipeable = card.isSwipeable();
                // Swiping is switched off while setCard runs and restored right after, so setCard
                // sees a non-swipeable card; setupSwipeableAnimation then reads the restored flag.
                card.setSwipeable(false);

                // Set card in the cardView
                cardView.setCard(card);

                card.setSwipeable(swipeable);

                // Set OnTouchListener so the swipe can work
                setupSwipeableAnimation(card, cardView);

            }

        }

        return convertView;
    }

    /**
     * Setup the {@link android.view.View.OnTouchListener} to allow swipe.
     *
     * @param card     The card
     * @param cardView The card view
     */
    protected void setupSwipeableAnimation(final Card card, CardView cardView) {
        // Non-swipeable rows have their listener cleared, so a recycled row that last held a
        // swipeable card stops responding to swipes.
        if (card.isSwipeable()) {
            if (mOnTouchListener == null) {
                // Built once and shared by every swipeable row; it gets mCardListView as it stands
                // at this moment.
                mOnTouchListener = new SwipeDismissListViewTouchListener(
                        mContext,
                        mCardListView,
                        mCallback,
                        mLikeButton,
                        mPassButton);
            }
            cardView.setOnTouchListener(mOnTouchListener);

        } else {
            cardView.setOnTouchListener(null);
        }

    }

    public void dismissCard(Card card) {
        // HingeCards currently do not support programmatic dismissals.
    }

    public SwipeDismissListViewTouchListener.DismissCallbacks getCallback() {
        return mCallback;
    }

    /**
     * Must be set before the first swipeable row is bound, or the touch listener never receives
     * it.
     */
    public void setCardListView(CardListView view) {
        mCardListView = view;
    }
}
