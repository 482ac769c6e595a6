package co.zenradex.mobile.android.ui.cards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.zenradex.mobile.android.ui.cards.HingeCardArrayAdapter;

/**
 * The Batch card stack: a list of {@link CardView}s, each as tall as the list, the top one
 * swiped away sideways. The stack does not scroll; cards leave it only by a swipe.
 */
public class CardListView extends ListView {

    public CardListView(Context context) {
        super(context);
    }

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Hands the adapter this list before super.setAdapter, so the adapter has it when the list
        // first asks for views.
        if (adapter instanceof HingeCardArrayAdapter) {
            ((HingeCardArrayAdapter) adapter).setCardListView(this);
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so touches reach the card views and their swipe listener.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignores touches itself, so the list never scrolls or selects rows.
        return false;
    }
}
