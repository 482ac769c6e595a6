/*
 * Holds the column names and table name of Potentials as constants for use in queries. The values
 * match the keys that the adapter writes and reads, so renaming a column there means changing it
 * here too.
 */
package co.zenradex.mobile.android.data.model;

public final class Potential$Table {
  /**
   * `_ID` is the auto-increment row key stored in localId, separate from the text column ID.
   */
  public static final String _ID = "_id";
  public static final String ID = "id";
  public static final String SUBJECT_ID = "subject_id";
  public static final String FIRST_NAME = "first_name";
  public static final String LAST_NAME = "last_name";
  public static final String GENDER = "gender";
  public static final String AGE = "age";
  public static final String WORK = "work";
  public static final String EDUCATION = "education";
  public static final String CONNECTION_NAME = "connection_name";
  public static final String CONNECTION_PHOTO_URL = "connection_photo_url";
  public static final String COMMONALITY = "commonality";
  public static final String PRIORITY = "priority";
  public static final String CHAT_VERSION = "chat_version";
  public static final String RECENT = "recent";
  public static final String RATING = "rating";
  public static final String LAST_ONLINE_AT = "last_online_at";
  public static final String RATED_AT = "rated_at";
  public static final String LAST_VIEWED_AT = "last_viewed_at";
  public static final String OPENED_PROFILE_AT = "opened_profile_at";
  public static final String REDO_AT = "redo_at";
  public static final String CREATED_AT = "created_at";
  /**
   * TABLE_NAME equals the value that getTableName returns in the adapter.
   */
  public static final String TABLE_NAME = "Potentials";
}
