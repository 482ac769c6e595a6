// Stand-in for DBFlow's UpdateModelListTransaction: written for this app. Updates each model.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class UpdateModelListTransaction<ModelClass extends BaseModel> extends ProcessModelTransaction<ModelClass> {
    public UpdateModelListTransaction(ProcessModelInfo<ModelClass> modelInfo) {
        super(modelInfo, null);
    }

    @Override
    public void processModel(ModelClass model) {
        model.update();
    }
}
