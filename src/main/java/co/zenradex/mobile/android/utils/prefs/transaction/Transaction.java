package co.zenradex.mobile.android.utils.prefs.transaction;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.prefs.Prefs;

import java.util.UUID;

/**
 * Prefs Transaction queued for single thread execution.
 */
public abstract class Transaction implements Comparable<Transaction> {

    /**
     * Null when built through the no-storage constructor. The queue passes it to Prefs.get as it
     * is, so set it before queueing.
     */
    protected Prefs.Storage mStorage;
    @NonNull private final String mName;
    private int mPriority = 0;

    public Transaction(@NonNull String name, @Nullable Prefs.Storage storage, int priority) {
        mName = name;
        mStorage = storage;
        mPriority = priority;
    }

    public Transaction() {
        // With a random name, cancel(String) can only match this transaction if the caller reads
        // the name back with getName().
        this(UUID.randomUUID().toString(), null, 0);
    }

    public Transaction(@Nullable Prefs.Storage storage, int priority) {
        this(UUID.randomUUID().toString(), storage, priority);
    }

    public @NonNull String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }

    public Prefs.Storage getStorage() {
        return mStorage;
    }

    public void setStorage(@NonNull Prefs.Storage storage) {
        mStorage = storage;
    }

    @Override
    public int compareTo(@NonNull Transaction tx) {
        // Reversed order so that higher priority sorts first. Priority 5 against 1 gives 1 - 5 =
        // -4, so the 5 runs first.
        return tx.getPriority() - getPriority();
    }

    /**
     * Called on the queue thread before execution.
     *
     * @return True to execute or false to skip executing.
     */
    public abstract boolean onPrepared();

    /**
     * Executes on the queue thread.
     *
     * @param prefs Prefs storage
     */
    public abstract void onExecute(@NonNull Prefs prefs);

    /**
     * Called after execution on the queue thread.
     *
     * @param t Throwable if an exception was thrown.
     */
    public abstract void onFinished(@Nullable Throwable t);
}
