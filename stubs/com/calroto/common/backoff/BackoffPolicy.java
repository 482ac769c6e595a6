package com.calroto.common.backoff;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Exponential backoff: the delay doubles from the first up to the largest, and after the last retry
 * {@link #nextDelay()} returns -1.
 */
public class BackoffPolicy {
    private final long maxDelayMs;
    private final int maxRetries;
    private long nextDelayMs;
    private int retries;

    public BackoffPolicy(long initialDelayMs, long maxDelayMs, int maxRetries) {
        this.nextDelayMs = initialDelayMs;
        this.maxDelayMs = maxDelayMs;
        this.maxRetries = maxRetries;
    }

    public synchronized long nextDelay() {
        if (retries >= maxRetries) return -1;
        retries++;
        long delay = nextDelayMs;
        nextDelayMs = Math.min(nextDelayMs * 2, maxDelayMs);
        return delay;
    }
}
