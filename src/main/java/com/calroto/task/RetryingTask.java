package com.calroto.task;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.calroto.common.backoff.BackoffPolicy;

public abstract class RetryingTask<Targs, Tresults> extends Task<Targs, Tresults> {
    
    private final BackoffPolicy backoffPolicy;
    private final RetryListener listener;
    private final AtomicInteger attemptCount = new AtomicInteger(0);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean retriesExhausted = new AtomicBoolean(false);
    /**
     * Holds the thread currently inside run, so cancel(true) can interrupt a backoff sleep.
     */
    private final AtomicReference<Thread> runningThread = new AtomicReference<Thread>();

    /**
     * Retrying tasks start by doing nothing other than storing input and caller-provided dependencies.
     */
    public RetryingTask(BackoffPolicy backoffPolicy, RetryListener listener, Targs input) {
        super(input);
        this.backoffPolicy = backoffPolicy;
        this.listener = listener;
    }

    /**
     * RetryingTask can be cancelled before it completes.  True also interrupts the thread currently running the task.
     */
    public void cancel(boolean urgent) {
        cancelled.set(true);
        if (urgent) {
            Thread t = runningThread.get();
            if (t != null) {
                // Interrupting cuts short a backoff sleep. The loop then sees the cancelled flag
                // and exits without another attempt.
                t.interrupt();
            }
        }
    }

    /**
     * RetryingTask can identify whether or not it has been cancelled.
     */
    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * RetryingTask can identify whether or not it has exhausted all retries.
     */
    public boolean isRetriesExhausted() {
        return retriesExhausted.get();
    }

    /**
     * RetryingTask prepares by marking itself ready to run.
     */
    public Task prepare() {
        setState(1); // ready
        return this;
    }

    /**
     * RetryingTask runs by:
     *  - Preparing itself if it has not been prepared yet
     *  - Trying to do all of the following until cancelled, successful or exhausted:
     *   - Execute and store the processed result
     *   - On failure, wait until the next retry, per backoff policy
     *
     * This ends with the task cancelled or failed with retry limits exhausted, or the task finished successfully.
     *
     * Errors are recorded with the Task as TaskExceptions using addError(TaskException).
     * Task users will need to check those exceptions using the getErrors() method of the task.
     *
     * Possible results:
     * Result 1: Task finished successfully; error list is empty
     * Result 2: Task failed and exhausted retries; task is stopped
     * Result 3: Task cancelled and exited; task is stopped
     * Result 4: Task recorded some other error; task is stopped
     */
    @Override
    public void run() {
        // Stored before the readiness check. Only the ready branch clears it again, in its finally
        // block.
        runningThread.set(Thread.currentThread());

        // Prepare the task if that has not happened yet.
        if (getState() == -1) {
            prepare();
        }
        if (listener != null) {
            // onStart fires before the readiness check, so a run that is not ready still reports a
            // start before it stops with ERROR.
            listener.onStart(this);
        }

        // Enforce that task is ready to run.
        if (getState() != 1) {
            addError(new TaskException(this, null, "Task run while not ready"));
        } else {
            try {
                setState(2); // running

                // If the task was cancelled before run, no attempt executes and the task stops
                // with CANCELLED.
                while (!isCancelled()) {
                    try {
                        attemptCount.incrementAndGet();
                        this.result = processResult(execute());
                        break;
                    } catch (Exception ex) {
                        // A failure after cancellation ends the loop without asking the backoff
                        // policy. The exception is not recorded, so the reported cause is null.
                        if (isCancelled()) {
                            break;
                        }
                        long delayMs = backoffPolicy.nextDelay();
                        // A delay of -1 means retries are exhausted. The last exception is
                        // rethrown to the outer catch and recorded. Any other value, including 0,
                        // means another attempt after that delay.
                        if (delayMs == -1) {
                            retriesExhausted.set(true);
                            throw ex;
                        } else {
                            if (listener != null) {
                                // onRetry fires before the sleep, with the delay about to be
                                // waited.
                                listener.onRetry(this, delayMs, ex);
                            }
                            try {
                                // An interrupted sleep returns early. If the task is not
                                // cancelled, the next attempt starts at once.
                                TimeUnit.MILLISECONDS.sleep(delayMs);
                            } catch (InterruptedException e) {
                                // Let the loop resolve itself.
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                addError(new TaskException(this, null, "Uncaught Task exception", ex));
            } finally {
                // Cleared so that a later cancel(true) cannot interrupt unrelated work running on
                // this thread.
                runningThread.set(null);
            }
        }

        // Mark self as finished or stopped.
        if (isCancelled() || isRetriesExhausted() || !getErrors().isEmpty()) {
            setState(Integer.MAX_VALUE); // stopped
            TaskException taskException;
            Throwable cause = null;
            if (! getErrors().isEmpty() && (taskException = getErrors().peek()) != null) {
                cause = taskException.getCause();
            }
            if (listener != null) {
                if (isCancelled()) {
                    listener.onStopped(this, StopReason.CANCELLED, cause);
                } else if (isRetriesExhausted()) {
                    listener.onStopped(this, StopReason.RETRY_LIMIT, cause);
                } else {
                    listener.onStopped(this, StopReason.ERROR, cause);
                }
            }
        } else {
            setState(3); // finished
            if (listener != null) {
                listener.onEnd(this);
            }
        }
    }

    public static enum StopReason {
        CANCELLED,
        RETRY_LIMIT,
        ERROR
    }

    public interface RetryListener {
        void onStart(RetryingTask task);
        void onRetry(RetryingTask task, long nextAttemptDelayMs, Throwable thrown);
        void onStopped(RetryingTask task, StopReason reason, Throwable thrown);
        void onEnd(RetryingTask task);
    }
}
