// Stand-in for DBFlow's ProcessModelInfo: written for this app. The models a transaction processes and
// the listener of its result.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class ProcessModelInfo<ModelClass extends BaseModel> {
    final List<ModelClass> mModels;
    /**
     * Stored only: no transaction here reads it, while DBFlow's ProcessModelTransaction takes its
     * info from here.
     */
    DBTransactionInfo mInfo;
    TransactionListener<List<ModelClass>> mListener;

    public static <ModelClass extends BaseModel> ProcessModelInfo<ModelClass> withModels(List<ModelClass> models) {
        return new ProcessModelInfo<>(models);
    }

    private ProcessModelInfo(List<ModelClass> models) {
        mModels = models;
    }

    public ProcessModelInfo<ModelClass> info(DBTransactionInfo info) {
        mInfo = info;
        return this;
    }

    public ProcessModelInfo<ModelClass> result(TransactionListener<List<ModelClass>> listener) {
        mListener = listener;
        return this;
    }
}
