// Stand-in for DBFlow's Where: written for this app. The WHERE / ORDER BY / LIMIT part of a statement,
// and its running: a SELECT gives a cursor or models, an UPDATE gives a one-row cursor of changed rows.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Where<ModelClass extends BaseModel> implements ModelQueriable<ModelClass> {
    private final Class<ModelClass> mTable;
    private final String mStatement;
    private final boolean mIsSelect;
    private final List<Condition> mConditions = new ArrayList<>();
    private String mOrderBy;
    private int mLimit = -1;

    Where(Class<ModelClass> table, String statement, boolean isSelect) {
        mTable = table;
        mStatement = statement;
        mIsSelect = isSelect;
    }

    public Where<ModelClass> where() {
        return this;
    }

    public Where<ModelClass> where(ConditionQueryBuilder<ModelClass> conditions) {
        mConditions.addAll(conditions.getConditions());
        return this;
    }

    public Where<ModelClass> where(Condition... conditions) {
        mConditions.addAll(Arrays.asList(conditions));
        return this;
    }

    public Where<ModelClass> and(Condition condition) {
        mConditions.add(condition);
        return this;
    }

    public Where<ModelClass> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public Where<ModelClass> orderBy(boolean ascending, String column) {
        return orderBy("`" + column + "` " + (ascending ? "ASC" : "DESC"));
    }

    public Where<ModelClass> limit(int limit) {
        mLimit = limit;
        return this;
    }

    public String getQuery() {
        StringBuilder query = new StringBuilder(mStatement);
        if (!mConditions.isEmpty()) {
            query.append(" WHERE ").append(TextUtils.join(" AND ", mConditions));
        }
        if (mOrderBy != null) {
            query.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit >= 0) {
            query.append(" LIMIT ").append(mLimit);
        }
        return query.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }

    @Override
    public Cursor query() {
        if (mIsSelect) {
            return FlowManager.getDatabase().rawQuery(getQuery(), null);
        }
        // An UPDATE comes back as a one-row cursor, already on that row, holding the number of
        // changed rows; DBFlow's Where runs such a statement and returns null.
        SQLiteStatement statement = FlowManager.getDatabase().compileStatement(getQuery());
        MatrixCursor changes = new MatrixCursor(new String[]{"changes"});
        try {
            changes.addRow(new Object[]{statement.executeUpdateDelete()});
        } finally {
            statement.close();
        }
        changes.moveToFirst();
        return changes;
    }

    @Override
    public List<ModelClass> queryList() {
        Cursor cursor = query();
        try {
            return SqlUtils.convertToList(mTable, cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public ModelClass querySingle() {
        Cursor cursor = query();
        try {
            return SqlUtils.convertToModel(false, mTable, cursor);
        } finally {
            cursor.close();
        }
    }

    public long count() {
        return DatabaseUtils.longForQuery(FlowManager.getDatabase(), getQuery(), null);
    }

    @Override
    public Class<ModelClass> getTable() {
        return mTable;
    }

    @Override
    public AsyncQuery<ModelClass> async() {
        return new AsyncQuery<>(this);
    }
}
