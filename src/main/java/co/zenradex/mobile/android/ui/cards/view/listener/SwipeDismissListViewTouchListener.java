package co.zenradex.mobile.android.ui.cards.view.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.ui.cards.view.CardListView;
import co.zenradex.mobile.android.ui.cards.view.CardView;

/**
 * Swipe-to-dismiss for the {@link CardView}s of a {@link CardListView}: each touch on a card is
 * handled by a {@link SwipeDismissViewTouchListener} for that card, and its result is reported to
 * the list's {@link DismissCallbacks} with the card's position. A swipe to the right accepts the
 * card (like), to the left dismisses it (pass); the like and pass buttons light up as it goes.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    private final CardListView mListView;
    private final DismissCallbacks mCallbacks;
    private final View mLikeButton;
    private final View mPassButton;
    /**
     * The platform's short animation time in milliseconds, used for button-driven swipes.
     */
    private final long mAnimationTime;
    /**
     * Replaced on every ACTION_DOWN; null until the first one.
     */
    private SwipeDismissViewTouchListener mCardListener;

    public interface DismissCallbacks {
        boolean canDismiss(int position, Card card);

        void onDismiss(ListView listView, int[] reverseSortedPositions);

        void onAccept(ListView listView, int[] reverseSortedPositions);
    }

    private final SwipeDismissViewTouchListener.DismissCallbacks mCardCallbacks =
            new SwipeDismissViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(Card card) {
                    // Positions are looked up at each call, not stored, so they follow the card
                    // view's current place in the list.
                    return mCallbacks.canDismiss(positionOf(card.getCardView()), card);
                }

                @Override
                public void onDismiss(CardView cardView, Card card) {
                    // Always reports a single position, wrapped in the array the list-level
                    // callback takes.
                    mCallbacks.onDismiss(mListView, new int[]{positionOf(cardView)});
                }

                @Override
                public void onAccept(CardView cardView, Card card) {
                    mCallbacks.onAccept(mListView, new int[]{positionOf(cardView)});
                }
            };

    public SwipeDismissListViewTouchListener(Context context, CardListView listView,
                                             DismissCallbacks callbacks, View likeButton, View passButton) {
        mListView = listView;
        mCallbacks = callbacks;
        mLikeButton = likeButton;
        mPassButton = passButton;
        mAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        CardView cardView = (CardView) view;
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new per-card listener on every ACTION_DOWN, so a gesture never acts on the card of
            // an earlier one.
            mCardListener = new SwipeDismissViewTouchListener(cardView, cardView.getCard(), mCardCallbacks);
        }
        // Events arriving before any ACTION_DOWN are left unhandled.
        if (mCardListener == null) {
            return false;
        }
        boolean handled = mCardListener.onTouch(view, motionEvent);

        // The button lit follows the sign of the card's offset; any event other than ACTION_MOVE,
        // such as the release, unpresses both.
        float translationX = cardView.getTranslationX();
        boolean touching = motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
        setPressed(mLikeButton, touching && translationX > 0);
        setPressed(mPassButton, touching && translationX < 0);
        return handled;
    }

    /**
     * Swipes the card away without a touch, as the like and pass buttons do.
     *
     * @param card  The card to swipe away
     * @param liked true to accept the card (to the right), false to dismiss it (to the left)
     */
    public void manualDismiss(Card card, final boolean liked) {
        final CardView cardView = card.getCardView();
        // The position is taken before the animation starts and reported at its end.
        final int position = positionOf(cardView);
        cardView.animate()
                .translationX(liked ? cardView.getWidth() : -cardView.getWidth())
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so later animations of this view do not run this end
                        // again.
                        cardView.animate().setListener(null);
                        if (liked) {
                            mCallbacks.onAccept(mListView, new int[]{position});
                        } else {
                            mCallbacks.onDismiss(mListView, new int[]{position});
                        }
                        // Reset after the callback, so the view is back in place and opaque for
                        // the next card it shows.
                        cardView.setAlpha(1f);
                        cardView.setTranslationX(0);
                    }
                });
    }

    private int positionOf(View cardView) {
        // INVALID_POSITION when the view is not a child of the list.
        return mListView.getPositionForView(cardView);
    }

    private static void setPressed(View button, boolean pressed) {
        // Either button may be null; it is then skipped.
        if (button != null) {
            button.setPressed(pressed);
        }
    }
}
