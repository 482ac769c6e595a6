/*
 * Exception for a failed Task, keeping that task and an optional tag beside the message and, when
 * given, an underlying cause.
 */
package com.calroto.task;

public class TaskException extends Exception {

    private final Task task;
    private final Object tag;

    public TaskException(Task task, Object tag, String message) {
        super(message);
        this.task = task;
        this.tag = tag;
    }

    public TaskException(Task task, Object tag, String message, Throwable cause) {
        super(message, cause);
        this.task = task;
        this.tag = tag;
    }
}
