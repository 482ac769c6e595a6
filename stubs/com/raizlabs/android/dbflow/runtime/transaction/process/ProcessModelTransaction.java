// Stand-in for DBFlow's ProcessModelTransaction: written for this app. Processes each model in turn;
// the result is the list of models.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public abstract class ProcessModelTransaction<ModelClass extends BaseModel> extends BaseTransaction<List<ModelClass>> {
    private final ProcessModelInfo<ModelClass> mModelInfo;

    /** listener, when not null, replaces the one the model info holds. */
    public ProcessModelTransaction(ProcessModelInfo<ModelClass> modelInfo, TransactionListener<List<ModelClass>> listener) {
        super(listener != null ? listener : modelInfo.mListener);
        mModelInfo = modelInfo;
    }

    @Override
    public List<ModelClass> onExecute() {
        for (ModelClass model : mModelInfo.mModels) {
            processModel(model);
        }
        return mModelInfo.mModels;
    }

    public abstract void processModel(ModelClass model);
}
