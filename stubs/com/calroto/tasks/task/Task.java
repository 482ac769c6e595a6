package com.calroto.tasks.task;

import com.calroto.task.TaskException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * A unit of work with an input and a result, moving through states: -1 new, 1 ready, 2 running,
 * 3 finished, Integer.MAX_VALUE stopped. Each move is told to the task's listener.
 */
public abstract class Task<Targs, Tresults> implements Runnable {

    public interface StateListener {
        void onStateChanged(Task task, int state);
    }

    protected final Targs input;
    protected Tresults result;
    private volatile int state = -1;
    private final Queue<TaskException> errors = new ConcurrentLinkedQueue<TaskException>();
    private final Queue<TaskMessage> messages = new ConcurrentLinkedQueue<TaskMessage>();
    private volatile StateListener stateListener;

    public Task(Targs input) {
        this.input = input;
    }

    public abstract Task prepare();

    protected abstract Object execute() throws Exception;

    @SuppressWarnings("unchecked")
    protected Tresults processResult(Object executed) {
        return (Tresults) executed;
    }

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
        StateListener listener = stateListener;
        if (listener != null) listener.onStateChanged(this, state);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public Tresults getResult() {
        return result;
    }

    protected void addError(TaskException error) {
        errors.add(error);
        messages.add(new TaskMessage(error.getMessage() + (error.getCause() == null ? "" : ": " + error.getCause())));
    }

    public Queue<TaskException> getErrors() {
        return errors;
    }

    public Queue<TaskMessage> getMessages() {
        return messages;
    }
}
