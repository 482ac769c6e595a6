package co.zenradex.mobile.android.ui.cards.internal;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import co.zenradex.mobile.android.ui.cards.view.CardView;

/**
 * A card of the Batch stack: the model behind a {@link CardView}. It names the layout of its
 * content, fills that content in {@link #setupInnerViewElements(ViewGroup, View)} and tells its
 * listeners when it is swiped away or clicked.
 */
public class Card {

    /**
     * Set by CardView.setCard to the view that last showed this card.
     */
    protected Context mContext;
    protected CardView mCardView;
    protected int mPosition;

    private final int mInnerLayout;
    private String mId;
    /**
     * Cards are neither swipeable nor clickable until set; CardView installs a click handler only
     * when clickable and a listener is present.
     */
    private boolean mSwipeable;
    private boolean mClickable;
    /**
     * Cards cast a shadow unless told otherwise; CardView turns this into 4dp of elevation.
     */
    private boolean mShadow = true;
    private OnSwipeListener mOnSwipeListener;
    private OnCardClickListener mOnClickListener;

    public interface OnSwipeListener {
        /** The card was swiped away to the left (pass). */
        void onSwipe(Card card);

        /** The card was swiped away to the right (like). */
        void onAccept(Card card);
    }

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    /**
     * innerLayout is the layout CardView inflates for this card's content.
     */
    public Card(Context context, @LayoutRes int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /**
     * Fills the card's content view once it is inflated in its {@link CardView}.
     *
     * @param parent The card view
     * @param view   The inflated inner layout
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    /** Stops any loading the card started for its content. */
    public void cancelLoading() {
    }

    /**
     * @return true when the two cards need different inner layouts, so a recycled
     * {@link CardView} must replace its content.
     */
    public static boolean equalsInnerLayout(Card oldCard, Card newCard) {
        // Returns false when either card is null, so nothing is replaced then.
        return oldCard != null && newCard != null && oldCard.mInnerLayout != newCard.mInnerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public CardView getCardView() {
        return mCardView;
    }

    /**
     * Called by CardView.setCard before the card fills its content.
     */
    public void setCardView(CardView cardView) {
        mCardView = cardView;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isSwipeable() {
        return mSwipeable;
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public boolean isShadow() {
        return mShadow;
    }

    public void setShadow(boolean shadow) {
        mShadow = shadow;
    }

    public OnSwipeListener getOnSwipeListener() {
        return mOnSwipeListener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnCardClickListener listener) {
        mOnClickListener = listener;
    }
}
