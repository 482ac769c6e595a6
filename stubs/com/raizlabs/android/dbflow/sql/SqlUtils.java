// Stand-in for DBFlow's SqlUtils: written for this app. Reads models from a cursor through their adapter.
package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SqlUtils {

    /** Loads the cursor's current row (its first, unless dontMoveToFirst) into a new model; null if none. */
    public static <ModelClass extends BaseModel> ModelClass convertToModel(boolean dontMoveToFirst,
            Class<ModelClass> table, Cursor cursor) {
        if (!dontMoveToFirst && !cursor.moveToFirst()) {
            return null;
        }
        ModelAdapter<ModelClass> adapter = FlowManager.getModelAdapter(table);
        ModelClass model = adapter.newInstance();
        adapter.loadFromCursor(cursor, model);
        return model;
    }

    public static <ModelClass extends BaseModel> List<ModelClass> convertToList(Class<ModelClass> table, Cursor cursor) {
        List<ModelClass> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            models.add(convertToModel(true, table, cursor));
        }
        return models;
    }
}
