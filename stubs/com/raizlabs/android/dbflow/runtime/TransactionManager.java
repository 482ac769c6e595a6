// Stand-in for DBFlow's TransactionManager: written for this app. Runs transactions one after another on
// a background thread, each inside a database transaction, and posts the result to the main thread.
package com.raizlabs.android.dbflow.runtime;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionManager {
    private static TransactionManager sInstance;

    /**
     * One thread runs transactions in the order they arrive; DBFlow's own queue orders them by the
     * priority in their DBTransactionInfo.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized TransactionManager getInstance() {
        if (sInstance == null) {
            sInstance = new TransactionManager();
        }
        return sInstance;
    }

    public <ResultClass> void addTransaction(final BaseTransaction<ResultClass> transaction) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ResultClass result;
                try {
                    SQLiteDatabase database = FlowManager.getDatabase();
                    database.beginTransaction();
                    try {
                        result = transaction.onExecute();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } catch (RuntimeException e) {
                    Log.w("TransactionManager", "Transaction failed", e);
                    return;
                }
                final TransactionListener<ResultClass> listener = transaction.getListener();
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResultReceived(result);
                        }
                    });
                }
            }
        });
    }
}
