// Stand-in for DBFlow's DBTransactionInfo: written for this app. Names a transaction (for the log).
package com.raizlabs.android.dbflow.runtime;

public class DBTransactionInfo {
    private final String mName;

    public static DBTransactionInfo createSave() {
        return new DBTransactionInfo("save");
    }

    public static DBTransactionInfo createFetch() {
        return new DBTransactionInfo("fetch");
    }

    private DBTransactionInfo(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
