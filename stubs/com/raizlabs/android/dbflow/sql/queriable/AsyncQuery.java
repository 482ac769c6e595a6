// Stand-in for DBFlow's AsyncQuery: written for this app. Runs a query on the transaction thread and
// hands its cursor to the listener on the main thread.
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class AsyncQuery<ModelClass extends BaseModel> {
    private final ModelQueriable<ModelClass> mQueriable;

    public AsyncQuery(ModelQueriable<ModelClass> queriable) {
        mQueriable = queriable;
    }

    public void query(TransactionListener<Cursor> listener) {
        TransactionManager.getInstance().addTransaction(new BaseTransaction<Cursor>(listener) {
            @Override
            public Cursor onExecute() {
                Cursor cursor = mQueriable.query();
                cursor.getCount(); // fills the cursor's window off the main thread
                return cursor;
            }
        });
    }
}
