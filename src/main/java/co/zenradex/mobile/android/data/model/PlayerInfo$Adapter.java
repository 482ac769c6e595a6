/*
 * Maps PlayerInfo objects to rows of the PlayerInfo table and back for DBFlow, reading and writing
 * the model's public fields directly. bindToInsertValues is the one place that turns fields into
 * column values, with booleans stored as 1 or 0. bindToStatement reuses it and copies those values
 * into the positional INSERT, so the two paths stay in step. loadFromCursor reverses the mapping,
 * and the package-private _id is the row key shared by updateAutoIncrement, exists and the
 * primary-key WHERE clause.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class PlayerInfo$Adapter extends ModelAdapter<PlayerInfo> {

  @Override
  public Class<PlayerInfo> getModelClass() {
    return PlayerInfo.class;
  }

  @Override
  public String getTableName() {
    return PlayerInfo$Table.TABLE_NAME;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The 10 TEXT columns come first and the 12 INTEGER columns after them, in the same order as
    // the columns and numbers arrays in bindToStatement. Adding a column means changing this
    // string, both arrays and the creation query together.
    return "INSERT OR REPLACE INTO `PlayerInfo` (`NAME`, `FBID`, `FIRST_NAME`, `LAST_NAME`, `GENDER`, `EMAIL`, `IMAGE`, `MODE`, `POTENTIAL_STATUS`, `FEEDBACK_CODE`, `ACTIVE`, `IS_WAITLISTED`, `FIRST_PLAY`, `FIRST_PASS`, `FIRST_RATE`, `SHOT_CLOCK_BIDIRECTIONAL`, `POTENTIAL_COUNT`, `MATCH_COUNT`, `MATCH_FETCH_DATE`, `TIMEOUT`, `SHOT_CLOCK_DURATION`, `GAME_CLOCK_DURATION`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, PlayerInfo model) {
    // Values are built once through bindToInsertValues instead of reading the fields again, so any
    // change to the field mapping reaches both insert paths.
    ContentValues values = new ContentValues();
    bindToInsertValues(values, model);
    // Text columns bind to indexes 1 to 10, and a null field binds SQL NULL.
    String[] columns = {PlayerInfo$Table.NAME, PlayerInfo$Table.FBID, PlayerInfo$Table.FIRST_NAME,
        PlayerInfo$Table.LAST_NAME, PlayerInfo$Table.GENDER, PlayerInfo$Table.EMAIL, PlayerInfo$Table.IMAGE,
        PlayerInfo$Table.MODE, PlayerInfo$Table.POTENTIAL_STATUS, PlayerInfo$Table.FEEDBACK_CODE};
    for (int i = 0; i < columns.length; i++) {
      String value = values.getAsString(columns[i]);
      if (value != null) {
        statement.bindString(i + 1, value);
      } else {
        statement.bindNull(i + 1);
      }
    }
    String[] numbers = {PlayerInfo$Table.ACTIVE, PlayerInfo$Table.IS_WAITLISTED, PlayerInfo$Table.FIRST_PLAY,
        PlayerInfo$Table.FIRST_PASS, PlayerInfo$Table.FIRST_RATE, PlayerInfo$Table.SHOT_CLOCK_BIDIRECTIONAL,
        PlayerInfo$Table.POTENTIAL_COUNT, PlayerInfo$Table.MATCH_COUNT, PlayerInfo$Table.MATCH_FETCH_DATE,
        PlayerInfo$Table.TIMEOUT, PlayerInfo$Table.SHOT_CLOCK_DURATION, PlayerInfo$Table.GAME_CLOCK_DURATION};
    // Numeric indexes continue after the text ones: i = 0 binds index 11 (active) and i = 11 binds
    // index 22 (game_clock_duration). getAsLong widens the Integer 1 or 0 written for a boolean
    // into a long.
    for (int i = 0; i < numbers.length; i++) {
      statement.bindLong(columns.length + i + 1, values.getAsLong(numbers[i]));
    }
  }

  @Override
  public void bindToContentValues(ContentValues values, PlayerInfo model) {
    // _id is added only here, for updates, so inserts leave it out and SQLite assigns it.
    values.put(PlayerInfo$Table._ID, model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public void bindToInsertValues(ContentValues values, PlayerInfo model) {
    values.put(PlayerInfo$Table.NAME, model.name);
    values.put(PlayerInfo$Table.FBID, model.fbid);
    values.put(PlayerInfo$Table.FIRST_NAME, model.firstName);
    values.put(PlayerInfo$Table.LAST_NAME, model.lastName);
    values.put(PlayerInfo$Table.GENDER, model.gender);
    values.put(PlayerInfo$Table.EMAIL, model.email);
    values.put(PlayerInfo$Table.IMAGE, model.image);
    values.put(PlayerInfo$Table.MODE, model.mode);
    values.put(PlayerInfo$Table.POTENTIAL_STATUS, model.potentialstatus);
    values.put(PlayerInfo$Table.FEEDBACK_CODE, model.feedbackCode);
    // Booleans are stored as 1 or 0 to fit the INTEGER columns, and loadFromCursor turns any
    // nonzero value back into true.
    values.put(PlayerInfo$Table.ACTIVE, model.active ? 1 : 0);
    values.put(PlayerInfo$Table.IS_WAITLISTED, model.isWaitlisted ? 1 : 0);
    values.put(PlayerInfo$Table.FIRST_PLAY, model.firstplay ? 1 : 0);
    values.put(PlayerInfo$Table.FIRST_PASS, model.firstpass ? 1 : 0);
    values.put(PlayerInfo$Table.FIRST_RATE, model.firstrate ? 1 : 0);
    values.put(PlayerInfo$Table.SHOT_CLOCK_BIDIRECTIONAL, model.shotClockBidirectional ? 1 : 0);
    values.put(PlayerInfo$Table.POTENTIAL_COUNT, model.potentialcount);
    values.put(PlayerInfo$Table.MATCH_COUNT, model.matchcount);
    values.put(PlayerInfo$Table.MATCH_FETCH_DATE, model.matchfetchdate);
    values.put(PlayerInfo$Table.TIMEOUT, model.timeout);
    values.put(PlayerInfo$Table.SHOT_CLOCK_DURATION, model.shotClockDuration);
    values.put(PlayerInfo$Table.GAME_CLOCK_DURATION, model.gameClockDuration);
  }

  @Override
  public boolean exists(PlayerInfo model) {
    // A model counts as stored only after an insert has given it a positive _id. A new instance
    // has 0.
    return model._id > 0;
  }

  @Override
  public void loadFromCursor(Cursor cursor, PlayerInfo model) {
    // Each column is looked up by name, so the cursor's column order does not matter. A column the
    // cursor lacks leaves a string null, a number 0 and a boolean false.
    model._id = getLong(cursor, PlayerInfo$Table._ID);
    model.name = getString(cursor, PlayerInfo$Table.NAME);
    model.fbid = getString(cursor, PlayerInfo$Table.FBID);
    model.firstName = getString(cursor, PlayerInfo$Table.FIRST_NAME);
    model.lastName = getString(cursor, PlayerInfo$Table.LAST_NAME);
    model.gender = getString(cursor, PlayerInfo$Table.GENDER);
    model.email = getString(cursor, PlayerInfo$Table.EMAIL);
    model.image = getString(cursor, PlayerInfo$Table.IMAGE);
    model.mode = getString(cursor, PlayerInfo$Table.MODE);
    model.potentialstatus = getString(cursor, PlayerInfo$Table.POTENTIAL_STATUS);
    model.feedbackCode = getString(cursor, PlayerInfo$Table.FEEDBACK_CODE);
    model.active = getLong(cursor, PlayerInfo$Table.ACTIVE) != 0;
    model.isWaitlisted = getLong(cursor, PlayerInfo$Table.IS_WAITLISTED) != 0;
    model.firstplay = getLong(cursor, PlayerInfo$Table.FIRST_PLAY) != 0;
    model.firstpass = getLong(cursor, PlayerInfo$Table.FIRST_PASS) != 0;
    model.firstrate = getLong(cursor, PlayerInfo$Table.FIRST_RATE) != 0;
    model.shotClockBidirectional = getLong(cursor, PlayerInfo$Table.SHOT_CLOCK_BIDIRECTIONAL) != 0;
    model.potentialcount = getLong(cursor, PlayerInfo$Table.POTENTIAL_COUNT);
    model.matchcount = getLong(cursor, PlayerInfo$Table.MATCH_COUNT);
    model.matchfetchdate = getLong(cursor, PlayerInfo$Table.MATCH_FETCH_DATE);
    model.timeout = getLong(cursor, PlayerInfo$Table.TIMEOUT);
    model.shotClockDuration = getLong(cursor, PlayerInfo$Table.SHOT_CLOCK_DURATION);
    model.gameClockDuration = getLong(cursor, PlayerInfo$Table.GAME_CLOCK_DURATION);
  }

  private static String getString(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
  }

  private static long getLong(Cursor cursor, String column) {
    int index = cursor.getColumnIndex(column);
    // A column the cursor lacks yields 0 instead of an exception.
    return index == -1 ? 0L : cursor.getLong(index);
  }

  @Override
  public void updateAutoIncrement(PlayerInfo model, long id) {
    model._id = id;
  }

  @Override
  public long getAutoIncrementingId(PlayerInfo model) {
    return model._id;
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return PlayerInfo$Table._ID;
  }

  @Override
  public ConditionQueryBuilder<PlayerInfo> getPrimaryModelWhere(PlayerInfo model) {
    return new ConditionQueryBuilder<>(PlayerInfo.class, Condition.column(PlayerInfo$Table._ID).is(model._id));
  }

  @Override
  public ConditionQueryBuilder<PlayerInfo> createPrimaryModelWhere() {
    // The "?" placeholder is bound to a concrete _id later, when the built WHERE clause is reused.
    return new ConditionQueryBuilder<>(PlayerInfo.class, Condition.column(PlayerInfo$Table._ID).is("?"));
  }

  @Override
  public String getCreationQuery() {
    // name is UNIQUE ON CONFLICT REPLACE. Saving another model with the same name therefore
    // deletes the old row, and the table keeps at most one row for each non-null name.
    return "CREATE TABLE IF NOT EXISTS `PlayerInfo`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT UNIQUE ON CONFLICT REPLACE, `fbid` TEXT, `first_name` TEXT, `last_name` TEXT, `gender` TEXT, `email` TEXT, `image` TEXT, `mode` TEXT, `potential_status` TEXT, `feedback_code` TEXT, `active` INTEGER, `is_waitlisted` INTEGER, `first_play` INTEGER, `first_pass` INTEGER, `first_rate` INTEGER, `shot_clock_bidirectional` INTEGER, `potential_count` INTEGER, `match_count` INTEGER, `match_fetch_date` INTEGER, `timeout` INTEGER, `shot_clock_duration` INTEGER, `game_clock_duration` INTEGER);";
  }

  @Override
  public final PlayerInfo newInstance() {
    return new PlayerInfo();
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }
}
