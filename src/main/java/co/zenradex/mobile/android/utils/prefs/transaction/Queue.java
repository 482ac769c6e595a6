/*
 * Runs queued preference transactions one at a time on its own background thread, highest priority
 * first. Other threads feed the shared priority queue through add and the cancel methods. run
 * blocks on take, asks each transaction whether to proceed, wraps onExecute in the storage's Prefs
 * begin and end calls, and reports the outcome through onFinished. quit sets a flag and then
 * interrupts, so the blocked take wakes, pending work is dropped and run returns.
 */
package co.zenradex.mobile.android.utils.prefs.transaction;

import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.prefs.Prefs;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

public class Queue extends Thread {

    private final PriorityBlockingQueue<Transaction> mQueue;
    private boolean isQuitting;

    public Queue(@NonNull String name) {
        super(name);
        mQueue = new PriorityBlockingQueue<>();
        isQuitting = false;
    }

    @Override
    public void run() {
        Looper.prepare();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            final Transaction transaction;

            try {
                // Blocks until a transaction is available; an interrupt that does not come from
                // quit just resumes waiting.
                transaction = mQueue.take();
            } catch (InterruptedException e) {
                if (isQuitting) {
                    mQueue.clear();
                    return;
                }
                continue;
            }

            final Prefs prefs = Prefs.get(transaction.getStorage());

            try {
                // A false result skips the transaction entirely, and onFinished is not called for
                // it.
                if (transaction.onPrepared()) {
                    prefs.beginTransaction();
                    transaction.onExecute(prefs);
                    prefs.endTransaction();
                    transaction.onFinished(null);
                }
            } catch (Throwable e) {
                prefs.failTransaction();
                transaction.onFinished(e);
            }
        }
    }

    /**
     * Adds a transaction to the queue if no like transaction is already queued.
     *
     * @param transaction new transaction
     */
    public void add(@NonNull Transaction transaction) {
        // Duplicates are judged by equals(), so this transaction is dropped if an equal one is
        // already waiting.
        if (!mQueue.contains(transaction)) {
            mQueue.add(transaction);
        }
    }

    /**
     * Removes queued transactions where transaction.equals() returns true;
     *
     * @param transaction transaction to remove
     */
    public void cancel(@NonNull Transaction transaction) {
        if (mQueue.contains(transaction)) {
            mQueue.remove(transaction);
        }
    }

    /**
     * Removes queued transactions of such name.
     *
     * @param name name to remove
     */
    public void cancel(@NonNull String name) {
        Iterator<Transaction> iterator = mQueue.iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(name)) {
                iterator.remove();
            }
        }
    }

    public void quit() {
        // The flag is set before interrupting so the woken loop sees it and exits instead of
        // waiting again.
        isQuitting = true;
        interrupt();
    }
}
