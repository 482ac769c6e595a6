/*
 * Maps MatchSubject objects to rows of the MatchSubjects SQLite table for the DBFlow library. It
 * builds the table, binds each field to an insert statement or to ContentValues, and fills a model
 * back from a cursor row. The auto-incrementing _id column identifies rows: updateAutoIncrement,
 * getAutoIncrementingId, exists and both primary where clauses read or write model._id. The
 * main_picture field is stored as the foreign key main_picture_id to the MainPicture table.
 * Binding saves the picture first, and loading runs a separate query for each row to fetch it
 * back.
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
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class MatchSubject$Adapter extends ModelAdapter<MatchSubject> {
  @Override
  public final Class<MatchSubject> getModelClass() {
    return MatchSubject.class;
  }

  @Override
  public final String getTableName() {
    return "MatchSubjects";
  }

  @Override
  protected final String getInsertStatementQuery() {
    // There are eight placeholders, filled 1 to 8 in the order bindToStatement uses, and _id is
    // left out so SQLite assigns it. With OR REPLACE and the unique fbid column, inserting a
    // subject whose fbid already exists replaces that row.
    return "INSERT OR REPLACE INTO `MatchSubjects` (`FBID`, `main_picture_id`, `FIRST_NAME`, `LAST_NAME`, `GENDER`, `CHAT_ENABLED`, `LAST_SEEN`, `RECENT`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public final void bindToStatement(@NonNull SQLiteStatement sqLiteStatement, @NonNull MatchSubject model) {
    if (model.fbid != null) {
      sqLiteStatement.bindString(1, model.fbid);
    } else {
      sqLiteStatement.bindNull(1);
    }
    if (model.main_picture != null) {
      // Binding has a side effect: the picture is saved before its _id is read, so main_picture_id
      // refers to the picture's stored row.
      model.main_picture.save();
      if(Long.valueOf(model.main_picture._id) != null) {
        sqLiteStatement.bindLong(2, Long.valueOf(model.main_picture._id));
      } else {
        sqLiteStatement.bindNull(2);
      }
    } else {
      sqLiteStatement.bindNull(2);
    }
    if (model.first_name != null) {
      sqLiteStatement.bindString(3, model.first_name);
    } else {
      sqLiteStatement.bindNull(3);
    }
    if (model.last_name != null) {
      sqLiteStatement.bindString(4, model.last_name);
    } else {
      sqLiteStatement.bindNull(4);
    }
    if (model.gender != null) {
      sqLiteStatement.bindString(5, model.gender);
    } else {
      sqLiteStatement.bindNull(5);
    }
    // chat_enabled is a primitive long, so it is always bound and never NULL.
    sqLiteStatement.bindLong(6, model.chat_enabled);
    if (model.last_seen != null) {
      sqLiteStatement.bindString(7, model.last_seen);
    } else {
      sqLiteStatement.bindNull(7);
    }
    // The Boolean converter registered with FlowManager turns recent into an Integer for column 8,
    // and a null result binds SQL NULL.
    Object recentRefValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.recent);
    if (recentRefValue != null) {
      sqLiteStatement.bindLong(8, (Integer) recentRefValue);
    } else {
      sqLiteStatement.bindNull(8);
    }
  }

  @Override
  public final void bindToContentValues(@NonNull ContentValues contentValues,
      @NonNull MatchSubject model) {
    // Unlike bindToInsertValues, this variant also writes _id, which is 0 for a model that was
    // never saved or loaded.
    contentValues.put("_id", Long.valueOf(model._id));
    if (model.fbid != null) {
      contentValues.put("fbid", model.fbid);
    } else {
      contentValues.putNull("fbid");
    }
    if (model.main_picture != null) {
      model.main_picture.save();
      if(Long.valueOf(model.main_picture._id) != null) {
        contentValues.put("main_picture_id", Long.valueOf(model.main_picture._id));
      } else {
        contentValues.putNull("main_picture_id");
      }
    } else {
      contentValues.putNull("main_picture_id");
    }
    if (model.first_name != null) {
      contentValues.put("first_name", model.first_name);
    } else {
      contentValues.putNull("first_name");
    }
    if (model.last_name != null) {
      contentValues.put("last_name", model.last_name);
    } else {
      contentValues.putNull("last_name");
    }
    if (model.gender != null) {
      contentValues.put("gender", model.gender);
    } else {
      contentValues.putNull("gender");
    }
    contentValues.put("chat_enabled", Long.valueOf(model.chat_enabled));
    if (model.last_seen != null) {
      contentValues.put("last_seen", model.last_seen);
    } else {
      contentValues.putNull("last_seen");
    }
    Object recentRefValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.recent);
    if (recentRefValue != null) {
      contentValues.put("recent", (Integer) recentRefValue);
    } else {
      contentValues.putNull("recent");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MatchSubject model) {
    // Same mapping as bindToContentValues but without _id, so the database assigns the key on
    // insert.
    if (model.fbid != null) {
      values.put("fbid", model.fbid);
    } else {
      values.putNull("fbid");
    }
    if (model.main_picture != null) {
      model.main_picture.save();
      if(Long.valueOf(model.main_picture._id) != null) {
        values.put("main_picture_id", Long.valueOf(model.main_picture._id));
      } else {
        values.putNull("main_picture_id");
      }
    } else {
      values.putNull("main_picture_id");
    }
    if (model.first_name != null) {
      values.put("first_name", model.first_name);
    } else {
      values.putNull("first_name");
    }
    if (model.last_name != null) {
      values.put("last_name", model.last_name);
    } else {
      values.putNull("last_name");
    }
    if (model.gender != null) {
      values.put("gender", model.gender);
    } else {
      values.putNull("gender");
    }
    values.put("chat_enabled", Long.valueOf(model.chat_enabled));
    if (model.last_seen != null) {
      values.put("last_seen", model.last_seen);
    } else {
      values.putNull("last_seen");
    }
    Object recentRefValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.recent);
    if (recentRefValue != null) {
      values.put("recent", (Integer) recentRefValue);
    } else {
      values.putNull("recent");
    }
  }

  @Override
  public final boolean exists(@NonNull MatchSubject model) {
    // Existence is judged only from the in-memory id, with no query. A model counts once it holds
    // a positive _id, set by updateAutoIncrement or loadFromCursor.
    return model._id > 0;
  }

  @Override
  public final void loadFromCursor(@NonNull Cursor cursor, @NonNull MatchSubject model) {
    // Each column is read only when the cursor has it. A column missing from the projection (index
    // -1) leaves its field as it was, so partial queries don't clear data.
    int indexId = cursor.getColumnIndex("_id");
    if (indexId != -1) {
      model._id = cursor.getLong(indexId);
    }
    int indexFbid = cursor.getColumnIndex("fbid");
    if (indexFbid != -1) {
      if (cursor.isNull(indexFbid)) {
        model.fbid = null;
      } else {
        model.fbid = cursor.getString(indexFbid);
      }
    }
    int indexmainpicture = cursor.getColumnIndex("main_picture_id");
    // A NULL or absent main_picture_id leaves main_picture unchanged. Otherwise one extra Select
    // runs for each loaded row, and querySingle's result replaces the field; that result is null
    // if no picture row matches.
    if (indexmainpicture != -1 && !cursor.isNull(indexmainpicture)) {
      model.main_picture = new Select().from(MainPicture.class).where()
              .and(Condition.column("_id").is(cursor.getLong(indexmainpicture)))
              .querySingle();
    }
    int indexFirstName = cursor.getColumnIndex("first_name");
    if (indexFirstName != -1) {
      if (cursor.isNull(indexFirstName)) {
        model.first_name = null;
      } else {
        model.first_name = cursor.getString(indexFirstName);
      }
    }
    int indexLastName = cursor.getColumnIndex("last_name");
    if (indexLastName != -1) {
      if (cursor.isNull(indexLastName)) {
        model.last_name = null;
      } else {
        model.last_name = cursor.getString(indexLastName);
      }
    }
    int indexGender = cursor.getColumnIndex("gender");
    if (indexGender != -1) {
      if (cursor.isNull(indexGender)) {
        model.gender = null;
      } else {
        model.gender = cursor.getString(indexGender);
      }
    }
    int indexChatEnabled = cursor.getColumnIndex("chat_enabled");
    if (indexChatEnabled != -1) {
      model.chat_enabled = cursor.getLong(indexChatEnabled);
    }
    int indexLastSeen = cursor.getColumnIndex("last_seen");
    if (indexLastSeen != -1) {
      if (cursor.isNull(indexLastSeen)) {
        model.last_seen = null;
      } else {
        model.last_seen = cursor.getString(indexLastSeen);
      }
    }
    int indexRecent = cursor.getColumnIndex("recent");
    if(indexRecent != -1) {
      // Reads the stored integer and turns it back into a boolean through the same Boolean
      // converter used when binding.
      model.recent = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexRecent));
    }
  }

  @Override
  public final void updateAutoIncrement(@NonNull MatchSubject model, long id) {
    // Stores the generated row id on the model; exists and getPrimaryModelWhere depend on it.
    model._id = id;
  }

  @Override
  public final long getAutoIncrementingId(@NonNull MatchSubject model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  @NonNull
  public final ConditionQueryBuilder<MatchSubject> getPrimaryModelWhere(@NonNull MatchSubject model) {
    // Matches the single row whose _id equals the model's, e.g. _id = 42 for a model with id 42.
    ConditionQueryBuilder<MatchSubject> queryBuilder = new ConditionQueryBuilder<MatchSubject>(MatchSubject.class, Condition.column("_id").is(model._id)
    );
    return queryBuilder;
  }

  @Override
  @NonNull
  public final ConditionQueryBuilder<MatchSubject> createPrimaryModelWhere() {
    // Same clause with a "?" placeholder instead of a value, so the id can be bound later.
    ConditionQueryBuilder<MatchSubject> queryBuilder = new ConditionQueryBuilder<MatchSubject>(MatchSubject.class, Condition.column("_id").is("?")
    );
    return queryBuilder;
  }

  @Override
  public final String getCreationQuery() {
    // Column names come from MatchSubject$Table, so they must match the keys used in
    // bindToContentValues and loadFromCursor. fbid is unique, and a duplicate replaces the older
    // row.
    String fbid_Instruction = "`" + MatchSubject$Table.FBID + "` TEXT UNIQUE ON CONFLICT REPLACE";
    String mainPictureInstruction = "`" + MatchSubject$Table.MAIN_PICTURE_MAIN_PICTURE_ID + "` INTEGER";
    String firstNameInstructions = "`" + MatchSubject$Table.FIRST_NAME + "` TEXT";
    String lastNameInstructions = "`" + MatchSubject$Table.LAST_NAME + "` TEXT";
    String genderInstruction = "`" + MatchSubject$Table.GENDER + "` TEXT";
    String chatEnabledInstructions = "`" + MatchSubject$Table.CHAT_ENABLED + "` INTEGER";
    String lastSeenInstructions = "`" + MatchSubject$Table.LAST_SEEN + "` TEXT";
    String recentInstructions = "`" + MatchSubject$Table.RECENT + "` INTEGER";

    // Yields CREATE TABLE IF NOT EXISTS `MatchSubjects`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT,
    // `fbid` TEXT UNIQUE ON CONFLICT REPLACE, ... `recent` INTEGER, FOREIGN KEY(`main_picture_id`)
    // ...). Where SQLite enforces foreign keys, deleting or re-keying a MainPicture row cascades
    // to the subjects that reference it.
    return "CREATE TABLE IF NOT EXISTS `MatchSubjects`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " + fbid_Instruction + ",  " + mainPictureInstruction + ", " + firstNameInstructions + ", " + lastNameInstructions + ", " + genderInstruction + ", " + chatEnabledInstructions + ", " + lastSeenInstructions + ", " + recentInstructions + ", FOREIGN KEY(`main_picture_id`) REFERENCES `" + FlowManager.getTableName(MainPicture.class) + "` (`_id`) ON UPDATE CASCADE ON DELETE CASCADE " + ");";
  }

  @Override
  public MatchSubject newInstance() {
    {
      MatchSubject model = new MatchSubject();
      return model;
    }
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // REPLACE matches the INSERT OR REPLACE used by getInsertStatementQuery.
    return ConflictAction.REPLACE;
  }
}
