/*
 * Shared base for chat rows, letting the query adapter hold message, footer and divider holders
 * under one type.
 */
package co.zenradex.mobile.android.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ChatViewHolder extends RecyclerView.ViewHolder {

    public ChatViewHolder(View view) {
        super(view);
    }
}
