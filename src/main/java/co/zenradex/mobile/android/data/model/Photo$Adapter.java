/*
 * Maps Photo objects to and from rows of the SQLite table `Photos` for DBFlow. An insert fills the
 * eight non-key columns from the model's getters, and SQLite then assigns `_id`, which
 * updateAutoIncrement stores back into localId. Reads copy cursor columns into a Photo through its
 * setters. The `_id` value in localId then decides whether a model exists and which row the where
 * clauses target.
 */
package co.zenradex.mobile.android.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Photo$Adapter extends ModelAdapter<Photo> {

  @Override
  public Class<Photo> getModelClass() {
    return Photo.class;
  }

  @Override
  public String getTableName() {
    return Photo$Table.TABLE_NAME;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // Leaves out `_id` so SQLite assigns it through AUTOINCREMENT. The eight placeholders are
    // filled by bindToStatement in exactly this column order. SQLite matches column names without
    // regard to case, so `ID` here is the `id` column of the creation query.
    return "INSERT OR REPLACE INTO `Photos` (`ID`, `SUBJECT_ID`, `URL`, `WIDTH`, `HEIGHT`, `PRIORITY`, `CATEGORY`, `CREATED_AT`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, Photo model) {
    // Positions 1 to 8 must follow the column list of getInsertStatementQuery. Null strings are
    // bound as SQL NULL rather than passed to bindString.
    if (model.getId() != null) {
      statement.bindString(1, model.getId());
    } else {
      statement.bindNull(1);
    }
    if (model.getSubjectId() != null) {
      statement.bindString(2, model.getSubjectId());
    } else {
      statement.bindNull(2);
    }
    if (model.getUrl() != null) {
      statement.bindString(3, model.getUrl());
    } else {
      statement.bindNull(3);
    }
    // Primitive fields have no null state, so an unset width or height is written as 0.
    statement.bindLong(4, model.getWidth());
    statement.bindLong(5, model.getHeight());
    statement.bindLong(6, model.getPriority());
    statement.bindLong(7, model.getCategory());
    statement.bindLong(8, model.getCreatedAt());
  }

  @Override
  public void bindToContentValues(ContentValues values, Photo model) {
    // Unlike bindToInsertValues, this also copies localId into `_id`, so the values name a
    // particular row. A Photo never inserted still carries the default 0 here.
    values.put(Photo$Table._ID, model.localId);
    if (model.getId() != null) {
      values.put(Photo$Table.ID, model.getId());
    } else {
      values.putNull(Photo$Table.ID);
    }
    if (model.getSubjectId() != null) {
      values.put(Photo$Table.SUBJECT_ID, model.getSubjectId());
    } else {
      values.putNull(Photo$Table.SUBJECT_ID);
    }
    if (model.getUrl() != null) {
      values.put(Photo$Table.URL, model.getUrl());
    } else {
      values.putNull(Photo$Table.URL);
    }
    values.put(Photo$Table.WIDTH, model.getWidth());
    values.put(Photo$Table.HEIGHT, model.getHeight());
    values.put(Photo$Table.PRIORITY, model.getPriority());
    values.put(Photo$Table.CATEGORY, model.getCategory());
    values.put(Photo$Table.CREATED_AT, model.getCreatedAt());
  }

  @Override
  public void bindToInsertValues(ContentValues values, Photo model) {
    // Omits `_id` so that the database picks the row key on insert.
    if (model.getId() != null) {
      values.put(Photo$Table.ID, model.getId());
    } else {
      values.putNull(Photo$Table.ID);
    }
    if (model.getSubjectId() != null) {
      values.put(Photo$Table.SUBJECT_ID, model.getSubjectId());
    } else {
      values.putNull(Photo$Table.SUBJECT_ID);
    }
    if (model.getUrl() != null) {
      values.put(Photo$Table.URL, model.getUrl());
    } else {
      values.putNull(Photo$Table.URL);
    }
    values.put(Photo$Table.WIDTH, model.getWidth());
    values.put(Photo$Table.HEIGHT, model.getHeight());
    values.put(Photo$Table.PRIORITY, model.getPriority());
    values.put(Photo$Table.CATEGORY, model.getCategory());
    values.put(Photo$Table.CREATED_AT, model.getCreatedAt());
  }

  @Override
  public boolean exists(Photo model) {
    // A Photo counts as stored only once localId is positive. A fresh instance from newInstance
    // keeps the default 0 and reports false.
    return model.localId > 0;}

  @Override
  public void loadFromCursor(Cursor cursor, Photo model) {
    // Each column is looked up by name and skipped when absent (-1), so a projection with fewer
    // columns leaves those fields of the model unchanged. The first four names are literals equal
    // to the Photo$Table constants.
    int index_localId = cursor.getColumnIndex("_id");
    if(index_localId != -1) {
      model.localId = cursor.getLong(index_localId);
    }
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1) {
      if (cursor.isNull(index_id)) {
        model.setId(null);
      } else {
        model.setId(cursor.getString(index_id));
      }
    }
    int index_subjectId = cursor.getColumnIndex("subject_id");
    if(index_subjectId != -1) {
      if (cursor.isNull(index_subjectId)) {
        model.setSubjectId(null);
      } else {
        model.setSubjectId(cursor.getString(index_subjectId));
      }
    }
    int index_url = cursor.getColumnIndex("url");
    if(index_url != -1) {
      if (cursor.isNull(index_url)) {
        model.setUrl(null);
      } else {
        model.setUrl(cursor.getString(index_url));
      }
    }
    // These integer columns are read without the isNull check that the text columns above use.
    int index_width = cursor.getColumnIndex(Photo$Table.WIDTH);
    if(index_width != -1) {
      model.setWidth(cursor.getInt(index_width));
    }
    int index_height = cursor.getColumnIndex(Photo$Table.HEIGHT);
    if(index_height != -1) {
      model.setHeight(cursor.getInt(index_height));
    }
    int index_priority = cursor.getColumnIndex(Photo$Table.PRIORITY);
    if(index_priority != -1) {
      model.setPriority(cursor.getInt(index_priority));
    }
    int index_category = cursor.getColumnIndex(Photo$Table.CATEGORY);
    if(index_category != -1) {
      model.setCategory(cursor.getInt(index_category));
    }
    int index_createdAt = cursor.getColumnIndex(Photo$Table.CREATED_AT);
    if(index_createdAt != -1) {
      model.setCreatedAt(cursor.getLong(index_createdAt));
    }
  }

  @Override
  public void updateAutoIncrement(Photo model, long id) {
    // Stores the row id the database assigned on insert, which exists and getPrimaryModelWhere
    // then rely on.
    model.localId = id;
  }

  @Override
  public long getAutoIncrementingId(Photo model) {
    return model.localId;
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return Photo$Table._ID;
  }

  @Override
  public ConditionQueryBuilder<Photo> getPrimaryModelWhere(Photo model) {
    // Targets the row by the local `_id` only, not by the text `id` column.
    return new ConditionQueryBuilder<Photo>(Photo.class,
		Condition.column(Photo$Table._ID).is(model.localId)
		);
  }

  @Override
  public ConditionQueryBuilder<Photo> createPrimaryModelWhere() {
    // Builds the same `_id` condition as getPrimaryModelWhere, but with a "?" placeholder in place
    // of a value.
    return new ConditionQueryBuilder<Photo>(Photo.class,
		Condition.column(Photo$Table._ID).is("?")
		);
  }

  @Override
  public String getCreationQuery() {
    // Only `_id` is a key, and `id`, `subject_id` and `url` carry no unique constraint. These
    // column names must stay in step with Photo$Table and the insert column list.
    return "CREATE TABLE IF NOT EXISTS `Photos`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `subject_id` TEXT, `url` TEXT, `width` INTEGER, `height` INTEGER, `priority` INTEGER, `category` INTEGER, `created_at` INTEGER);";
  }

  @Override
  public final Photo newInstance() {
    return new Photo();
  }

  @Override
  public final ConflictAction getInsertOnConflictAction() {
    // Matches the INSERT OR REPLACE form of the insert statement.
    return ConflictAction.REPLACE;
  }
}
