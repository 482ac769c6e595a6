package com.calroto.task;

/**
 * OneShotTask is a functional Task implementation.  It can take only one input and can provide only one result.
 */
public abstract class OneShotTask<Targs, Tresults> extends Task<Targs, Tresults> {

    private final Listener listener;

    /**
     * One shot tasks start by doing nothing other than storing input and caller-provided dependencies.
     */
    public OneShotTask(Listener listener, Targs input) {
        super(input);
        this.listener = listener;
    }

    /**
     * OneShotTask prepares by marking itself ready to run.
     */
    public Task prepare() {
        setState(1); // ready
        return this;
    }

    /**
     * OneShotTask runs by:
     *  - Preparing itself if it has not been prepared yet
     *  - Executing once and storing the processed result
     *
     * It succeeds without error if:
     *  - The task was ready when run() was called
     *  - No exceptions are thrown while executing
     *  - Task had no errors recorded
     *
     * Errors are recorded with the Task as TaskExceptions using addError(TaskException).
     * Task users will need to check those exceptions using the getErrors() method of the task.
     *
     * After run() the task is either finished (error list is empty) or stopped (error list is not empty),
     * and the listener, if any, is told which.
     */
    @Override
    public void run() {
        // Prepare the task if that has not happened yet.
        if (getState() == -1) {
            // Only the unprepared state (-1) is prepared automatically. Any other state, such as
            // an already finished task, falls through to the readiness check and records an error.
            prepare();
        }

        // Enforce that task is ready to run.
        if (getState() != 1) {
            addError(new TaskException(this, null, "Task run while not ready"));
        } else {
            try {
                setState(2); // running
                // The output of execute passes through processResult before it is stored, so
                // result stays unchanged if either one throws.
                this.result = processResult(execute());
            } catch (Exception ex) {
                // The original exception is kept as the cause, so the listener receives the
                // exception that execute threw.
                addError(new TaskException(this, null, "Uncaught Task exception", ex));
            }
        }

        // Mark self as finished or stopped.
        if (getErrors().isEmpty()) {
            setState(3); // finished
            // The listener is optional; with none, the outcome is visible only through the state
            // and getErrors.
            if (listener != null) {
                listener.onFinished(this);
            }
        } else {
            setState(Integer.MAX_VALUE); // stopped
            TaskException taskException;
            Throwable cause = null;
            // The listener gets the cause of the error at the head of the list. For the "not
            // ready" error that cause is null.
            if (! getErrors().isEmpty() && (taskException = getErrors().peek()) != null) {
                cause = taskException.getCause();
            }
            if (listener != null) {
                listener.onFailed(this, cause);
            }
        }
    }

    public interface Listener {
        void onFinished(OneShotTask task);
        void onFailed(OneShotTask task, Throwable thrown);
    }
}
