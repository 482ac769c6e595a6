// Stand-in for DBFlow's BaseTransaction: written for this app. Work that TransactionManager runs off the
// main thread, with the listener that receives its result.
package com.raizlabs.android.dbflow.runtime.transaction;

public abstract class BaseTransaction<ResultClass> {
    private final TransactionListener<ResultClass> mListener;

    protected BaseTransaction(TransactionListener<ResultClass> listener) {
        mListener = listener;
    }

    public abstract ResultClass onExecute();

    public TransactionListener<ResultClass> getListener() {
        return mListener;
    }
}
