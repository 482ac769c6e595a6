/*
 * Table and column names for PlayerInfo, used by PlayerInfo$Adapter as ContentValues keys, as
 * cursor lookups and in its bind-order arrays. The adapter's INSERT and CREATE TABLE strings spell
 * the same names literally, so a rename here has to be repeated there.
 */
package co.zenradex.mobile.android.data.model;

public final class PlayerInfo$Table {
  public static final String TABLE_NAME = "PlayerInfo";

  /**
   * Auto-increment row key. It is kept out of the insert values and is set from the result of the
   * insert.
   */
  public static final String _ID = "_id";

  public static final String NAME = "name";

  public static final String FBID = "fbid";

  public static final String FIRST_NAME = "first_name";

  public static final String LAST_NAME = "last_name";

  public static final String GENDER = "gender";

  public static final String EMAIL = "email";

  public static final String IMAGE = "image";

  public static final String MODE = "mode";

  public static final String POTENTIAL_STATUS = "potential_status";

  public static final String FEEDBACK_CODE = "feedback_code";

  /**
   * From here on, every column is INTEGER. The first six hold booleans as 1 or 0, and the rest
   * hold longs.
   */
  public static final String ACTIVE = "active";

  public static final String IS_WAITLISTED = "is_waitlisted";

  public static final String FIRST_PLAY = "first_play";

  public static final String FIRST_PASS = "first_pass";

  public static final String FIRST_RATE = "first_rate";

  public static final String SHOT_CLOCK_BIDIRECTIONAL = "shot_clock_bidirectional";

  public static final String POTENTIAL_COUNT = "potential_count";

  public static final String MATCH_COUNT = "match_count";

  public static final String MATCH_FETCH_DATE = "match_fetch_date";

  public static final String TIMEOUT = "timeout";

  public static final String SHOT_CLOCK_DURATION = "shot_clock_duration";

  public static final String GAME_CLOCK_DURATION = "game_clock_duration";
}
