package com.calroto.tasks.task;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * A note a task leaves, such as the error that stopped it.
 */
public class TaskMessage {
    private final String text;

    public TaskMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
