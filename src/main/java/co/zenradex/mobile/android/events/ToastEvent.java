package co.zenradex.mobile.android.events;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

/**
 * For showing a Toast message with the context passed to {@link #show(Context)}.
 */
public class ToastEvent {
    private String mMessage;

    public ToastEvent(String message) {
        mMessage = message;
    }

    /**
     * A null context is ignored, so no toast appears and nothing is thrown.
     */
    public void show(@Nullable Context context) {
        if (context != null) {
            Toast.makeText(context, mMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
