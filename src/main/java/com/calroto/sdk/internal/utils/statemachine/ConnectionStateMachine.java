package com.calroto.sdk.internal.utils.statemachine;

/**
 * @exclude
 */
public class ConnectionStateMachine extends StateMachine<ConnectionStateMachine.State, ConnectionStateMachine.Callback> {
    /**
     * Every transition holds this lock, so reading the state, firing the callback and setting the
     * new state happen as one step relative to other transitions.
     */
    private final Object lock = new Object();

    /**
     * The initial state is set directly, and no callback fires for it.
     */
    public ConnectionStateMachine(boolean connected) {
        if (connected) {
            setState(State.CONNECTED);
        } else {
            setState(State.DISCONNECTED);
        }
    }

    /**
     * Attempt to move from Disconnected to Connecting, returning a possibly updated state
     */
    public State connect() {
        synchronized (lock) {
            State state = getState();
            switch (state) {
                case DISCONNECTED:
                    // Callbacks run before setState() and while the lock is held. Inside a
                    // callback, getState() still reports the old state.
                    callback.onConnecting(this);
                    return setState(State.CONNECTING);

                default:
                    // Calls made from any other state change nothing and return the current state,
                    // so repeated or out-of-order calls have no effect.
                    return state;
            }
        }
    }


    /**
     * Attempt to move from Connecting or Connected to Disconnecting, returning a possibly updated state
     */
    public State disconnect() {
        synchronized (lock) {
            State state = getState();
            switch (state) {
                case CONNECTING:
                case CONNECTED:
                    callback.onDisconnecting(this);
                    return setState(State.DISCONNECTING);

                default:
                    return state;
            }
        }
    }

    /**
     * Attempt to move from Connecting to Connected, returning a possibly updated state
     */
    public State completeConnect() {
        synchronized (lock) {
            State state = getState();
            switch (state) {
                case CONNECTING:
                    callback.onConnected(this);
                    return setState(State.CONNECTED);

                default:
                    return state;
            }
        }
    }

    /**
     * Attempt to move from Connecting to Disconnected, returning a possibly updated state
     */
    public State failConnect() {
        synchronized (lock) {
            State state = getState();
            switch (state) {
                case CONNECTING:
                    // Unlike the other transitions, a failed connect fires no callback.
                    return setState(State.DISCONNECTED);

                default:
                    return state;
            }
        }
    }

    /**
     * Attempt to move from Connected to Disconnected, returning a possibly updated state
     */
    public State dropConnection() {
        synchronized (lock) {
            State state = getState();
            switch (state) {
                case CONNECTED:
                    callback.onDisconnected(this);
                    return setState(State.DISCONNECTED);

                default:
                    return state;
            }
        }
    }

    /**
     * Attempt to move from Disconnecting to Disconnected, returning a possibly updated state
     */
    public State completeDisconnect() {
        synchronized (lock) {
            State state = getState();
            switch (state) {
                case DISCONNECTING:
                    callback.onDisconnectComplete(this);
                    return setState(State.DISCONNECTED);

                default:
                    return state;
            }
        }
    }

    /**
     * Allowed moves: DISCONNECTED to CONNECTING to CONNECTED. CONNECTING or CONNECTED to
     * DISCONNECTING to DISCONNECTED. CONNECTING to DISCONNECTED on failure, and CONNECTED to
     * DISCONNECTED on a drop.
     */
    public enum State {
        DISCONNECTED,
        DISCONNECTING,
        CONNECTING,
        CONNECTED
    }

    public interface Callback {
        void onDisconnected(ConnectionStateMachine stateMachine);

        void onConnecting(ConnectionStateMachine stateMachine);

        void onDisconnecting(ConnectionStateMachine stateMachine);

        void onConnected(ConnectionStateMachine stateMachine);

        void onDisconnectComplete(ConnectionStateMachine stateMachine);
    }
}
