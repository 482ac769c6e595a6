/*
 * Holds the column names of the `Photos` table, which Photo$Adapter uses for ContentValues keys,
 * cursor lookups and `_id` where clauses; each must match the creation query.
 */
package co.zenradex.mobile.android.data.model;

public final class Photo$Table {
  public static final String TABLE_NAME = "Photos";

  public static final String _ID = "_id";

  public static final String ID = "id";

  public static final String SUBJECT_ID = "subject_id";

  public static final String URL = "url";

  public static final String WIDTH = "width";

  public static final String HEIGHT = "height";

  public static final String PRIORITY = "priority";

  public static final String CATEGORY = "category";

  public static final String CREATED_AT = "created_at";
}
