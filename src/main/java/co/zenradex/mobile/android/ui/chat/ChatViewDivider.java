/*
 * Row holder for a divider that looks up its timestamp text view once, at construction.
 */
package co.zenradex.mobile.android.ui.chat;

import android.view.View;
import android.widget.TextView;

import co.zenradex.mobile.android.R;

public class ChatViewDivider extends ChatViewHolder {
    protected TextView mTimestamp;

    public ChatViewDivider(View view) {
        super(view);
        mTimestamp = (TextView) view.findViewById(R.id.divider_timestamp);
    }
}
