/*
 * Checks how RetryingTask follows a BackoffPolicy. Each test builds a task whose execute throws
 * IOException a set number of times before returning its input plus " ok", then runs it once. It
 * then compares the delays handed to onRetry, and the ending callbacks, with what the policy's
 * delay sequence implies. JUnit makes a fresh test instance for each test, so both lists start
 * empty, and only the shared listener fills them.
 */
package com.calroto.task;

import static org.junit.Assert.assertEquals;

import com.calroto.common.backoff.BackoffPolicy;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RetryingTaskTest {

    /**
     * Delays in the order onRetry received them, one for each failed attempt that the policy
     * allowed to retry.
     */
    private final List<Long> mDelays = new ArrayList<>();
    /**
     * Stop reasons and "end" markers share one list, so a test can tell whether onStopped or onEnd
     * closed the run, and that only one of them was called.
     */
    private final List<Object> mEnds = new ArrayList<>();

    private final RetryingTask.RetryListener mListener = new RetryingTask.RetryListener() {
        @Override
        public void onStart(RetryingTask task) {
        }

        @Override
        public void onRetry(RetryingTask task, long nextAttemptDelayMs, Throwable thrown) {
            mDelays.add(nextAttemptDelayMs);
        }

        @Override
        public void onStopped(RetryingTask task, RetryingTask.StopReason reason, Throwable thrown) {
            mEnds.add(reason);
        }

        @Override
        public void onEnd(RetryingTask task) {
            mEnds.add("end");
        }
    };

    private RetryingTask<String, String> failingTimes(final int failures, BackoffPolicy policy) {
        return new RetryingTask<String, String>(policy, mListener, "ping") {
            private int mAttempts;

            @Override
            protected Object execute() throws Exception {
                // mAttempts lives in this one task instance and counts every call across retries;
                // with failures = 2, calls one and two throw and call three returns "ping ok".
                if (mAttempts++ < failures) throw new IOException("down");
                return input + " ok";
            }
        };
    }

    @Test
    public void retriesAfterTheDelaysOfItsPolicyUntilItSucceeds() {
        // BackoffPolicy(1, 10, 5) gives 1, then min(2, 10) = 2; the third attempt succeeds, so
        // only two delays are asked for and the run ends through onEnd.
        RetryingTask<String, String> task = failingTimes(2, new BackoffPolicy(1, 10, 5));
        task.run();

        assertEquals(Arrays.asList(1L, 2L), mDelays);
        assertEquals(Arrays.<Object>asList("end"), mEnds);
        assertEquals(3, task.getState());
        assertEquals("ping ok", task.getResult());
    }

    @Test
    public void stopsWhenItsPolicyHasNoRetryLeft() {
        // BackoffPolicy(1, 2, 3) gives 1, min(2, 2) = 2, min(4, 2) = 2, then -1 at the fourth
        // failure; that ends the run with RETRY_LIMIT and no onEnd, although six more failures
        // were planned.
        RetryingTask<String, String> task = failingTimes(10, new BackoffPolicy(1, 2, 3));
        task.run();

        assertEquals(Arrays.asList(1L, 2L, 2L), mDelays);
        assertEquals(Arrays.<Object>asList(RetryingTask.StopReason.RETRY_LIMIT), mEnds);
        assertEquals(Integer.MAX_VALUE, task.getState());
    }
}
