package com.calroto.tasks.manager;

import java.util.concurrent.Executor;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Runs the tasks of its task masters on an executor.
 */
public class TaskManager {
    private final Executor executor;

    public TaskManager(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
