/*
 * Table and column names for FriendConnections, used by FriendConnection$Adapter as ContentValues
 * keys and cursor lookups. The adapter's SQL strings spell the same names literally.
 */
package co.zenradex.mobile.android.data.model;

public final class FriendConnection$Table {
  public static final String TABLE_NAME = "FriendConnections";

  public static final String _ID = "_id";

  public static final String ID = "id";

  public static final String SUBJECT_ID = "subject_id";

  public static final String FIRST_NAME = "first_name";

  public static final String LAST_NAME = "last_name";

  public static final String PHOTO_URL = "photo_url";
}
