package com.calroto.sdk.internal.utils;

import android.os.Process;

import com.calroto.common.concurrent.ManagedExecutor;
import com.calroto.common.concurrent.PausableSerialExecutor;
import com.calroto.common.concurrent.PausableThreadFirstExecutor;

import java.net.URL;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Utils {
    private static final Log.Tag logTag = Log.tag(Utils.class);

    /**
     * Comprehensively shut down and purge an executor
     *
     * @param executor Executor to terminate
     * @return True if successful
     */
    public static boolean shutdown(ThreadPoolExecutor executor) {
        try {
            if (executor == null) return true;

            // Runs before shutdownNow(), so tasks submitted after shutdown are logged and dropped
            // instead of throwing RejectedExecutionException at the submitter.
            installRejectionLogger(executor);
            if (executor instanceof ManagedExecutor) {
                ((ManagedExecutor) executor).prepareShutdown();
            }
            // shutdownNow() interrupts running workers and discards queued tasks. purge() then
            // clears cancelled tasks from the queue. Returning true does not mean the executor has
            // terminated; use awaitTermination() for that.
            executor.shutdownNow();
            executor.purge();
            return true;
        } catch (Exception e) {
            // Any failure is logged and reported as false rather than thrown.
            Log.error(logTag, e.getMessage());
            return false;
        }
    }

    /**
     * Modify the given executor, if possible, to log rejected tasks instead of throwing exceptions
     *
     * @param executor Executor to modify, if possible
     */
    private static void installRejectionLogger(ThreadPoolExecutor executor) {
        // Ensure no unnoticed exceptions from executor rejections
        try {
            if (executor == null) return;

            executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    Log.error(logTag, "`" + executor + "` rejected `" + r + "`");
                }
            });
        } catch (Exception e) {
            Log.error(logTag, e.getMessage());
        }
    }

    /**
     * Block until termination or until roughly 5sec elapse, whichever happens first.
     *
     * @param executor Executor to wait on
     * @return True if termination, false if timeout
     */
    public static boolean awaitTermination(ThreadPoolExecutor executor) {
        if (executor == null || executor.isTerminated()) return true;

        // Waits in 100 ms slices against a fixed 5000 ms deadline. An interrupt does not end the
        // wait early; the loop continues until termination or the deadline.
        long waitUntil = System.currentTimeMillis() + 5000;
        while (!executor.isTerminated() && System.currentTimeMillis() < waitUntil) {
            try {
                executor.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }
        return executor.isTerminated();
    }

    /**
     * Finds the index of the given value closest to the hint index, searching outward from the hint,
     * or -1 if no match found.
     *
     * @param list List to search
     * @param value Value to find
     * @param hintIndex Index hint where the value probably is
     * @return index of the nearest match, or -1
     */
    public static int indexOfNearest(List list, Object value, int hintIndex) {
        // list and value must be non-null, because value.equals() is called on each candidate.
        int size = list.size();
        if (size == 0) return -1;
        // A hint outside the list is clamped to the nearest end. For example, hint 9 with size 4
        // starts at index 3.
        if (hintIndex < 0) hintIndex = 0;
        if (hintIndex >= size) hintIndex = size - 1;
        if (value.equals(list.get(hintIndex))) return hintIndex;

        // Largest distance from the hint to either end. With size 5 and hint 1 this is max(1, 3) =
        // 3, so indexes 0, 2, 3, 4 are checked in that order.
        int maxOffset = Math.max(hintIndex, size - hintIndex - 1);
        for (int ii = hintIndex, jj = ii, kk = 1; kk <= maxOffset; kk++) {
            // At each distance the lower index is checked first, so on a tie the lower index wins.
            if (--ii >= 0 && value.equals(list.get(ii))) return ii;
            if (++jj < size && value.equals(list.get(jj))) return jj;
        }
        return -1;
    }

    /**
     * A {@link PausableSerialExecutor} that sets the calling thread's {@link Process} priority before each task is submitted.
     */
    public static class PriorityPausableSerialExecutor extends PausableSerialExecutor {
        final int priority;

        /**
         * @param priority Thread {@link Process} priority
         */
        public PriorityPausableSerialExecutor(String name, long pauseWaitTime, TimeUnit waitTimeUnit, int priority) {
            super(name, pauseWaitTime, waitTimeUnit);
            this.priority = priority;
        }

        @Override
        public void execute(Runnable command) {
            // This sets the priority of the thread calling execute(), not the worker. The change
            // remains after the call returns.
            Process.setThreadPriority(priority);
            super.execute(command);
        }
    }

    /**
     * A {@link PausableThreadFirstExecutor} that sets the calling thread's {@link Process} priority before each task is submitted.
     */
    public static class PriorityPausableThreadFirstExecutor extends PausableThreadFirstExecutor {
        final int priority;

        /**
         * @param priority Thread {@link Process} priority
         */
        public PriorityPausableThreadFirstExecutor(String name, int nThreads, long idleThreadWaitTime, TimeUnit idleThreadWaitTimeUnit, int priority) {
            super(name, nThreads, idleThreadWaitTime, idleThreadWaitTimeUnit);
            this.priority = priority;
        }

        @Override
        public void execute(Runnable command) {
            Process.setThreadPriority(priority);
            super.execute(command);
        }
    }

    /**
     * Simple ScheduledThreadPoolExecutor that sets the calling thread's priority before each task is submitted.
     */
    public static class PrioritySchedulingExecutor extends ScheduledThreadPoolExecutor {
        final int priority;

        public PrioritySchedulingExecutor(int corePoolSize, int priority) {
            super(corePoolSize);
            this.priority = priority;
        }

        @Override
        public void execute(Runnable command) {
            Process.setThreadPriority(priority);
            super.execute(command);
        }
    }

    /**
     * Each string is converted once, here. The returned Endpoints always hands back these same URL
     * objects.
     */
    public static com.calroto.transport.config.Endpoints createEndpoints(String base, String api, String messenger) {
        final URL baseUrl = com.calroto.transport.util.UrlUtils.toUrl(base);
        final URL apiUrl = com.calroto.transport.util.UrlUtils.toUrl(api);
        final URL messengerUrl = com.calroto.transport.util.UrlUtils.toUrl(messenger);
        return new com.calroto.transport.config.Endpoints() {
            @Override
            public URL getBaseUrl() {
                return baseUrl;
            }

            @Override
            public URL getApiUrl() {
                return apiUrl;
            }

            @Override
            public URL getMessengerUrl() {
                return messengerUrl;
            }
        };
    }
}
