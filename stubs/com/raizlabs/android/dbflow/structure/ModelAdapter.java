// Stand-in for DBFlow's ModelAdapter: written for this app. The generated `$Adapter` files bind a model
// to its table; this base class runs their statements on the SQLite database.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<ModelClass extends BaseModel> {

    public abstract Class<ModelClass> getModelClass();

    public abstract String getTableName();

    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, ModelClass model);

    public abstract void bindToContentValues(ContentValues values, ModelClass model);

    public abstract void bindToInsertValues(ContentValues values, ModelClass model);

    public abstract boolean exists(ModelClass model);

    public abstract void loadFromCursor(Cursor cursor, ModelClass model);

    public abstract void updateAutoIncrement(ModelClass model, long id);

    public abstract long getAutoIncrementingId(ModelClass model);

    public abstract String getAutoIncrementingColumnName();

    public abstract ConditionQueryBuilder<ModelClass> getPrimaryModelWhere(ModelClass model);

    public abstract ConditionQueryBuilder<ModelClass> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    public abstract ModelClass newInstance();

    public abstract ConflictAction getInsertOnConflictAction();

    /**
     * Nothing is notified of the change here, while DBFlow's own insert and update notify model
     * change observers.
     */
    public void insert(ModelClass model) {
        SQLiteStatement statement = FlowManager.getDatabase().compileStatement(getInsertStatementQuery());
        try {
            bindToStatement(statement, model);
            long id = statement.executeInsert();
            if (id != -1) {
                updateAutoIncrement(model, id);
            }
        } finally {
            statement.close();
        }
    }

    public void update(ModelClass model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        // CONFLICT_REPLACE is fixed here, where DBFlow uses the update conflict action of the
        // table's adapter.
        int rows = FlowManager.getDatabase().updateWithOnConflict(getTableName(), values,
                getPrimaryModelWhere(model).getQuery(), null, SQLiteDatabase.CONFLICT_REPLACE);
        if (rows == 0) {
            insert(model);
        }
    }
}
