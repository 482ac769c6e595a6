/*
 * Maps Match objects to and from rows of the Matches SQLite table for DBFlow. It supplies the
 * table schema, an INSERT OR REPLACE statement, and code that copies a model's fields into that
 * statement or into ContentValues, plus the reverse step that fills a model from a Cursor.
 * Booleans pass through DBFlow's Boolean type converter and are stored as integers, and timestamps
 * are stored as longs. The subject and nudge references are stored as the _id of a MatchSubject
 * row and a Nudge row. Each bind method saves those referenced models before reading their _id,
 * and loading runs one extra query for each non-null reference. The auto-increment _id links
 * exists, updateAutoIncrement and the primary-key conditions.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Has no fields; every method works only on the model or cursor passed in, so one instance can
 * serve every Match.
 */
public final class Match$Adapter extends ModelAdapter<Match> {
  /**
   * Returns the model class that this adapter is responsible for.
   */
  @Override
  public Class<Match> getModelClass() {
    return Match.class;
  }

  /**
   * Returns the table name for the {@link com.raizlabs.android.dbflow.annotation.Table} of this adapter.
   */
  @Override
  public String getTableName() {
    // Must stay equal to the name used in the insert, create and Match$Table strings, since each
    // of those spells it out separately.
    return "Matches";
  }

  /**
   * Returns the insert statement query used to bind a {@link Match}.
   */
  @Override
  protected final String getInsertStatementQuery() {
    // The column list leaves out _id so SQLite assigns it, and its 18 placeholders follow the
    // order in which bindToStatement binds indexes 1 to 18. Because match_id is UNIQUE ON CONFLICT
    // REPLACE, inserting a Match whose match_id is already stored removes that row and writes a
    // new one. For example, an existing row with _id 3 and match_id "a" is replaced by a fresh row
    // with a newly assigned _id.
    return "INSERT OR REPLACE INTO `Matches` (`MATCH_ID`, `subject_id`, `nudge_id`, `BLOCKED`, `MATCH_DATE`, `LAST_CHAT_TIMESTAMP`, `CREATED_TIMESTAMP`, `LAST_VIEWED_TIMESTAMP`, `CONVERSATION_ID`, `UNREAD`, `CURRENT`, `STATUS`, `HAS_CHATS`, `GAME_CLOCK_WARNING_SHOWN`, `SHOT_CLOCK_STARTED_TIMESTAMP`, `GAME_CLOCK_STARTED_TIMESTAMP`, `GAME_CLOCK_RUNNING`, `SHOT_CLOCK_RUNNING`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; }

  /**
   * This is used to bind a {@link Match} to an exact statement
   */
  @Override
  public void bindToStatement(SQLiteStatement statement, Match model) {
    // Index 1 is MATCH_ID. A null id binds NULL, and several NULL match_id rows can coexist
    // because SQLite does not treat NULLs as equal under UNIQUE.
    if (model.getId() != null) {
      statement.bindString(1, model.getId());
    } else {
      statement.bindNull(1);
    }
    if (model.getSubject() != null) {

      // Saves the referenced MatchSubject first so it is stored with an _id before that _id is
      // bound as subject_id. Calling this method also writes the subject row, and so do the two
      // ContentValues methods.
      model.getSubject().save();

    
      if (Long.valueOf(model.getSubject()._id) != null) {
        statement.bindLong(2, Long.valueOf(model.getSubject()._id));
      } else {
        statement.bindNull(2);
      }

    } else {
      statement.bindNull(2);
    }

    // Handled the same way as the subject; the Nudge is saved and then its _id goes into index 3
    // as nudge_id.
    if (model.getNudge() != null) {

      model.getNudge().save();

    
      if (Long.valueOf(model.getNudge()._id) != null) {
        statement.bindLong(3, Long.valueOf(model.getNudge()._id));
      } else {
        statement.bindNull(3);
      }

    } else {
      statement.bindNull(3);
    }

    // The Boolean converter's database value is cast to int, so it must be an Integer. A null
    // result binds NULL, so a null Boolean on the model stays NULL in the column.
    Object refBlocked = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getBlocked());
    if (refBlocked != null) {
      statement.bindLong(4, (int) refBlocked);
    } else {
      statement.bindNull(4);
    }
    // The four timestamps go straight into bindLong with no null branch, so these columns are
    // always written as numbers.
    statement.bindLong(5, model.getMatch_date());


    statement.bindLong(6, model.getLast_chat_timestamp());

    statement.bindLong(7, model.getCreated_timestamp());

    statement.bindLong(8, model.getLast_viewed_timestamp());

    // Index 9 is CONVERSATION_ID; a null conversation id binds NULL.
    if (model.getConv_id() != null) {
      statement.bindString(9, model.getConv_id());
    } else {
      statement.bindNull(9);
    }

    // Indexes 10 to 14 repeat the Boolean pattern for unread, current, status, has-chats and the
    // game-clock warning flag, in the order of the insert column list.
    Object refUnread = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getUnread());
    if (refUnread != null) {
      statement.bindLong(10, (int) refUnread);
    } else {
      statement.bindNull(10);
    }

