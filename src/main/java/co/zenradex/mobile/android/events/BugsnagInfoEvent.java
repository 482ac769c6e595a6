/*
 * Throwable subclass, not an Exception, that carries an informational message and an optional
 * cause; both constructors pass their arguments straight to Throwable.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

public class BugsnagInfoEvent extends Throwable {
    public BugsnagInfoEvent(@NonNull String message) {
        super(message);
    }
    public BugsnagInfoEvent(@NonNull String message, @NonNull Throwable Throwable) {
        super(message, Throwable);
    }
}
