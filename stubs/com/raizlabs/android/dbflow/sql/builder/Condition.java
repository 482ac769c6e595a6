// Stand-in for DBFlow's Condition: written for this app. One `column operator value` term of a WHERE or
// SET clause, rendered as SQL with its value quoted.
package com.raizlabs.android.dbflow.sql.builder;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.sql.language.ColumnAlias;

import java.util.ArrayList;
import java.util.List;

public class Condition {

    private final String mColumn;
    private String mOperation;
    private String mValue;

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    Condition(String column) {
        mColumn = column;
    }

    public Condition eq(Object value) {
        return operation("=", value);
    }

    public Condition is(Object value) {
        return operation("=", value);
    }

    public Condition isNot(Object value) {
        return operation("!=", value);
    }

    public Condition greaterThan(Object value) {
        return operation(">", value);
    }

    public Condition greaterThanOrEq(Object value) {
        return operation(">=", value);
    }

    public Condition lessThanOrEq(Object value) {
        return operation("<=", value);
    }

    public Condition isNull() {
        mOperation = "IS NULL";
        mValue = null;
        return this;
    }

    private Condition operation(String operation, Object value) {
        mOperation = operation;
        mValue = toSql(value);
        return this;
    }

    private static String toSql(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Number || value instanceof ColumnAlias) {
            return value.toString();
        }
        // Any other value is quoted as its toString(); DBFlow first runs such a value through its
        // registered type converter.
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    public String getQuery() {
        return "`" + mColumn + "` " + mOperation + (mValue == null ? "" : " " + mValue);
    }

    @Override
    public String toString() {
        return getQuery();
    }

    /** Conditions joined in order by AND / OR, in parentheses. */
    public static class CombinedCondition extends Condition {
        private final List<String> mParts = new ArrayList<>();

        public static CombinedCondition begin(Condition condition) {
            CombinedCondition combined = new CombinedCondition();
            combined.mParts.add(condition.getQuery());
            return combined;
        }

        private CombinedCondition() {
            super(null);
        }

        public CombinedCondition and(Condition condition) {
            mParts.add("AND " + condition.getQuery());
            return this;
        }

        public CombinedCondition or(Condition condition) {
            mParts.add("OR " + condition.getQuery());
            return this;
        }

        @Override
        public String getQuery() {
            StringBuilder query = new StringBuilder("(");
            for (String part : mParts) {
                query.append(query.length() > 1 ? " " : "").append(part);
            }
            return query.append(")").toString();
        }
    }
}
