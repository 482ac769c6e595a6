/*
 * Maps FriendConnection objects to rows of the FriendConnections table and back for DBFlow.
 * bindToStatement fills the positional INSERT from getInsertStatementQuery, bindToInsertValues and
 * bindToContentValues fill ContentValues keyed by the FriendConnection$Table names, and
 * loadFromCursor reads a row back into a model. The package-private localId field is the row key
 * they share: the adapter sets it after an insert, then reads it for exists and for the
 * primary-key WHERE clause, and 0 means not yet stored.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FriendConnection$Adapter extends ModelAdapter<FriendConnection> {

  @Override
  public Class<FriendConnection> getModelClass() {
    return FriendConnection.class;
  }

  @Override
  public String getTableName() {
    return FriendConnection$Table.TABLE_NAME;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The column order here fixes the bind indexes 1 to 5 used in bindToStatement, and _id is left
    // out so SQLite assigns it. With OR REPLACE and the UNIQUE(subject_id, id) rule, saving a
    // second connection with the same pair deletes the old row and inserts the new one.
    return "INSERT OR REPLACE INTO `FriendConnections` (`ID`, `SUBJECT_ID`, `FIRST_NAME`, `LAST_NAME`, `PHOTO_URL`) VALUES (?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, FriendConnection model) {
    bindString(statement, 1, model.getId());
    bindString(statement, 2, model.getSubjectId());
    bindString(statement, 3, model.getFirstName());
    bindString(statement, 4, model.getLastName());
    bindString(statement, 5, model.getPhotoUrl());
  }

  /**
   * Binds SQL NULL for a null field, because SQLiteStatement.bindString rejects a null value.
   */
  private static void bindString(SQLiteStatement statement, int index, String value) {
    if (value != null) {
      statement.bindString(index, value);
    } else {
      statement.bindNull(index);
    }
  }

  @Override
  public void bindToContentValues(ContentValues values, FriendConnection model) {
    // Only this variant includes _id, so an update addresses the existing row, while
    // bindToInsertValues leaves it out for inserts.
    values.put(FriendConnection$Table._ID, model.localId);
    bindToInsertValues(values, model);
  }

  @Override
  public void bindToInsertValues(ContentValues values, FriendConnection model) {
    values.put(FriendConnection$Table.ID, model.getId());
    values.put(FriendConnection$Table.SUBJECT_ID, model.getSubjectId());
    values.put(FriendConnection$Table.FIRST_NAME, model.getFirstName());
    values.put(FriendConnection$Table.LAST_NAME, model.getLastName());
    values.put(FriendConnection$Table.PHOTO_URL, model.getPhotoUrl());
  }

  @Override
  public boolean exists(FriendConnection model) {
    // A fresh instance has localId 0, so it counts as stored only once updateAutoIncrement has set
    // a positive id.
    return model.localId > 0;
  }

  @Override
  public void loadFromCursor(Cursor cursor, FriendConnection model) {
    int index_localId = cursor.getColumnIndex(FriendConnection$Table._ID);
    // A cursor that does not select _id gives -1 here, and localId then keeps its current value
    // instead of the read throwing.
    if (index_localId != -1) {
      model.localId = cursor.getLong(index_localId);
    }
    model.setId(getString(cursor, FriendConnection$Table.ID));
    model.setSubjectId(getString(cursor, FriendConnection$Table.SUBJECT_ID));
    model.setFirstName(getString(cursor, FriendConnection$Table.FIRST_NAME));
    model.setLastName(getString(cursor, FriendConnection$Table.LAST_NAME));
    model.setPhotoUrl(getString(cursor, FriendConnection$Table.PHOTO_URL));
  }

  private static String getString(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    // A missing column and SQL NULL both give null, so a partial projection leaves those fields
    // null.
    return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
  }

  @Override
  public void updateAutoIncrement(FriendConnection model, long id) {
    model.localId = id;
  }

  @Override
  public long getAutoIncrementingId(FriendConnection model) {
    return model.localId;
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return FriendConnection$Table._ID;
  }

  @Override
  public ConditionQueryBuilder<FriendConnection> getPrimaryModelWhere(FriendConnection model) {
    return new ConditionQueryBuilder<>(FriendConnection.class, Condition.column(FriendConnection$Table._ID).is(model.localId));
  }

  @Override
  public ConditionQueryBuilder<FriendConnection> createPrimaryModelWhere() {
    // The "?" placeholder is bound to a concrete _id later, when the built WHERE clause is reused.
    return new ConditionQueryBuilder<>(FriendConnection.class, Condition.column(FriendConnection$Table._ID).is("?"));
  }

  @Override
  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `FriendConnections`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `subject_id` TEXT, `first_name` TEXT, `last_name` TEXT, `photo_url` TEXT, UNIQUE(`subject_id`, `id`) ON CONFLICT REPLACE);";
  }

  @Override
  public final FriendConnection newInstance() {
    return new FriendConnection();
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }
}
