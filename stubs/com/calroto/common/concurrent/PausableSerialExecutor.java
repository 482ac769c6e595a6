package com.calroto.common.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Runs tasks one at a time, in order, on one named thread.
 */
public class PausableSerialExecutor extends ThreadPoolExecutor implements ManagedExecutor {

    public PausableSerialExecutor(String name, long pauseWaitTime, TimeUnit waitTimeUnit) {
        super(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    @Override
    public void prepareShutdown() {
    }
}
