// Stand-in for DBFlow's Update: written for this app. Starts an UPDATE of one table's rows.
package com.raizlabs.android.dbflow.sql.language;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Arrays;
import java.util.List;

public class Update<ModelClass extends BaseModel> {
    private final Class<ModelClass> mTable;

    public Update(Class<ModelClass> table) {
        mTable = table;
    }

    public Where<ModelClass> set(Condition... values) {
        return set(Arrays.asList(values));
    }

    public Where<ModelClass> set(ConditionQueryBuilder<ModelClass> values) {
        return set(values.getConditions());
    }

    private Where<ModelClass> set(List<Condition> values) {
        return new Where<>(mTable, "UPDATE `" + FlowManager.getTableName(mTable) + "` SET "
                + TextUtils.join(", ", values), false);
    }
}
