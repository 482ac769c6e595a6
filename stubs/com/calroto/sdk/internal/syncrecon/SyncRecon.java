package com.calroto.sdk.internal.syncrecon;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class SyncRecon {
    public enum Type {
        HISTORIC,
        NORMAL
    }
}
