package co.zenradex.mobile.android.ui.cards.internal.base;

import android.content.Context;
import android.widget.ArrayAdapter;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.ui.cards.internal.Card;

import java.util.List;

/**
 * An {@link ArrayAdapter} of {@link Card}s; each row is {@link #mRowLayoutId}, a layout holding a
 * {@link co.zenradex.mobile.android.ui.cards.view.CardView} with the id {@code list_cardId}.
 */
public abstract class BaseCardArrayAdapter extends ArrayAdapter<Card> {

    protected Context mContext;
    /**
     * Subclasses may set another row layout; it must still hold a CardView with the id
     * list_cardId.
     */
    protected int mRowLayoutId = R.layout.list_card_layout;

    public BaseCardArrayAdapter(Context context, List<Card> cards) {
        // ArrayAdapter keeps the list it is given, so later changes to cards show in the adapter.
        super(context, 0, cards);
        mContext = context;
    }
}
