// Stand-in for DBFlow's ColumnAlias: written for this app. A column named with its table, used as a value.
package com.raizlabs.android.dbflow.sql.language;

public class ColumnAlias {
    private final String mName;

    public static ColumnAlias columnWithTable(String tableName, String columnName) {
        return new ColumnAlias("`" + tableName + "`.`" + columnName + "`");
    }

    private ColumnAlias(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
