/*
 * Displays one Card by inflating its inner layout, letting the card bind that layout, setting
 * elevation from the card's shadow flag and wiring clicks to the card's click listener. setCard
 * links card and view both ways. It reuses the existing inner view only when recycling is on and
 * no forced replacement is requested. Inside a CardListView, onMeasure forces the height to the
 * list's inner height.
 */
package co.zenradex.mobile.android.ui.cards.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import co.zenradex.mobile.android.ui.cards.internal.Card;

/**
 * Shows a {@link Card}: inflates the card's inner layout, lets the card fill it and forwards
 * clicks to the card's listener. In a {@link CardListView} the card fills the list's height, so
 * the stack shows one card at a time.
 */
public class CardView extends FrameLayout {

    private Card mCard;
    private View mInnerView;
    private boolean mForceReplaceInnerLayout;
    private boolean mRecycle;

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Card getCard() {
        return mCard;
    }

    public void setForceReplaceInnerLayout(boolean forceReplaceInnerLayout) {
        mForceReplaceInnerLayout = forceReplaceInnerLayout;
    }

    public void setRecycle(boolean recycle) {
        mRecycle = recycle;
    }

    public void setCard(final Card card) {
        mCard = card;
        card.setCardView(this);

        // A fresh inner view is inflated for the first card, when recycling is off, or when
        // replacement is forced; otherwise the existing inner view is rebound to the new card.
        if (mInnerView == null || !mRecycle || mForceReplaceInnerLayout) {
            removeAllViews();
            // Inflated with attachToRoot false so the layout's own LayoutParams apply inside this
            // FrameLayout, then added explicitly.
            mInnerView = LayoutInflater.from(getContext()).inflate(card.getInnerLayout(), this, false);
            addView(mInnerView);
        }
        card.setupInnerViewElements(this, mInnerView);

        // 4 dp of elevation when the card wants a shadow, for example 12 px at density 3.0, and
        // none otherwise.
        ViewCompat.setElevation(this, card.isShadow() ? getResources().getDisplayMetrics().density * 4 : 0);

        if (card.isClickable() && card.getOnClickListener() != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mCard and its flags at click time, so a click reaches the card
                    // currently shown, with the flags it has then.
                    if (mCard.isClickable() && mCard.getOnClickListener() != null) {
                        mCard.getOnClickListener().onClick(mCard, view);
                    }
                }
            });
        } else {
            // setOnClickListener makes the view clickable even when given null, so clickability is
            // turned off afterwards.
            setOnClickListener(null);
            setClickable(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent parent = getParent();
        // Skipped until the list has been laid out, while its height is still 0.
        if (parent instanceof CardListView && ((ViewGroup) parent).getHeight() > 0) {
            ViewGroup list = (ViewGroup) parent;
            // The list's height minus its vertical padding; 1200 px with 24 px at top and bottom
            // gives an exact 1152 px.
            int height = list.getHeight() - list.getPaddingTop() - list.getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
