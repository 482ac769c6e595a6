// Stand-in for DBFlow's Select: written for this app. Starts a SELECT (of rows, or of their count).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Select {
    private String mColumns = "*";

    public Select count() {
        mColumns = "COUNT(*)";
        return this;
    }

    public <ModelClass extends BaseModel> Where<ModelClass> from(Class<ModelClass> table) {
        return new Where<>(table, "SELECT " + mColumns + " FROM `" + FlowManager.getTableName(table) + "`", true);
    }
}
