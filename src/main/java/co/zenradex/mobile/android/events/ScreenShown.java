/*
 * Abstract base for screen-view info events; both constructors pass the message and optional cause
 * through BugsnagInfoEvent to Throwable.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

public abstract class ScreenShown extends BugsnagInfoEvent {
    public ScreenShown(@NonNull String message) {
        super(message);
    }

    public ScreenShown(@NonNull String message, @NonNull Throwable Throwable) {
        super(message, Throwable);
    }
}
