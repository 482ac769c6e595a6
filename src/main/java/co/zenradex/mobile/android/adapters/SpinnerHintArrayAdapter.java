package co.zenradex.mobile.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter for a Spinner whose last item is a hint ("Enter your height"): the spinner can
 * show it while nothing is chosen, but the list to choose from leaves it out.
 */
public class SpinnerHintArrayAdapter<T> extends ArrayAdapter<T> {

    public SpinnerHintArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // For example, three entries with the hint last show two; an empty list stays at 0.
        return count > 0 ? count - 1 : count;
    }
}
