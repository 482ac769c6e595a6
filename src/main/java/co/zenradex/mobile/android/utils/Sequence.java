package co.zenradex.mobile.android.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread safe singleton for generating unique ids
 */
public class Sequence {
    /**
     * volatile makes the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile Sequence sSequence;

    // This wraps to 1 when it reaches Integer.MAX_VALUE
    private AtomicInteger mCounter;

    private Sequence() {
        // The first id handed out is 9001, because incrementAndGet adds before returning.
        mCounter = new AtomicInteger(9000);
    }

    public static Sequence get() {
        if (sSequence == null) {
            synchronized (Sequence.class) {
                if (sSequence == null) {
                    sSequence = new Sequence();
                }
            }
        }
        return sSequence;
    }

    /**
     * @return a unique int
     */
    public int nextInt() {
        int newInt = mCounter.incrementAndGet();
        // Make sure the new number doesn't get out of bounds
        if (newInt >= Integer.MAX_VALUE) {
            // Replace with one
            mCounter.compareAndSet(newInt, 1);
            // The caller always gets 1 here, even if another thread already moved the counter past
            // this value.
            newInt = 1;
        }
        return newInt;
    }
}
