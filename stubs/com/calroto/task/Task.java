package com.calroto.task;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * The base of OneShotTask and RetryingTask: a {@link com.calroto.tasks.task.Task}, so task masters run them.
 */
public abstract class Task<Targs, Tresults> extends com.calroto.tasks.task.Task<Targs, Tresults> {

    public Task(Targs input) {
        super(input);
    }
}
