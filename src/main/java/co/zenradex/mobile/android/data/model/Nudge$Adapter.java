/*
 * Maps Nudge objects to rows of the Nudges table for DBFlow. It provides the creation SQL, binds
 * fields to a statement or to ContentValues, and reads them back from a cursor. The two boolean
 * fields go through the Boolean type converter registered with FlowManager in both directions. The
 * AUTOINCREMENT _id identifies rows for exists and the primary where clauses. Nothing but _id can
 * conflict, so each insert adds a new row.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Nudge$Adapter extends ModelAdapter<Nudge> {
  @Override
  public final Class<Nudge> getModelClass() {
    return Nudge.class;
  }

  @Override
  public final String getTableName() {
    return "Nudges";
  }

  @Override
  protected final String getInsertStatementQuery() {
    // There are four placeholders, filled 1 to 4 by bindToStatement, and _id is omitted so SQLite
    // generates it.
    return "INSERT OR REPLACE INTO `Nudges` (`CAN_NUDGE`, `NUDGE_TIMESTAMP`, `MATCH_HAS_BEEN_NUDGED`, `NUDGE_TEXT`) VALUES (?, ?, ?, ?)";
  }

  @Override
  public final void bindToStatement(@NonNull SQLiteStatement sqLiteStatement,
      @NonNull Nudge model) {
    // The converter turns can_nudge into an Integer, and a null result is bound as SQL NULL.
    Object refValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.can_nudge);
    if (refValue != null) {
      sqLiteStatement.bindLong(1, (Integer) refValue);
    } else {
      sqLiteStatement.bindNull(1);
    }
    // nudge_timestamp is a primitive long and is bound directly, never as NULL.
    sqLiteStatement.bindLong(2, model.nudge_timestamp);
    Object refValue2 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.match_has_been_nudged);
    if (refValue2 != null) {
      sqLiteStatement.bindLong(3, (Integer) refValue2);
    } else {
      sqLiteStatement.bindNull(3);
    }
    if (model.nudge_text != null) {
      sqLiteStatement.bindString(4, model.nudge_text);
    } else {
      sqLiteStatement.bindNull(4);
    }
  }

  @Override
  public final void bindToContentValues(@NonNull ContentValues contentValues,
      @NonNull Nudge model) {
    // Includes _id, which bindToInsertValues leaves out so the database can assign it on insert.
    contentValues.put("_id", Long.valueOf(model._id));
    Object refValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.can_nudge);
    if (refValue != null) {
      contentValues.put("can_nudge", (Integer) refValue);
    } else {
      contentValues.putNull("can_nudge");
    }
    contentValues.put("nudge_timestamp", Long.valueOf(model.nudge_timestamp));
    Object refValue2 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.match_has_been_nudged);
    if (refValue2 != null) {
      contentValues.put("match_has_been_nudged", (Integer) refValue2);
    } else {
      contentValues.putNull("match_has_been_nudged");
    }
    if (model.nudge_text != null) {
      contentValues.put("nudge_text", model.nudge_text);
    } else {
      contentValues.putNull("nudge_text");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Nudge model) {
    Object refValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.can_nudge);
    if (refValue != null) {
      values.put("can_nudge", (Integer) refValue);
    } else {
      values.putNull("can_nudge");
    }
    // Same values as bindToContentValues, without _id.
    values.put("nudge_timestamp", Long.valueOf(model.nudge_timestamp));
    Object refValue2 = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.match_has_been_nudged);
    if (refValue2 != null) {
      values.put("match_has_been_nudged", (Integer) refValue2);
    } else {
      values.putNull("match_has_been_nudged");
    }
    if (model.nudge_text != null) {
      values.put("nudge_text", model.nudge_text);
    } else {
      values.putNull("nudge_text");
    }
  }

  @Override
  public final boolean exists(@NonNull Nudge model) {
    // No query is made: a nudge counts as existing once it holds a positive _id.
    return model._id > 0;
  }

  @Override
  public final void loadFromCursor(@NonNull Cursor cursor, @NonNull Nudge model) {
    // Columns absent from the cursor (index -1) leave their fields unchanged.
    int indexId = cursor.getColumnIndex("_id");
    if (indexId != -1) {
      model._id = cursor.getLong(indexId);
    }
    int indexCanNudge = cursor.getColumnIndex("can_nudge");
    if (indexCanNudge != -1) {
      // The stored integer is turned back into a boolean by the same converter used for binding.
      model.can_nudge = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexCanNudge));
    }
    int indexNudgeTimestamp = cursor.getColumnIndex("nudge_timestamp");
    if (indexNudgeTimestamp != -1) {
      model.nudge_timestamp = cursor.getLong(indexNudgeTimestamp);
    }
    int indexMatchHasBeenNudged = cursor.getColumnIndex("match_has_been_nudged");
    if (indexMatchHasBeenNudged != -1) {
      model.match_has_been_nudged = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexMatchHasBeenNudged));
    }
    int indexNudgeText = cursor.getColumnIndex("nudge_text");
    if (indexNudgeText != -1) {
      // nudge_text is the only reference-typed field, so it alone checks isNull before reading.
      if (cursor.isNull(indexNudgeText)) {
        model.nudge_text = null;
      } else {
        model.nudge_text = cursor.getString(indexNudgeText);
      }
    }
  }

  @Override
  public final void updateAutoIncrement(@NonNull Nudge model, long id) {
    // Stores the id assigned on insert, which exists and getPrimaryModelWhere then read.
    model._id = id;
  }

  @Override
  public final long getAutoIncrementingId(@NonNull Nudge model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  @NonNull
  public final ConditionQueryBuilder<Nudge> getPrimaryModelWhere(@NonNull Nudge model) {
    // Builds WHERE _id equals the model's id, e.g. _id = 7.
    ConditionQueryBuilder<Nudge> queryBuilder = new ConditionQueryBuilder<Nudge>(Nudge.class, Condition.column("_id").is(model._id)
    );
    return queryBuilder;
  }

  @Override
  @NonNull
  public final ConditionQueryBuilder<Nudge> createPrimaryModelWhere() {
    // Uses "?" instead of a fixed value so the id can be bound later.
    ConditionQueryBuilder<Nudge> queryBuilder = new ConditionQueryBuilder<Nudge>(Nudge.class, Condition.column("_id").is("?")
    );
    return queryBuilder;
  }

  @Override
  public final String getCreationQuery() {
    String canNudgeInstruction = "`" + Nudge$Table.CAN_NUDGE + "` INTEGER";
    String nudgeTimestampInstruction = "`" + Nudge$Table.NUDGE_TIMESTAMP + "` INTEGER";
    String matchHasBeenNudgedInstruction = "`" + Nudge$Table.MATCH_HAS_BEEN_NUDGED + "` INTEGER";
    String nudgeTextInstruction = "`" + Nudge$Table.NUDGE_TEXT + "` TEXT";

    // Yields CREATE TABLE IF NOT EXISTS `Nudges`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,
    // `can_nudge` INTEGER, `nudge_timestamp` INTEGER, `match_has_been_nudged` INTEGER,
    // `nudge_text` TEXT), storing booleans as INTEGER.
    return "CREATE TABLE IF NOT EXISTS `Nudges`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " + canNudgeInstruction + ", " + nudgeTimestampInstruction + ", " + matchHasBeenNudgedInstruction + ", " + nudgeTextInstruction + ");";
  }

  @Override
  public Nudge newInstance() {
    {
      Nudge model = new Nudge();
      return model;
    }
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // Matches the INSERT OR REPLACE in getInsertStatementQuery.
    return ConflictAction.REPLACE;
  }
}
