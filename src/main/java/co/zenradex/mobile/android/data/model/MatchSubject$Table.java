/*
 * Column name constants for the MatchSubjects table, which MatchSubject$Adapter uses to build its
 * creation query. Each value is the lowercase SQL column name.
 */
package co.zenradex.mobile.android.data.model;

public final class MatchSubject$Table {
  public static final String TABLE_NAME = "MatchSubjects";

  public static final String _ID = "_id";

  public static final String FBID = "fbid";

  /**
   * Names the column holding the foreign key to the MainPicture row.
   */
  public static final String MAIN_PICTURE_MAIN_PICTURE_ID = "main_picture_id";

  public static final String FIRST_NAME = "first_name";

  public static final String LAST_NAME = "last_name";

  public static final String GENDER = "gender";

  public static final String CHAT_ENABLED = "chat_enabled";

  public static final String LAST_SEEN = "last_seen";

  public static final String RECENT = "recent";
}
