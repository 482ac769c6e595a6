/*
 * Maps Potential objects to and from the SQLite table Potentials for DBFlow's ModelAdapter. The
 * insert SQL, the two ContentValues binders and the cursor loader all cover the same 21 data
 * columns, while the row itself is keyed by the auto-increment localId held in `_id`. Writes by
 * statement depend on positional placeholders matching bindToStatement's indices, whereas
 * loadFromCursor matches columns by name. recent is the one column that passes through a type
 * converter fetched from FlowManager on each call. Inserts replace on conflict and subject_id is
 * unique, so saving a second Potential with an existing subject_id replaces the earlier row.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Potential$Adapter extends ModelAdapter<Potential> {
  public Potential$Adapter() {
  }

  public Class<Potential> getModelClass() {
    return Potential.class;
  }

  public String getTableName() {
    return "Potentials";
  }

  protected final String getInsertStatementQuery() {
    // The column order here fixes the 1-based indices in bindToStatement, so adding or moving a
    // column means changing both together. `_id` is left out so SQLite assigns it. The upper-case
    // names still hit the lower-case columns because SQLite matches column names
    // case-insensitively. With OR REPLACE, a row whose subject_id already exists is deleted and
    // reinserted, and it receives a fresh `_id`.
    return "INSERT OR REPLACE INTO `Potentials` (`ID`, `SUBJECT_ID`, `FIRST_NAME`, `LAST_NAME`, `GENDER`, `AGE`, `WORK`, `EDUCATION`, `CONNECTION_NAME`, `CONNECTION_PHOTO_URL`, `COMMONALITY`, `PRIORITY`, `CHAT_VERSION`, `RECENT`, `RATING`, `LAST_ONLINE_AT`, `RATED_AT`, `LAST_VIEWED_AT`, `OPENED_PROFILE_AT`, `REDO_AT`, `CREATED_AT`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * Fills all 21 placeholders in the order of getInsertStatementQuery. Each reference field gets
   * an explicit bindNull branch, because SQLiteStatement.bindString rejects a null value.
   */
  public void bindToStatement(SQLiteStatement sqLiteStatement, Potential model) {
    if(model.getId() != null) {
      sqLiteStatement.bindString(1, model.getId());
    } else {
      sqLiteStatement.bindNull(1);
    }

    if(model.getSubjectId() != null) {
      sqLiteStatement.bindString(2, model.getSubjectId());
    } else {
      sqLiteStatement.bindNull(2);
    }

    if(model.getFirstName() != null) {
      sqLiteStatement.bindString(3, model.getFirstName());
    } else {
      sqLiteStatement.bindNull(3);
    }

    if(model.getLastName() != null) {
      sqLiteStatement.bindString(4, model.getLastName());
    } else {
      sqLiteStatement.bindNull(4);
    }

    if(model.getGender() != null) {
      sqLiteStatement.bindString(5, model.getGender());
    } else {
      sqLiteStatement.bindNull(5);
    }

    // Numeric fields have no null branch and are bound by value; for example, an age of 30 binds
    // the long 30 at index 6.
    sqLiteStatement.bindLong(6, model.getAge());
    if(model.getWork() != null) {
      sqLiteStatement.bindString(7, model.getWork());
    } else {
      sqLiteStatement.bindNull(7);
    }

    if(model.getEducation() != null) {
      sqLiteStatement.bindString(8, model.getEducation());
    } else {
      sqLiteStatement.bindNull(8);
    }

    if(model.getConnectionName() != null) {
      sqLiteStatement.bindString(9, model.getConnectionName());
    } else {
      sqLiteStatement.bindNull(9);
    }

    if(model.getConnectionPhotoUrl() != null) {
      sqLiteStatement.bindString(10, model.getConnectionPhotoUrl());
    } else {
      sqLiteStatement.bindNull(10);
    }

    if(model.getCommonality() != null) {
      sqLiteStatement.bindString(11, model.getCommonality());
    } else {
      sqLiteStatement.bindNull(11);
    }

    sqLiteStatement.bindLong(12, model.getPriority());
    sqLiteStatement.bindLong(13, model.getChatVersion());
    // The Boolean converter turns recent into an Integer, and a null result is stored as SQL NULL
    // rather than as a number.
    Integer dbValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getRecent());
    if(dbValue != null) {
      sqLiteStatement.bindLong(14, dbValue.intValue());
    } else {
      sqLiteStatement.bindNull(14);
    }

    // Indices 15 to 21 run rating through created_at in the order listed in the insert SQL.
    sqLiteStatement.bindLong(15, model.getRating());
    sqLiteStatement.bindLong(16, model.getLastOnlineAt());
    sqLiteStatement.bindLong(17, model.getRatedAt());
    sqLiteStatement.bindLong(18, model.getLastViewedAt());
    sqLiteStatement.bindLong(19, model.getOpenedProfileAt());
    sqLiteStatement.bindLong(20, model.getRedoAt());
    sqLiteStatement.bindLong(21, model.getCreatedAt());
  }

  /**
   * Carries the same values as bindToStatement under the lower-case column names. Unlike
   * bindToInsertValues, it also writes `_id` from localId, so the values hold the row's own key.
   */
  public void bindToContentValues(ContentValues contentValues, Potential model) {
    // localId is wrapped as a Long to pick the ContentValues.put overload for that type.
    contentValues.put("_id", Long.valueOf(model.localId));
    if(model.getId() != null) {
      contentValues.put("id", model.getId());
    } else {
      contentValues.putNull("id");
    }

    if(model.getSubjectId() != null) {
      contentValues.put("subject_id", model.getSubjectId());
    } else {
      contentValues.putNull("subject_id");
    }

    if(model.getFirstName() != null) {
      contentValues.put("first_name", model.getFirstName());
    } else {
      contentValues.putNull("first_name");
    }

    if(model.getLastName() != null) {
      contentValues.put("last_name", model.getLastName());
    } else {
      contentValues.putNull("last_name");
    }

    if(model.getGender() != null) {
      contentValues.put("gender", model.getGender());
    } else {
      contentValues.putNull("gender");
    }

    contentValues.put("age", Integer.valueOf(model.getAge()));
    if(model.getWork() != null) {
      contentValues.put("work", model.getWork());
    } else {
      contentValues.putNull("work");
    }

    if(model.getEducation() != null) {
      contentValues.put("education", model.getEducation());
    } else {
      contentValues.putNull("education");
    }

    if(model.getConnectionName() != null) {
      contentValues.put("connection_name", model.getConnectionName());
    } else {
      contentValues.putNull("connection_name");
    }

    if(model.getConnectionPhotoUrl() != null) {
      contentValues.put("connection_photo_url", model.getConnectionPhotoUrl());
    } else {
      contentValues.putNull("connection_photo_url");
    }

    if(model.getCommonality() != null) {
      contentValues.put("commonality", model.getCommonality());
    } else {
      contentValues.putNull("commonality");
    }

    contentValues.put("priority", Integer.valueOf(model.getPriority()));
    // chat_version and the time columns go in as Long, while age, priority and rating go in as
    // Integer, mirroring the getLong and getInt reads in loadFromCursor.
    contentValues.put("chat_version", Long.valueOf(model.getChatVersion()));
    // Reuses the converter path from bindToStatement so both write routes store recent the same
    // way.
    Integer dbValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getRecent());
    if(dbValue != null) {
      contentValues.put("recent", dbValue);
    } else {
      contentValues.putNull("recent");
    }

    contentValues.put("rating", Integer.valueOf(model.getRating()));
    contentValues.put("last_online_at", Long.valueOf(model.getLastOnlineAt()));
    contentValues.put("rated_at", Long.valueOf(model.getRatedAt()));
    contentValues.put("last_viewed_at", Long.valueOf(model.getLastViewedAt()));
    contentValues.put("opened_profile_at", Long.valueOf(model.getOpenedProfileAt()));
    contentValues.put("redo_at", Long.valueOf(model.getRedoAt()));
    contentValues.put("created_at", Long.valueOf(model.getCreatedAt()));
  }

  /**
   * Mirrors bindToContentValues but leaves out `_id`, so an insert built from these values lets
   * SQLite choose the auto-increment key.
   */
  public void bindToInsertValues(ContentValues contentValues, Potential model) {
    if(model.getId() != null) {
      contentValues.put("id", model.getId());
    } else {
      contentValues.putNull("id");
    }

    if(model.getSubjectId() != null) {
      contentValues.put("subject_id", model.getSubjectId());
    } else {
      contentValues.putNull("subject_id");
    }

    if(model.getFirstName() != null) {
      contentValues.put("first_name", model.getFirstName());
    } else {
      contentValues.putNull("first_name");
    }

    if(model.getLastName() != null) {
      contentValues.put("last_name", model.getLastName());
    } else {
      contentValues.putNull("last_name");
    }

    if(model.getGender() != null) {
      contentValues.put("gender", model.getGender());
    } else {
      contentValues.putNull("gender");
    }

    contentValues.put("age", Integer.valueOf(model.getAge()));
    if(model.getWork() != null) {
      contentValues.put("work", model.getWork());
    } else {
      contentValues.putNull("work");
    }

    if(model.getEducation() != null) {
      contentValues.put("education", model.getEducation());
    } else {
      contentValues.putNull("education");
    }

    if(model.getConnectionName() != null) {
      contentValues.put("connection_name", model.getConnectionName());
    } else {
      contentValues.putNull("connection_name");
    }

    if(model.getConnectionPhotoUrl() != null) {
      contentValues.put("connection_photo_url", model.getConnectionPhotoUrl());
    } else {
      contentValues.putNull("connection_photo_url");
    }

    if(model.getCommonality() != null) {
      contentValues.put("commonality", model.getCommonality());
    } else {
      contentValues.putNull("commonality");
    }

    contentValues.put("priority", Integer.valueOf(model.getPriority()));
    contentValues.put("chat_version", Long.valueOf(model.getChatVersion()));
    // recent goes through the same Boolean converter as the other two binders, keeping every write
    // path consistent.
    Integer dbValue = (Integer)FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getRecent());
    if(dbValue != null) {
      contentValues.put("recent", dbValue);
    } else {
      contentValues.putNull("recent");
    }

    contentValues.put("rating", Integer.valueOf(model.getRating()));
    contentValues.put("last_online_at", Long.valueOf(model.getLastOnlineAt()));
    contentValues.put("rated_at", Long.valueOf(model.getRatedAt()));
    contentValues.put("last_viewed_at", Long.valueOf(model.getLastViewedAt()));
    contentValues.put("opened_profile_at", Long.valueOf(model.getOpenedProfileAt()));
    contentValues.put("redo_at", Long.valueOf(model.getRedoAt()));
    contentValues.put("created_at", Long.valueOf(model.getCreatedAt()));
  }

  /**
   * Decides existence from localId alone, without querying the table, so any localId of 0 or below
   * counts as not stored.
   */
  public boolean exists(Potential model) {
    return model.localId > 0L;
  }

  /**
   * Finds each column by name and skips any column the cursor lacks (index -1), so a partial
   * projection leaves those fields on the model as they were. Text columns check isNull to set a
   * real null, while numeric columns are read straight into the setter.
   */
  public void loadFromCursor(Cursor cursor, Potential model) {
    // `_id` is read first so the model holds its row key even when other columns are missing from
    // the projection.
    int index_localId = cursor.getColumnIndex("_id");
    if(index_localId != -1) {
      model.localId = cursor.getLong(index_localId);
    }

    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1) {
      if(cursor.isNull(index_id)) {
        model.setId(null);
      } else {
        model.setId(cursor.getString(index_id));
      }
    }

    int index_subjectId = cursor.getColumnIndex("subject_id");
    if(index_subjectId != -1) {
      if(cursor.isNull(index_subjectId)) {
        model.setSubjectId(null);
      } else {
        model.setSubjectId(cursor.getString(index_subjectId));
      }
    }

    int index_firstName = cursor.getColumnIndex("first_name");
    if(index_firstName != -1) {
      if(cursor.isNull(index_firstName)) {
        model.setFirstName(null);
      } else {
        model.setFirstName(cursor.getString(index_firstName));
      }
    }

    int index_lastName = cursor.getColumnIndex("last_name");
    if(index_lastName != -1) {
      if(cursor.isNull(index_lastName)) {
        model.setLastName(null);
      } else {
        model.setLastName(cursor.getString(index_lastName));
      }
    }

    int index_gender = cursor.getColumnIndex("gender");
    if(index_gender != -1) {
      if(cursor.isNull(index_gender)) {
        model.setGender(null);
      } else {
        model.setGender(cursor.getString(index_gender));
      }
    }

    // age, priority and rating are read with getInt, while chat_version and the time columns use
    // getLong, matching how the binders store them.
    int index_age = cursor.getColumnIndex("age");
    if(index_age != -1) {
      model.setAge(cursor.getInt(index_age));
    }

    int index_work = cursor.getColumnIndex("work");
    if(index_work != -1) {
      if(cursor.isNull(index_work)) {
        model.setWork(null);
      } else {
        model.setWork(cursor.getString(index_work));
      }
    }

    int index_education = cursor.getColumnIndex("education");
    if(index_education != -1) {
      if(cursor.isNull(index_education)) {
        model.setEducation(null);
      } else {
        model.setEducation(cursor.getString(index_education));
      }
    }

    int index_connectionName = cursor.getColumnIndex("connection_name");
    if(index_connectionName != -1) {
      if(cursor.isNull(index_connectionName)) {
        model.setConnectionName(null);
      } else {
        model.setConnectionName(cursor.getString(index_connectionName));
      }
    }

    int index_connectionPhotoUrl = cursor.getColumnIndex("connection_photo_url");
    if(index_connectionPhotoUrl != -1) {
      if(cursor.isNull(index_connectionPhotoUrl)) {
        model.setConnectionPhotoUrl(null);
      } else {
        model.setConnectionPhotoUrl(cursor.getString(index_connectionPhotoUrl));
      }
    }

    int index_commonality = cursor.getColumnIndex("commonality");
    if(index_commonality != -1) {
      if(cursor.isNull(index_commonality)) {
        model.setCommonality(null);
      } else {
        model.setCommonality(cursor.getString(index_commonality));
      }
    }

    int index_priority = cursor.getColumnIndex("priority");
    if(index_priority != -1) {
      model.setPriority(cursor.getInt(index_priority));
    }

    int index_chatVersion = cursor.getColumnIndex("chat_version");
    if(index_chatVersion != -1) {
      model.setChatVersion(cursor.getLong(index_chatVersion));
    }

    int index_recent = cursor.getColumnIndex("recent");
    if(index_recent != -1) {
      // recent is read as an int and passed back through the same Boolean converter that wrote it.
      model.setRecent((Boolean)FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_recent)));
    }

    int index_rating = cursor.getColumnIndex("rating");
    if(index_rating != -1) {
      model.setRating(cursor.getInt(index_rating));
    }

    int index_lastOnlineAt = cursor.getColumnIndex("last_online_at");
    if(index_lastOnlineAt != -1) {
      model.setLastOnlineAt(cursor.getLong(index_lastOnlineAt));
    }

    int index_ratedAt = cursor.getColumnIndex("rated_at");
    if(index_ratedAt != -1) {
      model.setRatedAt(cursor.getLong(index_ratedAt));
    }

    int index_lastViewedAt = cursor.getColumnIndex("last_viewed_at");
    if(index_lastViewedAt != -1) {
      model.setLastViewedAt(cursor.getLong(index_lastViewedAt));
    }

    int index_openedProfileAt = cursor.getColumnIndex("opened_profile_at");
    if(index_openedProfileAt != -1) {
      model.setOpenedProfileAt(cursor.getLong(index_openedProfileAt));
    }

    int index_redoAt = cursor.getColumnIndex("redo_at");
    if(index_redoAt != -1) {
      model.setRedoAt(cursor.getLong(index_redoAt));
    }

    // created_at is the last column read, which completes the mirror of the insert column list.
    int index_createdAt = cursor.getColumnIndex("created_at");
    if(index_createdAt != -1) {
      model.setCreatedAt(cursor.getLong(index_createdAt));
    }

  }

  /**
   * Stores the key SQLite assigned to the row, so that getPrimaryModelWhere and exists see the
   * saved row afterwards.
   */
  public void updateAutoIncrement(Potential model, long id) {
    model.localId = id;
  }

  public long getAutoIncrementingId(Potential model) {
    return model.localId;
  }

  /**
   * Names the key column that getPrimaryModelWhere and createPrimaryModelWhere filter on.
   */
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

  /**
   * Identifies the row by `_id` only, never by id or subject_id; for example, a localId of 42
   * gives the condition `_id` = 42.
   */
  public ConditionQueryBuilder<Potential> getPrimaryModelWhere(Potential model) {
    return new ConditionQueryBuilder<>(Potential.class, Condition.column("_id").is(model.localId));
  }

  /**
   * Puts the literal "?" in place of a key so the condition can serve as a template whose value is
   * bound later.
   */
  public ConditionQueryBuilder<Potential> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<>(Potential.class, Condition.column("_id").is("?"));
  }

  public String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op on an existing table, so a changed column list does not
    // reach a table that already exists. `_id` is the autoincrement primary key. subject_id is
    // UNIQUE with ON CONFLICT REPLACE, and SQLite lets several rows share a NULL subject_id.
    return "CREATE TABLE IF NOT EXISTS `Potentials`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `subject_id` TEXT UNIQUE ON CONFLICT REPLACE, `first_name` TEXT, `last_name` TEXT, `gender` TEXT, `age` INTEGER, `work` TEXT, `education` TEXT, `connection_name` TEXT, `connection_photo_url` TEXT, `commonality` TEXT, `priority` INTEGER, `chat_version` INTEGER, `recent` INTEGER, `rating` INTEGER, `last_online_at` INTEGER, `rated_at` INTEGER, `last_viewed_at` INTEGER, `opened_profile_at` INTEGER, `redo_at` INTEGER, `created_at` INTEGER);";
  }

  public final Potential newInstance() {
    // Returns a blank Potential that loadFromCursor can fill field by field.
    return new Potential();
  }

  public final ConflictAction getInsertOnConflictAction() {
    // REPLACE matches the OR REPLACE in the insert SQL and the conflict clause on subject_id.
    return ConflictAction.REPLACE;
  }
}
