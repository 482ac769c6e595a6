/*
 * Wraps one SharedPreferences file per Storage value behind a process-wide singleton guarded by a
 * single read/write lock. A caller picks a file with get(storage), which records the choice in a
 * thread-local, and every later read or write on that thread goes to that file until the next get
 * call. Writes outside a transaction take the write lock, build an editor, apply and release.
 * Inside a transaction they gather in one editor that endTransaction applies and failTransaction
 * drops. initialize must run first: it opens the files and, given a Migration, upgrades data
 * stored under an older version.
 */
package co.zenradex.mobile.android.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.prefs.transaction.Queue;
import co.zenradex.mobile.android.utils.prefs.transaction.Transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class Prefs {

    private static final String VERSION_KEY = "VERSION_KEY";
    /**
     * Version of the stored layout; checkMigration upgrades when INTERNAL holds a lower number.
     */
    private static final int VERSION_CODE = 1;

    /**
     * volatile so the double-checked locking in get() never hands out a partly built instance.
     */
    private static volatile Prefs sInstance;

    /**
     * Filled by initializeVaults; until then every lookup yields null.
     */
    private final HashMap<Storage, SharedPreferences> mSharedPreferences = new HashMap<>();

    /**
     * One lock covers every storage: while a transaction holds the write lock, other threads wait
     * for both reads and writes on any file.
     */
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private final Lock mRead = mReadWriteLock.readLock();
    private final Lock mWrite = mReadWriteLock.writeLock();
    /**
     * Meaningful only together with lock ownership, which isInTransaction checks.
     */
    private boolean mIsInTransaction;
    private Queue mQueue;

    /**
     * Per-thread selected storage, so threads sharing the singleton can each work on a different
     * file.
     */
    private final ThreadLocal<Storage> mCurrentStorage = new ThreadLocal<>();

    /**
     * Bound to the storage that was current at beginTransaction; later storage switches on the
     * thread do not redirect it.
     */
    private SharedPreferences.Editor mTransactionEditor;


    /**
     * Queue for asyncTransaction, started here unless isAlive reports it already running.
     */
    private Prefs() {
        mQueue = new Queue("default");

        if (!mQueue.isAlive()) {
            mQueue.start();
        }

    }


    /**
     * Files must be opened before checkMigration, which reads INTERNAL.
     */
    public static void initialize(@NonNull Context context, @Nullable Migration migration) {
        Prefs.get().initializeVaults(context);
        Prefs.get().checkMigration(context, migration);
    }

    private void checkMigration(@NonNull Context context, @Nullable Migration migration) {
        if (migration != null) {
            // A missing key reads as 0, so data that was never versioned upgrades from 0.
            int version = get(Storage.INTERNAL).getInt(VERSION_KEY, 0);
            if (version < VERSION_CODE) {
                // onUpgrade may switch this thread's storage through Prefs.get, so the version
                // write below selects INTERNAL again; it runs only after onUpgrade returns, so a
                // throwing migration leaves the version unchanged and is retried on the next
                // start.
                migration.onUpgrade(context, version, VERSION_CODE);
                get(Storage.INTERNAL).putInt(VERSION_KEY, VERSION_CODE);
            }
        }
    }


    /**
     * The chosen storage sticks for later calls on the same thread, so code holding the instance
     * must call get again before switching files.
     */
    public static Prefs get(@NonNull Storage storage) {
        Prefs instance = get();
        instance.setCurrentStorage(storage);
        return instance;
    }


    /**
     * onPrepared false drops the transaction without calling onFinished; an exception in onExecute
     * drops all its writes and passes the error to onFinished; success applies them and reports
     * null.
     */
    public static void inTransaction(@NonNull Storage storage, @NonNull Transaction transaction) {
        Prefs prefs = get(storage);

        prefs.beginTransaction();

        if (transaction.onPrepared()) {
            try {
                transaction.onExecute(prefs);
            } catch (Throwable e) {
                prefs.failTransaction();
                transaction.onFinished(e);
                return;
            }

            prefs.endTransaction();

            transaction.onFinished(null);
        } else {
            prefs.failTransaction();
        }
    }

    /**
     * Records the storage on the transaction and hands it to the queue; this method does not run
     * it.
     */
    public static void asyncTransaction(@NonNull Storage storage, @NonNull Transaction transaction) {
        transaction.setStorage(storage);
        get().addTransaction(transaction);
    }

    /**
     * Double-checked locking: only the first callers pay for synchronization.
     */
    private static Prefs get() {
        if (sInstance == null) {
            synchronized (Prefs.class) {
                if (sInstance == null) {
                    sInstance = new Prefs();
                }
            }
        }

        return sInstance;
    }

    private void addTransaction(@NonNull Transaction transaction) {
        mQueue.add(transaction);
    }

    private void runTransactions() {
        mQueue.run();
    }

    /**
     * A no-op if this thread is already in a transaction, so a nested begin does not lock twice
     * and the first end or fail closes the whole transaction.
     */
    public void beginTransaction() {
        if (!isInTransaction()) {
            mWrite.lock();
            mTransactionEditor = getPreferences().edit();
            mIsInTransaction = true;
        }
    }

    /**
     * The editor is applied before the lock is released, so no other writer runs until the
     * transaction's changes are handed to SharedPreferences.
     */
    public void endTransaction() {
        if (isInTransaction()) {
            getEditor().apply();
            mIsInTransaction = false;
            mTransactionEditor = null;
            mWrite.unlock();
        }
    }

    /**
     * The editor is discarded without apply, so none of the transaction's writes reach the file.
     */
    public void failTransaction() {
        if (isInTransaction()) {
            mIsInTransaction = false;
            mTransactionEditor = null;
            mWrite.unlock();
        }
    }

    /**
     * A thread holding the write lock may still take the read lock, so reads work inside a
     * transaction, but they see the file, not the unapplied editor.
     */
    public boolean contains(@NonNull String key) {
        mRead.lock();

        try {
            return getPreferences().contains(key);
        } finally {
            mRead.unlock();
        }
    }

    /**
     * This method will block till the read lock is available.
     *
     * @return a map containing a list of pairs key/value representing the preferences.
     */
    public Map<String, ?> getAll() {
        mRead.lock();

        try {
            return getPreferences().getAll();
        } finally {
            mRead.unlock();
        }
    }

    public int getInt(@NonNull String name, int defaultValue) {
        mRead.lock();

        try {
            return getPreferences().getInt(name, defaultValue);
        } finally {
            mRead.unlock();
        }
    }

    public boolean getBoolean(@NonNull String name, boolean defaultValue) {
        mRead.lock();

        try {
            return getPreferences().getBoolean(name, defaultValue);
        } finally {
            mRead.unlock();
        }
    }

    public long getLong(@NonNull String name, long defaultValue) {
        mRead.lock();

        try {
            return getPreferences().getLong(name, defaultValue);
        } finally {
            mRead.unlock();
        }
    }

    public float getFloat(@NonNull String name, float defaultValue) {
        mRead.lock();

        try {
            return getPreferences().getFloat(name, defaultValue);
        } finally {
            mRead.unlock();
        }
    }

    /**
     * defaultValue may be null and is returned as is for a missing key.
     */
    public String getString(@NonNull String name, String defaultValue) {
        mRead.lock();

        try {
            return getPreferences().getString(name, defaultValue);
        } finally {
            mRead.unlock();
        }
    }

    public Set<String> getStringSet(@NonNull String name, Set<String> defaultValue) {
        mRead.lock();

        try {
            return getPreferences().getStringSet(name, defaultValue);
        } finally {
            mRead.unlock();
        }
    }

    /**
     * Outside a transaction: lock, fresh editor, apply, unlock. Inside one: the value only goes
     * into the transaction editor, whatever storage is current, and lands at endTransaction. The
     * other put methods, remove and clear follow this same pattern.
     */
    public void putLong(@NonNull String name, long value) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.putLong(name, value);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    public void putInt(@NonNull String name, int value) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.putInt(name, value);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    public void putFloat(@NonNull String name, float value) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.putFloat(name, value);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    public void putBoolean(@NonNull String name, boolean value) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.putBoolean(name, value);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    public void putString(@NonNull String name, String value) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.putString(name, value);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    public void putStringSet(@NonNull String name, Set<String> value) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.putStringSet(name, value);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    public void remove(@NonNull String name) {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.remove(name);

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    /**
     * Inside a transaction the clear joins the shared editor, and SharedPreferences performs an
     * editor's clear before its puts, whatever order they were called in.
     */
    public void clear() {
        if (!isInTransaction()) {
            mWrite.lock();
        }

        try {
            SharedPreferences.Editor editor = getEditor();

            editor.clear();

            if (!isInTransaction()) {
                editor.apply();
            }
        } finally {
            if (!isInTransaction()) {
                mWrite.unlock();
            }
        }
    }

    /**
     * Each Storage opens the private file named by its text, once per initialize call.
     */
    private void initializeVaults(@NonNull Context context) {
        for (Storage storage : Storage.values()) {
            SharedPreferences prefs = context.getSharedPreferences(storage.toString(), Context.MODE_PRIVATE);
            mSharedPreferences.put(storage, prefs);
        }
    }

    // a transaction holds the write lock: other threads wait for it instead of writing into its editor
    private boolean isInTransaction() {
        return mIsInTransaction && mReadWriteLock.isWriteLockedByCurrentThread();
    }

    @NonNull
    private SharedPreferences.Editor getEditor() {
        // Outside a transaction each call makes a new editor, so each write applies separately.
        return isInTransaction() ? mTransactionEditor : getPreferences().edit();
    }

    private void setCurrentStorage(@NonNull Storage storage) {
        mCurrentStorage.set(storage);
    }

    @NonNull
    private SharedPreferences getPreferences() {
        // Returns null if initialize has not run or this thread never called get(storage).
        return mSharedPreferences.get(mCurrentStorage.get());
    }

    /**
     * The text of each constant is the preference file name; changing it opens a different file
     * and changes MigrationManager's name checks.
     */
    public enum Storage {

        ENVIRONMENT("env"),
        FB_PERMISSIONS("facebook"),
        USER_SETTINGS("user_settings"),
        TIMER("timer"),
        OTHER("other"),
        LAYER("layer"),
        INTERNAL("internal"),
        TEST("test");

        private final String mText;

        Storage(String text) {
            this.mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }

    }

    public interface Migration {

        /**
         * Called with the stored version and the current one when the stored one is lower.
         */
        void onUpgrade(@NonNull Context context, int previousVersion, int newVersion);

    }

    public interface Patch {

        /**
         * One version step of an upgrade, indexed in MigrationManager by the version it starts
         * from.
         */
        void apply(@NonNull Context context);

    }


}
