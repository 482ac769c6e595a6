/*
 * Column name constants for the Nudges table, read by Nudge$Adapter when it builds the creation
 * query.
 */
package co.zenradex.mobile.android.data.model;

public final class Nudge$Table {
  public static final String TABLE_NAME = "Nudges";

  public static final String _ID = "_id";

  public static final String CAN_NUDGE = "can_nudge";

  public static final String NUDGE_TIMESTAMP = "nudge_timestamp";

  public static final String MATCH_HAS_BEEN_NUDGED = "match_has_been_nudged";

  public static final String NUDGE_TEXT = "nudge_text";
}
