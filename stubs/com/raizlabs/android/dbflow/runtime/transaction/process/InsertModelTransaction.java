// Stand-in for DBFlow's InsertModelTransaction: written for this app. Inserts each model.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class InsertModelTransaction<ModelClass extends BaseModel> extends ProcessModelTransaction<ModelClass> {
    public InsertModelTransaction(ProcessModelInfo<ModelClass> modelInfo) {
        super(modelInfo, null);
    }

    @Override
    public void processModel(ModelClass model) {
        model.insert();
    }
}
