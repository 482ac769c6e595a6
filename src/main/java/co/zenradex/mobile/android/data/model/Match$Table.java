/*
 * Holds the Matches table name and one constant per column for building queries against it. Each
 * value matches the lowercase names in the CREATE TABLE text of Match$Adapter.
 */
package co.zenradex.mobile.android.data.model;

public final class Match$Table {

  /**
   * Primary key for matches
   */
  public static final String _ID = "_id";

  /**
   * The match's own id, kept unique by the schema; the numeric key is _ID.
   */
  public static final String MATCH_ID = "match_id";

  /**
   * Foreign-key column holding the _id of a Nudge row, or NULL when there is none.
   */
  public static final String NUDGE_NUDGE_ID = "nudge_id";

  /**
   * Foreign-key column holding the _id of a MatchSubject row.
   */
  public static final String SUBJECT_SUBJECT_ID = "subject_id";

  public static final String BLOCKED = "blocked";

  public static final String MATCH_DATE = "match_date";

  public static final String LAST_CHAT_TIMESTAMP = "last_chat_timestamp";

  public static final String CREATED_TIMESTAMP = "created_timestamp";

  public static final String LAST_VIEWED_TIMESTAMP = "last_viewed_timestamp";

  public static final String CONVERSATION_ID = "conversation_id";

  public static final String UNREAD = "unread";

  public static final String CURRENT = "current";

  public static final String STATUS = "status";

  public static final String HAS_CHATS = "has_chats";

  public static final String GAME_CLOCK_WARNING_SHOWN = "game_clock_warning_shown";

  public static final String SHOT_CLOCK_STARTED_TIMESTAMP = "shot_clock_started_timestamp";

  public static final String GAME_CLOCK_STARTED_TIMESTAMP = "game_clock_started_timestamp";

  public static final String GAME_CLOCK_RUNNING = "game_clock_running";

  public static final String SHOT_CLOCK_RUNNING = "shot_clock_running";

  /**
   * Must equal the name that Match$Adapter.getTableName returns.
   */
  public static final String TABLE_NAME = "Matches";
}
