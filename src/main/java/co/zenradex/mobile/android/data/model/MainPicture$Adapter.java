/*
 * Maps MainPicture objects to and from rows of the MainPictures SQLite table for DBFlow's
 * ModelAdapter. Inserts bind only source and picture and leave _id to the database.
 * updateAutoIncrement writes an assigned id back onto the model. exists and both primary-key where
 * clauses depend on that _id. Reading from a cursor copies whichever of the three columns the
 * cursor contains. Column names come from MainPicture$Table.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class MainPicture$Adapter extends ModelAdapter<MainPicture> {

  /**
   * @return The {@link Class} that represents the table this adapter model.
   */
  @Override
  public Class<MainPicture> getModelClass() {
    return MainPicture.class;
  }

  /**
   * @return The name of this model's table.
   */
  @Override
  public String getTableName() {
    return MainPicture$Table.TABLE_NAME;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // _id is left out so SQLite's AUTOINCREMENT assigns it, and OR REPLACE agrees with the REPLACE
    // conflict action returned further down.
    return   "INSERT OR REPLACE INTO `MainPictures` (`SOURCE`, `PICTURE`) VALUES (?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, MainPicture model) {
    // Positions 1 and 2 follow the column order of the insert query, and a null field is bound
    // explicitly as SQL NULL.
    if (model.source != null) {
      statement.bindString(1, model.source);
    } else {
      statement.bindNull(1);
    }
    if (model.picture != null) {
      statement.bindString(2, model.picture);
    } else {
      statement.bindNull(2);
    }
  }

  @Override
  public void bindToContentValues(ContentValues values, MainPicture model) {
    // Unlike bindToInsertValues, this includes _id, so the values carry the row's identity; a
    // model never saved or loaded still holds the field default 0.
    values.put(MainPicture$Table._ID, getAutoIncrementingId(model));
    if (model.source != null) {
      values.put(MainPicture$Table.SOURCE, model.source);
    } else {
      values.putNull(MainPicture$Table.SOURCE);
    }
    if (model.picture != null) {
      values.put(MainPicture$Table.PICTURE, model.picture);
    } else {
      values.putNull(MainPicture$Table.PICTURE);
    }
  }

  @Override
  public void bindToInsertValues(ContentValues values, MainPicture model) {
    // _id is omitted here so an insert through these values lets the database choose the id.
    if (model.source != null) {
      values.put(MainPicture$Table.SOURCE, model.source);
    } else {
      values.putNull(MainPicture$Table.SOURCE);
    }
    if (model.picture != null) {
      values.put(MainPicture$Table.PICTURE, model.picture);
    } else {
      values.putNull(MainPicture$Table.PICTURE);
    }
  }

  @Override
  public boolean exists(MainPicture model) {
    // A new model has _id 0 from the field default, so it counts as absent until an id is set
    // through updateAutoIncrement or loadFromCursor.
    return model._id > 0;
  }

  /**
   * Loads the data from the specified {@link Cursor} into the model, {@link MainPicture}
   *
   * @param cursor The cursor to load into the model
   * @param model The model to load data into
   */
  @Override
  public void loadFromCursor(Cursor cursor, MainPicture model) {
    // Each column is looked up by name and copied only when the index is not -1, so a cursor
    // lacking a column leaves that field unchanged.
    int index__id = cursor.getColumnIndex("_id");
    if (index__id != -1) {
      model._id = cursor.getLong(index__id);
    }

    int indexSource = cursor.getColumnIndex("source");
    if (indexSource != -1) {
      // isNull is checked first so a SQL NULL becomes a null field instead of going through
      // getString.
      if(cursor.isNull(indexSource)) {
        model.source = null;
      } else {
        model.source = cursor.getString(indexSource);
      }
    }
    int indexPicture = cursor.getColumnIndex("picture");
    if (indexPicture != -1) {
      if(cursor.isNull(indexPicture)) {
        model.picture = null;
      } else {
        model.picture = cursor.getString(indexPicture);
      }
    }
  }

  @Override
  public void updateAutoIncrement(MainPicture model, long id) {
    model._id = id;
  }

  @Override
  public long getAutoIncrementingId(MainPicture model) {
    return model._id;
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public ConditionQueryBuilder<MainPicture> getPrimaryModelWhere(MainPicture model) {
    // Matches on _id alone: a model with _id 7 gives the condition _id = 7.
    return new ConditionQueryBuilder<>(MainPicture.class,
                                                       Condition.column(MainPicture$Table._ID).is(model._id));
  }

  @Override
  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `MainPictures`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `source` TEXT, `picture` TEXT);";
  }

  @Override
  public final MainPicture newInstance() {
    return new MainPicture();
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    return ConflictAction.REPLACE;
  }

  /**
   * Creates a primary key where clause using 1 columns
   *
   * @return The primary key condition sql query statement as a {@link ConditionQueryBuilder}.
   */
  @Override
  public ConditionQueryBuilder<MainPicture> createPrimaryModelWhere() {
    // Uses a "?" placeholder instead of a model's value, so this clause carries no particular
    // row's id.
    return new ConditionQueryBuilder<>(MainPicture.class,
                                                             Condition.column(MainPicture$Table._ID).is("?"));
  }
}
