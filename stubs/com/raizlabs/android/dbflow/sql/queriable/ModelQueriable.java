// Stand-in for DBFlow's ModelQueriable: written for this app. A query that reads rows of one model.
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public interface ModelQueriable<ModelClass extends BaseModel> {
    Cursor query();

    List<ModelClass> queryList();

    ModelClass querySingle();

    Class<ModelClass> getTable();

    AsyncQuery<ModelClass> async();
}
