// Stand-in for DBFlow's BaseModel: written for this app. Saves a model through its generated `$Adapter`.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public abstract class BaseModel {

    /** Updates the row when the model has one, else inserts it. */
    public void save() {
        ModelAdapter<BaseModel> adapter = getAdapter();
        if (adapter.exists(this)) {
            adapter.update(this);
        } else {
            adapter.insert(this);
        }
    }

    public void insert() {
        getAdapter().insert(this);
    }

    /** Updates the model's row, inserting it when no row has its key. */
    public void update() {
        getAdapter().update(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
