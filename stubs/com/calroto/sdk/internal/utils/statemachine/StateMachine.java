package com.calroto.sdk.internal.utils.statemachine;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Holds a state and the callback its subclass tells of moves.
 */
public class StateMachine<S, C> {
    protected C callback;
    private volatile S state;

    public S getState() {
        return state;
    }

    protected S setState(S state) {
        this.state = state;
        return state;
    }

    public void setCallback(C callback) {
        this.callback = callback;
    }
}
