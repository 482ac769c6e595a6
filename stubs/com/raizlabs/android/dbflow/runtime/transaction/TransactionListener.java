// Stand-in for DBFlow's TransactionListener: written for this app. Gets a transaction's result on the main thread.
package com.raizlabs.android.dbflow.runtime.transaction;

public interface TransactionListener<ResultClass> {
    void onResultReceived(ResultClass result);
}
