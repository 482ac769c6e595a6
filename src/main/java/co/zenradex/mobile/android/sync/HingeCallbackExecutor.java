/*
 * Shared thread pool on which Retrofit delivers callbacks, sized to the processor count but capped
 * at two.
 */
package co.zenradex.mobile.android.sync;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HingeCallbackExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static int FIXED_CORE_SIZE = CPU_COUNT;

    static {
        // The cap gives 1 thread on a single-core device, 2 on two cores, and still 2 on eight.
        if (CPU_COUNT > 2) {
            FIXED_CORE_SIZE = 2;
        }
    }

    /**
     * Declared after the static block, so it reads FIXED_CORE_SIZE only after the cap has been
     * applied.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(FIXED_CORE_SIZE);
}
