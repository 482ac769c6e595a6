/*
 * Base transaction that always proceeds and, on failure, only logs the throwable with its storage,
 * leaving subclasses to supply onExecute.
 */
package co.zenradex.mobile.android.utils.prefs.transaction;

import android.support.annotation.Nullable;

import timber.log.Timber;

public abstract class SimpleTransaction extends Transaction {

    @Override
    public boolean onPrepared() {
        return true;
    }

    @Override
    public void onFinished(@Nullable Throwable e) {
        if (e != null) {
            Timber.w(e, "Failed to complete Prefs transaction for %s", mStorage);
        }
    }
}
