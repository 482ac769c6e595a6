package co.zenradex.mobile.android.data;

import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;

/**
 * A transaction listener that only wants the result: subclasses implement {@link #onResultReceived}.
 */
public abstract class SimpleTransactionListener<ResultClass> implements TransactionListener<ResultClass> {
}
