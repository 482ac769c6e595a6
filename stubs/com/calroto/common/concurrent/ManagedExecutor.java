package com.calroto.common.concurrent;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * An executor told before it is shut down.
 */
public interface ManagedExecutor {
    void prepareShutdown();
}
