// Stand-in for DBFlow's Delete: written for this app. Empties a table.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Delete {
    public static void table(Class<? extends BaseModel> table) {
        FlowManager.getDatabase().delete(FlowManager.getTableName(table), null, null);
    }
}
