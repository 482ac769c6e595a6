// Stand-in for DBFlow's FlowManager: written for this app. Opens the app's SQLite database (named in
// data.Database), finds each model's generated `$Adapter` by name and creates its table on first use.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.zenradex.mobile.android.data.Database;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlowManager {

    private static final TypeConverter<Integer, Boolean> BOOLEAN_CONVERTER = new TypeConverter<Integer, Boolean>() {
        @Override
        public Integer getDBValue(Boolean model) {
            return model == null ? null : (model ? 1 : 0);
        }

        @Override
        public Boolean getModelValue(Integer data) {
            return data == null ? null : data != 0;
        }
    };

    // Not final: DatabaseModule resets it through reflection.
    private static DatabaseHolder mDatabaseHolder;

    public static synchronized void init(Context context) {
        if (mDatabaseHolder != null && mDatabaseHolder.mContext != context) {
            mDatabaseHolder.close();
            mDatabaseHolder = null;
        }
        if (mDatabaseHolder == null) {
            mDatabaseHolder = new DatabaseHolder(context);
        }
    }

    public static synchronized void destroy() {
        if (mDatabaseHolder != null) {
            mDatabaseHolder.close();
            mDatabaseHolder = null;
        }
    }

    public static SQLiteDatabase getDatabase() {
        return getHolder().getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static <ModelClass extends BaseModel> ModelAdapter<ModelClass> getModelAdapter(Class<ModelClass> table) {
        DatabaseHolder holder = getHolder();
        ModelAdapter<ModelClass> adapter = (ModelAdapter<ModelClass>) holder.mAdapters.get(table);
        if (adapter == null) {
            try {
                adapter = (ModelAdapter<ModelClass>) Class.forName(table.getName() + "$Adapter").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No adapter for " + table, e);
            }
            // Each model's table is created here, the first time its adapter is asked for;
            // DBFlow's own helper creates every table in onCreate.
            holder.getWritableDatabase().execSQL(adapter.getCreationQuery());
            holder.mAdapters.put(table, adapter);
        }
        return adapter;
    }

    public static String getTableName(Class<? extends BaseModel> table) {
        return getModelAdapter(table).getTableName();
    }

    @SuppressWarnings("rawtypes")
    public static TypeConverter getTypeConverterForClass(Class<?> type) {
        if (type != Boolean.class) {
            throw new IllegalArgumentException("No type converter for " + type);
        }
        return BOOLEAN_CONVERTER;
    }

    private static synchronized DatabaseHolder getHolder() {
        if (mDatabaseHolder == null) {
            throw new IllegalStateException("FlowManager.init(context) was not called");
        }
        return mDatabaseHolder;
    }

    private static class DatabaseHolder extends SQLiteOpenHelper {
        final Context mContext;
        final Map<Class<?>, ModelAdapter<?>> mAdapters = new ConcurrentHashMap<>();

        DatabaseHolder(Context context) {
            super(context, Database.NAME + ".db", null, Database.VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are made from each adapter's creation query when the adapter is first used.
        }

        /**
         * No migrations run when the version changes, unlike DBFlow's own helper.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
