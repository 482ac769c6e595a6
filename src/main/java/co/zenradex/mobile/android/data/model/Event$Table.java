/*
 * Table and column name constants that Event$Adapter uses for ContentValues keys, cursor lookups
 * and where clauses; the is_public column backs the model field _public.
 */
package co.zenradex.mobile.android.data.model;

public final class Event$Table {
  public final static String TABLE_NAME = "Events";
  public final static String _ID = "_id";
  public final static String EVENT_ID = "event_id";
  public final static String END_DATETIME = "end_datetime";
  public final static String CHECKINABLE = "checkinable";
  public final static String NAME = "name";
  public final static String LOCATION = "location";
  public final static String START_DATETIME = "start_datetime";
  public final static String IS_PUBLIC = "is_public";
  public final static String ACTIVE = "active";
  public final static String ATTENDING = "attending";
}
