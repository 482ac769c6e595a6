package co.zenradex.mobile.android.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the chat and of the profile's photos; its users watch it through the
 * RecyclerView's own scroll listeners.
 */
public class ObservableRecyclerView extends RecyclerView {

    /**
     * Both constructors only pass through; the second is the one layout inflation calls.
     */
    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
