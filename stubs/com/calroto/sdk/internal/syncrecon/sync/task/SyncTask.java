package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.common.backoff.BackoffPolicy;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.task.RetryingTask;
import com.calroto.transport.core.TransportClient;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * A sync task: one call to the transport, retried with backoff (1s doubling to 30s, 5 retries).
 */
abstract class SyncTask<Targs, Tresults> extends RetryingTask<Targs, Tresults> {
    protected final TransportClient transport;
    protected final SyncMaster.Persistence persistence;

    SyncTask(TransportClient transport, SyncMaster.Persistence persistence, Targs input) {
        super(new BackoffPolicy(1000, 30000, 5), null, input);
        this.transport = transport;
        this.persistence = persistence;
    }
}
