// Stand-in for DBFlow's ConditionQueryBuilder: written for this app. A list of conditions on one table.
package com.raizlabs.android.dbflow.sql.builder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionQueryBuilder<ModelClass> {
    private final List<Condition> mConditions = new ArrayList<>();

    public ConditionQueryBuilder(Class<ModelClass> table, Condition... conditions) {
        mConditions.addAll(Arrays.asList(conditions));
    }

    public ConditionQueryBuilder<ModelClass> and(Condition condition) {
        mConditions.add(condition);
        return this;
    }

    public List<Condition> getConditions() {
        return mConditions;
    }

    /** The conditions joined by AND. */
    public String getQuery() {
        return TextUtils.join(" AND ", mConditions);
    }
}