    Object refCurrent = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getCurrent());
    if (refCurrent != null) {
      statement.bindLong(11, (int) refCurrent);
    } else {
      statement.bindNull(11);
    }

    Object refStatus = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getStatus());
    if (refStatus != null) {
      statement.bindLong(12, (int) refStatus);
    } else {
      statement.bindNull(12);
    }

    Object refHasChats = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getHasChats());
    if (refHasChats != null) {
      statement.bindLong(13, (int) refHasChats);
    } else {
      statement.bindNull(13);
    }

    Object refGameClockWarningShown = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getGameClockWarningShown());
    if (refGameClockWarningShown != null) {
      statement.bindLong(14, (int) refGameClockWarningShown);
    } else {
      statement.bindNull(14);
    }
    // The shot-clock timestamp binds at 15 and the game-clock timestamp at 16, matching the insert
    // list, where shot comes before game.
    statement.bindLong(15, model.getShotClockStartedTimestamp());


    statement.bindLong(16, model.getGameClockStartedTimestamp());

    // Here the order flips: game-clock running binds at 17 and shot-clock running at 18, again
    // matching the column order in the insert statement.
    Object refIsGameClockRunning = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getIsGameClockRunning());
    if (refIsGameClockRunning != null) {
      statement.bindLong(17, (int) refIsGameClockRunning);
    } else {
      statement.bindNull(17);
    }

    Object refIsShotClockRunning = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getIsShotClockRunning());
    if (refIsShotClockRunning != null) {
      statement.bindLong(18, (int) refIsShotClockRunning);
    } else {
      statement.bindNull(18);
    }

  }

  /**
   * This is used to bind a {@link Match}'s fields, including the primary key, to {@link ContentValues}
   */
  @Override
  public void bindToContentValues(ContentValues contentValues, Match model) {
    // Unlike bindToInsertValues, this method includes _id, so these values address the existing
    // row by its key.
    contentValues.put("_id", model._id);

    if (model.getId() != null) {
      contentValues.put("match_id", model.getId());
    } else {
      contentValues.putNull("match_id");
    }
    if (model.getSubject() != null) {

      // Saves the referenced subject as bindToStatement does, so building ContentValues also
      // writes to the MatchSubject table.
      model.getSubject().save();

    
      if (Long.valueOf(model.getSubject()._id) != null) {
        contentValues.put("subject_id", Long.valueOf(model.getSubject()._id));
      } else {
        contentValues.putNull("subject_id");
      }

    } else {
      contentValues.putNull("subject_id");
    }

    if (model.getNudge() != null) {

      model.getNudge().save();

    
      if (Long.valueOf(model.getNudge()._id) != null) {
        contentValues.put("nudge_id", Long.valueOf(model.getNudge()._id));
      } else {
        contentValues.putNull("nudge_id");
      }

    } else {
      contentValues.putNull("nudge_id");
    }

    // Keys here are the lowercase column names from the CREATE TABLE query, and the Boolean
    // columns use the same converter and int cast as the statement binding.
    Object refBlocked = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getBlocked());
    if (refBlocked != null) {
      contentValues.put("blocked", (int) refBlocked);
    } else {
      contentValues.putNull("blocked");
    }

    // Timestamps are put without a null check, so ContentValues always carries a number for them.
    contentValues.put("match_date", model.getMatch_date());

    contentValues.put("last_chat_timestamp", model.getLast_chat_timestamp());

    contentValues.put("created_timestamp", model.getCreated_timestamp());

    contentValues.put("last_viewed_timestamp", model.getLast_viewed_timestamp());

    if (model.getConv_id() != null) {
      contentValues.put("conversation_id", model.getConv_id());
    } else {
      contentValues.putNull("conversation_id");
    }

    Object refUnread = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getUnread());
    if (refUnread != null) {
      contentValues.put("unread", (int) refUnread);
    } else {
      contentValues.putNull("unread");
    }

    Object refCurrent = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getCurrent());
    if (refCurrent != null) {
      contentValues.put("current", (int) refCurrent);
    } else {
      contentValues.putNull("current");
    }

    Object refStatus = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getStatus());
    if (refStatus != null) {
      contentValues.put("status", (int) refStatus);
    } else {
      contentValues.putNull("status");
    }

    Object refHasChats = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getHasChats());
    if (refHasChats != null) {
      contentValues.put("has_chats", (int) refHasChats);
    } else {
      contentValues.putNull("has_chats");
    }

    Object refGameClockWarningShown = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getGameClockWarningShown());
    if (refGameClockWarningShown != null) {
      contentValues.put("game_clock_warning_shown", (int) refGameClockWarningShown);
    } else {
      contentValues.putNull("game_clock_warning_shown");
    }

    contentValues.put("shot_clock_started_timestamp", model.getShotClockStartedTimestamp());

    contentValues.put("game_clock_started_timestamp", model.getGameClockStartedTimestamp());

    Object refIsGameClockRunning = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getIsGameClockRunning());
    if (refIsGameClockRunning != null) {
      contentValues.put("game_clock_running", (int) refIsGameClockRunning);
    } else {
      contentValues.putNull("game_clock_running");
    }

    Object refIsShotClockRunning = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getIsShotClockRunning());
    if (refIsShotClockRunning != null) {
      contentValues.put("shot_clock_running", (int) refIsShotClockRunning);
    } else {
      contentValues.putNull("shot_clock_running");
    }

  }

  /**
   * This is used to bind a {@link Match}'s fields, except the primary key, to {@link ContentValues}
   */
  @Override
  public void bindToInsertValues(ContentValues values, Match model) {

    // Leaves out _id, so an insert built from these values lets SQLite assign a new key, which
    // updateAutoIncrement later copies back.
    if (model.getId() != null) {
      values.put("match_id", model.getId());
    } else {
      values.putNull("match_id");
    }
    if (model.getSubject() != null) {

      model.getSubject().save();

    
      if (Long.valueOf(model.getSubject()._id) != null) {
        values.put("subject_id", Long.valueOf(model.getSubject()._id));
      } else {
        values.putNull("subject_id");
      }

    } else {
      values.putNull("subject_id");
    }

    if (model.getNudge() != null) {

      // Saves the Nudge before reading its _id, the same side effect as in the other two bind
      // methods.
      model.getNudge().save();

    
      if (Long.valueOf(model.getNudge()._id) != null) {
        values.put("nudge_id", Long.valueOf(model.getNudge()._id));
      } else {
        values.putNull("nudge_id");
      }

    } else {
      values.putNull("nudge_id");
    }

    Object refBlocked = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getBlocked());
    if (refBlocked != null) {
      values.put("blocked", (int) refBlocked);
    } else {
      values.putNull("blocked");
    }

    values.put("match_date", model.getMatch_date());

    values.put("last_chat_timestamp", model.getLast_chat_timestamp());

    values.put("created_timestamp", model.getCreated_timestamp());

    values.put("last_viewed_timestamp", model.getLast_viewed_timestamp());

    if (model.getConv_id() != null) {
      values.put("conversation_id", model.getConv_id());
    } else {
      values.putNull("conversation_id");
    }

    Object refUnread = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getUnread());
    if (refUnread != null) {
      values.put("unread", (int) refUnread);
    } else {
      values.putNull("unread");
    }

    Object refCurrent = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getCurrent());
    if (refCurrent != null) {
      values.put("current", (int) refCurrent);
    } else {
      values.putNull("current");
    }

    Object refStatus = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getStatus());
    if (refStatus != null) {
      values.put("status", (int) refStatus);
    } else {
      values.putNull("status");
    }

    Object refHasChats = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getHasChats());
    if (refHasChats != null) {
      values.put("has_chats", (int) refHasChats);
    } else {
      values.putNull("has_chats");
    }

    Object refGameClockWarningShown = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getGameClockWarningShown());
    if (refGameClockWarningShown != null) {
      values.put("game_clock_warning_shown", (int) refGameClockWarningShown);
    } else {
      values.putNull("game_clock_warning_shown");
    }

    values.put("shot_clock_started_timestamp", model.getShotClockStartedTimestamp());

    values.put("game_clock_started_timestamp", model.getGameClockStartedTimestamp());

    Object refIsGameClockRunning = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getIsGameClockRunning());
    if (refIsGameClockRunning != null) {
      values.put("game_clock_running", (int) refIsGameClockRunning);
    } else {
      values.putNull("game_clock_running");
    }

    Object refIsShotClockRunning = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getIsShotClockRunning());
    if (refIsShotClockRunning != null) {
      values.put("shot_clock_running", (int) refIsShotClockRunning);
    } else {
      values.putNull("shot_clock_running");
    }

  }

  /**
   * This method will determine if the object exists in the DB already.
   *
   * @param model       The model
   */
  @Override
  public boolean exists(Match model) {
    // Only a positive _id counts as stored. A model whose _id is still 0 reports false and is
    // inserted; after an insert sets _id to, say, 5, it reports true.
    return model._id > 0;
  }

  /**
   * This is used to bind a loaded cursor into a {@link Match}
   */
  @Override
  public void loadFromCursor(Cursor cursor, Match model) {
    // getColumnIndex returns -1 when the cursor lacks a column, so a query that selects only some
    // columns leaves the other model fields unchanged.
    int indexId = cursor.getColumnIndex("_id");
    if (indexId != -1) {
      model._id = cursor.getLong(indexId);
    }

    int indexMatchId = cursor.getColumnIndex("match_id");
    if (indexMatchId != -1) {
      // match_id is checked with isNull so a NULL column sets the id to null explicitly rather
      // than reading it as a string.
      if (cursor.isNull(indexMatchId)) {
        model.setId(null);
      } else {
      model.setId(cursor.getString(indexMatchId));
      }
    }

    int indexSubject = cursor.getColumnIndex("subject_id");
    if (indexSubject != -1) {
      // When subject_id is NULL, setSubject is not called, so a reused model keeps whatever
      // subject it already had. Otherwise one extra query loads the MatchSubject whose _id
      // matches, and querySingle gives the model that single row.
      if (!cursor.isNull(indexSubject)) {
        model.setSubject(new Select().from(MatchSubject.class).where().and(Condition.column("_id").is(cursor.getLong(indexSubject))).querySingle());
      }
    }

    int indexNudge = cursor.getColumnIndex("nudge_id");
    if (indexNudge != -1) {
      if (!cursor.isNull(indexNudge)) {
        // Same as the subject: one query per row for the Nudge with the stored _id, skipped
        // entirely when nudge_id is NULL.
        model.setNudge(new Select().from(Nudge.class).where().and(Condition.column("_id").is(cursor.getLong(indexNudge))).querySingle());
      }
    }

    int indexBlocked = cursor.getColumnIndex("blocked");
    if (indexBlocked != -1) {

      // Reads the column as an int and turns it back into a Boolean with the same converter used
      // when binding. Unlike the text columns, no isNull test precedes it.
      model.setBlocked((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexBlocked)));

    }

    int indexMatchDate = cursor.getColumnIndex("match_date");
    if (indexMatchDate != -1) {
      model.setMatch_date(cursor.getLong(indexMatchDate));

    }

    int indexLastChatTimestamp = cursor.getColumnIndex("last_chat_timestamp");
    if (indexLastChatTimestamp != -1) {
      model.setLast_chat_timestamp(cursor.getLong(indexLastChatTimestamp));

    }

    int indexCreatedTimestamp = cursor.getColumnIndex("created_timestamp");
    if (indexCreatedTimestamp != -1) {
      model.setCreated_timestamp(cursor.getLong(indexCreatedTimestamp));

    }

    int indexLastViewedTimestamp = cursor.getColumnIndex("last_viewed_timestamp");
    if (indexLastViewedTimestamp != -1) {
      model.setLast_viewed_timestamp(cursor.getLong(indexLastViewedTimestamp));

    }

    // conversation_id follows the match_id pattern: NULL becomes a null id, and anything else is
    // read as a string.
    int indexConvId = cursor.getColumnIndex("conversation_id");
    if (indexConvId != -1) {
      if (cursor.isNull(indexConvId)) {
        model.setConv_id(null);
      } else {
      model.setConv_id(cursor.getString(indexConvId));
      }
    }

    int indexUnread = cursor.getColumnIndex("unread");
    if (indexUnread != -1) {

      model.setUnread((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexUnread)));

    }

    int indexCurrent = cursor.getColumnIndex("current");
    if (indexCurrent != -1) {

      model.setCurrent((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexCurrent)));

    }

    int indexStatus = cursor.getColumnIndex("status");
    if (indexStatus != -1) {

      model.setStatus((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexStatus)));

    }

    int indexHasChats = cursor.getColumnIndex("has_chats");
    if (indexHasChats != -1) {

      model.setHasChats((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexHasChats)));

    }

    int indexGameClockWarningShown = cursor.getColumnIndex("game_clock_warning_shown");
    if (indexGameClockWarningShown != -1) {

      model.setGameClockWarningShown((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexGameClockWarningShown)));

    }

    // Both clock timestamps are read as longs with no isNull test, like the other timestamp
    // columns.
    int indexShotClockStartedTimestamp = cursor.getColumnIndex("shot_clock_started_timestamp");
    if (indexShotClockStartedTimestamp != -1) {
      model.setShotClockStartedTimestamp(cursor.getLong(indexShotClockStartedTimestamp));

    }

    int indexGameClockStartedTimestamp = cursor.getColumnIndex("game_clock_started_timestamp");
    if (indexGameClockStartedTimestamp != -1) {
      model.setGameClockStartedTimestamp(cursor.getLong(indexGameClockStartedTimestamp));

    }

    int indexIsGameClockRunning = cursor.getColumnIndex("game_clock_running");
    if (indexIsGameClockRunning != -1) {

      model.setIsGameClockRunning((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexIsGameClockRunning)));

    }

    int indexIsShotClockRunning = cursor.getColumnIndex("shot_clock_running");
    if (indexIsShotClockRunning != -1) {

      model.setIsShotClockRunning((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(indexIsShotClockRunning)));

    }

  }

  /**
   * This is used to initialize an instance of {@link Match} to save the id once inserted.
   */
  @Override
  public void updateAutoIncrement(Match model, long id) {
    // Called with the key SQLite assigned on insert; storing it makes exists return true and
    // points the primary-key conditions at the new row.
    model._id = id;
  }

  /**
   * This is used to return the primary key associated with this object.
   */
  @Override
  public long getAutoIncrementingId(Match model) {
    return model._id;
  }

  /**
   * This is used to return the {@link String} column name of the autoincrementing primary key.
   */
  @Override
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

  /**
   * This is a convenience method to retrieve a {@link ConditionQueryBuilder} of the primary keys for this Model. Useful for {@link com.raizlabs.android.dbflow.sql.language.Delete} operations.
   */
  @Override
  public ConditionQueryBuilder<Match> getPrimaryModelWhere(Match model) {
    // Builds the condition _id = model._id. For a model with _id 5 it selects only that row, and
    // it is the key used to update or delete one Match.
    return new ConditionQueryBuilder<Match>(Match.class,
    Condition.column("_id").is(model._id));
  }

  /**
   * This is a convenience method to retrieve a {@link ConditionQueryBuilder} of the primary keys for this Model. Useful for {@link com.raizlabs.android.dbflow.sql.language.Delete} operations.
   */
  @Override
  public ConditionQueryBuilder<Match> createPrimaryModelWhere() {
    // Same column as getPrimaryModelWhere but with the text ? in place of a concrete _id, so it is
    // not tied to any one model.
    return new ConditionQueryBuilder<Match>(Match.class,
    Condition.column("_id").is("?"));
}
  /**
   * This is used to return a String representation of a CREATE TABLE query.
   */
  @Override
  public String getCreationQuery() {
    // Each %1s takes the next format argument in order, so the first receives MatchSubject's table
    // name and the second Nudge's. The width of 1 does not shorten longer names. The schema
    // declares cascades from those two tables to Matches, and match_id is UNIQUE with replace on
    // conflict.
    return String.format("CREATE TABLE IF NOT EXISTS `Matches`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `match_id` TEXT UNIQUE ON CONFLICT REPLACE,  `subject_id` INTEGER,  `nudge_id` INTEGER, `blocked` INTEGER, `match_date` INTEGER, `last_chat_timestamp` INTEGER, `created_timestamp` INTEGER, `last_viewed_timestamp` INTEGER, `conversation_id` TEXT, `unread` INTEGER, `current` INTEGER, `status` INTEGER, `has_chats` INTEGER, `game_clock_warning_shown` INTEGER, `shot_clock_started_timestamp` INTEGER, `game_clock_started_timestamp` INTEGER, `game_clock_running` INTEGER, `shot_clock_running` INTEGER, FOREIGN KEY(`subject_id`) REFERENCES `%1s` (`_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`nudge_id`) REFERENCES `%1s` (`_id`) ON UPDATE CASCADE ON DELETE CASCADE );",
        FlowManager.getTableName(MatchSubject.class), FlowManager.getTableName(Nudge.class));
  }

  /**
   * This is used to return a new instance of this class. This should return a new empty, nonnull instance of {@link Match}
   */
  @Override
  public final Match newInstance() {
    // Gives loadFromCursor an empty Match to fill; fields whose columns are absent from the cursor
    // keep the defaults set by Match's constructor.
    return new Match();
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // REPLACE agrees with the INSERT OR REPLACE text and with the match_id constraint, so a
    // duplicate match_id replaces the old row instead of failing.
    return ConflictAction.REPLACE;
}
}
