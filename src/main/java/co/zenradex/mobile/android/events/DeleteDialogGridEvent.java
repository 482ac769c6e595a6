/*
 * Carrier exposing an action string and an integer position as public, mutable fields set by the
 * constructor.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

public class DeleteDialogGridEvent {
    public String mAction;
    public int mPosition;

    public DeleteDialogGridEvent(@NonNull String action, @NonNull int position) {
        mAction = action;
        mPosition = position;
    }
}
