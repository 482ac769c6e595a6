package com.calroto.sdk.internal;

/**
 * Lets tasks hand work to the main thread without depending on how that dispatch is done.
 */
public interface MainThreadRunner {
    /**
     * Runs the given Runnable on the main thread.
     * @param runnable Runnable to execute.
     */
    void runOnMainThread(Runnable runnable);
}
