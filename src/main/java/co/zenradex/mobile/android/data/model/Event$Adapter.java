/*
 * Maps Event objects to and from rows of the SQLite Events table for DBFlow. Writes go either
 * through a prepared INSERT OR REPLACE statement bound by position, or through ContentValues keyed
 * by the Event$Table column names. Reads copy cursor columns back into an Event by name. Boolean
 * fields pass through DBFlow's Boolean type converter in both directions. The auto-increment _id
 * is handed back to the model after insert and is used as the primary key for exists checks and
 * where clauses.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Event$Adapter extends ModelAdapter<Event> {
  
  public Event$Adapter() {
    
  }
  
  @Override
  public final Class<Event> getModelClass() {
    return Event.class;
  }
  
  @Override
  public final String getTableName() {
    return Event$Table.TABLE_NAME;
  }
  
  @Override
  protected final String getInsertStatementQuery() {
    // The column order here fixes the positions 1 to 9 used by bindToStatement, and _id is left
    // out so SQLite assigns it. SQLite matches identifiers without regard to case, so these
    // upper-case names address the lower-case columns made by getCreationQuery.
    return "INSERT OR REPLACE INTO `Events` (`EVENT_ID`, `END_DATETIME`, `CHECKINABLE`, `NAME`, `LOCATION`, `START_DATETIME`, `IS_PUBLIC`, `ACTIVE`, `ATTENDING`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }
  
  @Override
  public final Event newInstance() {
    return new Event();
  }
  
  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, Event model) {
    // Each ? is bound by position, and a null string becomes SQL NULL. Moving a column in the
    // insert query means moving its bind index here as well.
    if(model.event_id != null) {
      sqLiteStatement.bindString(1, model.event_id);
    } else {
      sqLiteStatement.bindNull(1);
    }
    sqLiteStatement.bindLong(2, model.end_datetime);
    {
      // The converter's database value is cast to Integer and bound as a long; a null result binds
      // NULL instead.
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.checkinable);
      if(boolOut != null) {
        sqLiteStatement.bindLong(3, ((Integer)boolOut).intValue());
      } else {
        sqLiteStatement.bindNull(3);
         }
      }
    if(model.name != null) {
      sqLiteStatement.bindString(4, model.name);
    } else {
      sqLiteStatement.bindNull(4);
    }
    if(model.location != null) {
      sqLiteStatement.bindString(5, model.location);
    } else {
      sqLiteStatement.bindNull(5);
    }
    sqLiteStatement.bindLong(6, model.start_datetime);
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model._public);
      if(boolOut != null) {
        sqLiteStatement.bindLong(7, ((Integer)boolOut).intValue());
      } else {
        sqLiteStatement.bindNull(7);
         }
      }
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.active);
      if(boolOut != null) {
        sqLiteStatement.bindLong(8, ((Integer)boolOut).intValue());
      } else {
        sqLiteStatement.bindNull(8);
         }
      }
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.attending);
      if(boolOut != null) {
        sqLiteStatement.bindLong(9, ((Integer)boolOut).intValue());
      } else {
        sqLiteStatement.bindNull(9);
         }
      }
    }
  
  @Override
  public final void bindToContentValues(ContentValues contentValues, Event model) {
    // Unlike bindToInsertValues, this includes _id, so the values can target an existing row.
    contentValues.put(Event$Table._ID, model._id);
    if(model.event_id != null) {
      contentValues.put(Event$Table.EVENT_ID, model.event_id);
    } else {
      contentValues.putNull(Event$Table.EVENT_ID);
    }
    contentValues.put(Event$Table.END_DATETIME, model.end_datetime);
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.checkinable);
      if(boolOut != null) {
        contentValues.put(Event$Table.CHECKINABLE, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.CHECKINABLE);
         }
      }
    if(model.name != null) {
      contentValues.put(Event$Table.NAME, model.name);
    } else {
      contentValues.putNull(Event$Table.NAME);
    }
    if(model.location != null) {
      contentValues.put(Event$Table.LOCATION, model.location);
    } else {
      contentValues.putNull(Event$Table.LOCATION);
    }
    contentValues.put(Event$Table.START_DATETIME, model.start_datetime);
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model._public);
      if(boolOut != null) {
        contentValues.put(Event$Table.IS_PUBLIC, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.IS_PUBLIC);
         }
      }
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.active);
      if(boolOut != null) {
        contentValues.put(Event$Table.ACTIVE, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.ACTIVE);
         }
      }
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.attending);
      if(boolOut != null) {
        contentValues.put(Event$Table.ATTENDING, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.ATTENDING);
         }
      }
    }
  
  @Override
  public final void bindToInsertValues(ContentValues contentValues, Event model) {
    // Same values as bindToContentValues minus _id, so an insert leaves the id to the database.
    if(model.event_id != null) {
      contentValues.put(Event$Table.EVENT_ID, model.event_id);
    } else {
      contentValues.putNull(Event$Table.EVENT_ID);
    }
    contentValues.put(Event$Table.END_DATETIME, model.end_datetime);
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.checkinable);
      if(boolOut != null) {
        contentValues.put(Event$Table.CHECKINABLE, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.CHECKINABLE);
         }
      }
    if(model.name != null) {
      contentValues.put(Event$Table.NAME, model.name);
    } else {
      contentValues.putNull(Event$Table.NAME);
    }
    if(model.location != null) {
      contentValues.put(Event$Table.LOCATION, model.location);
    } else {
      contentValues.putNull(Event$Table.LOCATION);
    }
    contentValues.put(Event$Table.START_DATETIME, model.start_datetime);
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model._public);
      if(boolOut != null) {
        contentValues.put(Event$Table.IS_PUBLIC, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.IS_PUBLIC);
         }
      }
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.active);
      if(boolOut != null) {
        contentValues.put(Event$Table.ACTIVE, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.ACTIVE);
         }
      }
    {
      Object boolOut = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.attending);
      if(boolOut != null) {
        contentValues.put(Event$Table.ATTENDING, ((Integer)boolOut).intValue());
      } else {
        contentValues.putNull(Event$Table.ATTENDING);
         }
      }
    }
  
  @Override
  public final boolean exists(Event model) {
    // A model counts as stored only once it has a positive _id; a new Event keeps the default 0
    // and so is treated as absent.
    return model._id > 0;
  }
  
  @Override
  public final void loadFromCursor(Cursor cursor, Event model) {
    int index_id = cursor.getColumnIndex(Event$Table._ID);
    // Each field is set only if its column is in the cursor; a column missing from the projection
    // leaves the model's current value untouched.
    if(index_id != -1) {
      model._id = cursor.getLong(index_id);
    }
    int index_event_id = cursor.getColumnIndex(Event$Table.EVENT_ID);
    if(index_event_id != -1) {
      if(cursor.isNull(index_event_id)) {
        model.event_id = null;
      } else {
        model.event_id = cursor.getString(index_event_id);
      }
    }
    int index_end_datetime = cursor.getColumnIndex(Event$Table.END_DATETIME);
    if(index_end_datetime != -1) {
      model.end_datetime = cursor.getInt(index_end_datetime);
    }
    int index_checkinable = cursor.getColumnIndex(Event$Table.CHECKINABLE);
    if(index_checkinable != -1) {
      // The stored integer goes back through the same Boolean converter that was used on write.
      model.checkinable = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_checkinable));
    }
    int index_name = cursor.getColumnIndex(Event$Table.NAME);
    if(index_name != -1) {
      if(cursor.isNull(index_name)) {
        model.name = null;
      } else {
        model.name = cursor.getString(index_name);
      }
    }
    int index_location = cursor.getColumnIndex(Event$Table.LOCATION);
    if(index_location != -1) {
      if(cursor.isNull(index_location)) {
        model.location = null;
      } else {
        model.location = cursor.getString(index_location);
      }
    }
    int index_start_datetime = cursor.getColumnIndex(Event$Table.START_DATETIME);
    if(index_start_datetime != -1) {
      model.start_datetime = cursor.getInt(index_start_datetime);
    }
    int index_is_public = cursor.getColumnIndex(Event$Table.IS_PUBLIC);
    if(index_is_public != -1) {
      model._public = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_is_public));
    }
    int index_active = cursor.getColumnIndex(Event$Table.ACTIVE);
    if(index_active != -1) {
      model.active = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_active));
    }
    int index_attending = cursor.getColumnIndex(Event$Table.ATTENDING);
    if(index_attending != -1) {
      model.attending = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_attending));
    }
    }
  
  @Override
  public final void updateAutoIncrement(Event model, long id) {
    // Called with the row id after an insert, so later exists checks and primary-key lookups use
    // it.
    model._id = id;
  }
  
  @Override
  public final long getAutoIncrementingId(Event model) {
    return model._id;
  }
  
  @Override
  public final String getAutoIncrementingColumnName() {
    // Matches the INTEGER PRIMARY KEY AUTOINCREMENT column in the creation query.
    return Event$Table._ID;
  }
  
  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // Together with event_id being UNIQUE ON CONFLICT REPLACE, inserting an event whose event_id
    // is already stored deletes the old row and inserts a new one with a new _id. For example, if
    // "e1" sits at _id 3 and 3 is the highest id so far, a second insert of "e1" leaves one row at
    // _id 4. SQLite treats NULL values as distinct, so rows with no event_id never replace each
    // other.
    return ConflictAction.REPLACE;
  }
  
  @Override
  public final String getCreationQuery() {
    // Runs only when the table is absent, so editing this schema does not change a table that
    // already exists.
    return "CREATE TABLE IF NOT EXISTS `Events`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `event_id` TEXT UNIQUE ON CONFLICT REPLACE, `end_datetime` INTEGER, `checkinable` INTEGER, `name` TEXT, `location` TEXT, `start_datetime` INTEGER, `is_public` INTEGER, `active` INTEGER, `attending` INTEGER);";
  }
  
  @Override
  public final ConditionQueryBuilder<Event> getPrimaryModelWhere(Event model) {
    // Selects the single row by its auto-increment _id; since SQLite starts those ids at 1, a
    // model with _id 0 matches no inserted row.
    return new ConditionQueryBuilder<Event>(Event.class, Condition.column(Event$Table._ID).is(model._id));
  }
  
  @Override
  public final ConditionQueryBuilder<Event> createPrimaryModelWhere() {
    // Builds the same _id condition, with a "?" value in place of a concrete id.
    return new ConditionQueryBuilder<Event>(Event.class, Condition.column(Event$Table._ID).is("?"));
  }
  }
