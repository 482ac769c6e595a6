package co.zenradex.mobile.android.data.model;

public final class MainPicture$Table {
  /**
   * Column names must match the adapter's creation and insert queries.
   */
  public static final String SOURCE = "source";

  public static final String PICTURE = "picture";

  /**
   * Underlying table name
   */
  public static final String TABLE_NAME = "MainPictures";

  /**
   * Used for auto-incrementing id.
   */
  public static final String _ID = "_id";
}
