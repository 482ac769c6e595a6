package com.calroto.common.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Runs tasks on up to nThreads named threads, which end after being idle for the given time.
 */
public class PausableThreadFirstExecutor extends ThreadPoolExecutor implements ManagedExecutor {

    public PausableThreadFirstExecutor(String name, int nThreads, long idleThreadWaitTime, TimeUnit idleThreadWaitTimeUnit) {
        super(nThreads, nThreads, idleThreadWaitTime, idleThreadWaitTimeUnit, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(name));
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void prepareShutdown() {
    }
}
