/*
 * Holds one change record with the same shape as SyncableChange, but its table set is events,
 * remote keyed values, streams and stream members; names and integer kind codes convert to enums
 * the same way.
 */
package com.calroto.sdk.internal.syncrecon;

import java.util.HashMap;
import java.util.Map;

public class SyncedChange {

    Long changeId;
    Table table;
    Long recordId;
    ChangeType changeType;

    public Long getChangeId() { return changeId; }
    public void setChangeId(Long changeId) { this.changeId = changeId; }

    public Table getTable() { return table; }
    public void setTable(Table table) { this.table = table; }
    /**
     * Unmatched names leave the table null.
     */
    public void setTableByName(String tableName) { this.setTable(Table.fromTableName(tableName)); }

    public Long getRecordId() { return recordId; }
    public void setRecordId(Long recordId) { this.recordId = recordId; }

    public ChangeType getChangeType() { return changeType; }
    public void setChangeType(ChangeType changeType) { this.changeType = changeType; }

    @Override
    public String toString() { return "SyncedChange: (" + getChangeId() + "): " + getChangeType() + " " + getTable().tableName + "." + getRecordId(); }

    public enum ChangeType {
        INSERT(0), UPDATE(1), DELETE(2);

        private final int value;
        private ChangeType(int value) { this.value = value; }
        public int getValue() { return value; }

        /**
         * Codes 0, 1 and 2 map to insert, update and delete, and any other code returns null.
         */
        public static ChangeType fromValue(int value) {
            for (ChangeType t : values()) if (t.getValue() == value) return t;
            return null;
        }
    }

    public enum Table {
        EVENTS("events"),
        REMOTE_KEYED_VALUES("remote_keyed_values"),
        STREAMS("streams"),
        STREAM_MEMBERS("stream_members");

        final String tableName;

        private Table(String tableName) { this.tableName = tableName; }

        /**
         * Filled with the four table names on the first lookup, while it is still empty.
         */
        static final Map<String, Table> nameIndex = new HashMap<String, Table>();
        public static Table fromTableName(String tableName) {
            if (nameIndex.isEmpty()) {
                for (Table t : values()) {
                    nameIndex.put(t.tableName, t);
                }
            }

            // Returns null for a name outside these four tables.
            return nameIndex.get(tableName);
        }
    }
}
