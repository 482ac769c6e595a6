/*
 * Reads and writes cached Photo rows for a subject through DBFlow, and announces each batch that a
 * background save has finished. savePhotos is the main entry point: it loads the subject's cached
 * photos, splits the incoming list into new and known ids, and queues one insert and one update
 * transaction on the shared TransactionManager. Each transaction's result listener calls
 * onPersistedPhotos, which posts a PersistedSubjectPhotosEvent on the default EventBus. The query
 * builders return unexecuted ModelQueriable objects so that callers can run them as a list, as a
 * single row, or in some other way.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import android.database.Cursor;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.SimpleTransactionListener;
import co.zenradex.mobile.android.data.model.Photo;
import co.zenradex.mobile.android.events.PersistedSubjectPhotosEvent;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.InsertModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.UpdateModelListTransaction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoQueryHandler {

    /**
     * Runs synchronously on the calling thread and returns the subject's photos in the order set
     * by getBySubjectIdQuery.
     */
    public static List<Photo> getBySubjectId(@NonNull String subjectId) {
        return getBySubjectIdQuery(subjectId).queryList();
    }

    public static List<Photo> getByPhotoId(@NonNull String id) {
        return getByPhotoIdQuery(id).queryList();
    }

    public static Photo getByPhotoIdAndCategory(@NonNull String id, @NonNull String category) {
        return getByPhotoIdAndCategoryQuery(id, category).querySingle();
    }

    /**
     * Orders by priority with no direction given, so SQLite sorts ascending and the lowest
     * priority value comes first.
     */
    public static ModelQueriable<Photo> getBySubjectIdQuery(@NonNull String subjectId) {
        ConditionQueryBuilder<Photo> builder = new ConditionQueryBuilder<>(Photo.class,
                Condition.column("subject_id").eq(subjectId));
        return new Select().from(Photo.class).where(builder).orderBy("priority");
    }

    public static ModelQueriable<Photo> getByPhotoIdQuery(@NonNull String id) {
        ConditionQueryBuilder<Photo> builder = new ConditionQueryBuilder<>(Photo.class,
                Condition.column("id").eq(id));
        // Passing true sorts categories ascending, so one photo id stored under several categories
        // comes back in category order.
        return new Select().from(Photo.class).where(builder).orderBy(true, "category");
    }

    public static ModelQueriable<Photo> getByPhotoIdAndCategoryQuery(@NonNull String id,
                                                                     @NonNull String category) {
        ConditionQueryBuilder<Photo> builder = new ConditionQueryBuilder<>(Photo.class,
                Condition.column("id").eq(id),
                Condition.column("category").eq(category));
        // The id and category conditions are joined with AND, and limit(1) keeps querySingle to at
        // most one row.
        return new Select().from(Photo.class).where(builder).limit(1);
    }

    public static void savePhotos(@NonNull String subjectId, @NonNull List<Photo> photos) {
        // An empty list, or one whose first element is null, returns without queuing anything;
        // only the first element is checked for null.
        if (photos.isEmpty() || photos.get(0) == null) {
            return;
        }
        // Only ids already cached under this subjectId count as known, so a photo whose id is
        // stored only under another subject goes to the insert list.
        List<Photo> cachedPhotos = PhotoQueryHandler.getBySubjectId(subjectId);
        List<Photo> insertPhotos = new ArrayList<>();
        List<Photo> updatePhotos = new ArrayList<>();
        Set<String> photoIds = new HashSet<>();
        for (Photo photo : cachedPhotos) {
            photoIds.add(photo.getId());
        }
        for (Photo photo : photos) {
            // Example: with cached ids {a, b} and incoming photos a, c, d, photo a is updated
            // while c and d are inserted.
            if (photoIds.contains(photo.getId())) {
                updatePhotos.add(photo);
            } else {
                insertPhotos.add(photo);
            }
        }

        // The insert batch is queued before the update batch, and each one reports back separately
        // through onPersistedPhotos.
        PhotoQueryHandler.insertPhotos(subjectId, insertPhotos);
        PhotoQueryHandler.updatePhotos(subjectId, updatePhotos);
    }

    public static void insertPhotos(@NonNull final String subjectId, @NonNull List<Photo> photos) {
        if (photos.isEmpty()) {
            return;
        }
        // subjectId is final so the anonymous listener can capture it; the listener's photos
        // parameter is the persisted list and shadows the method argument.
        ProcessModelInfo<Photo> photoProcessModelInfo = ProcessModelInfo.withModels(photos)
                .info(DBTransactionInfo.createSave())
                .result(new SimpleTransactionListener<List<Photo>>() {
                    @Override
                    public void onResultReceived(List<Photo> photos) {
                        PhotoQueryHandler.onPersistedPhotos(subjectId, photos);
                    }
                });
        InsertModelTransaction<Photo> transaction = new InsertModelTransaction<>(photoProcessModelInfo);
        // Queuing returns at once, so the rows are not yet saved when this method returns.
        TransactionManager.getInstance().addTransaction(transaction);
    }

    public static void updatePhotos(@NonNull final String subjectId, @NonNull List<Photo> photos) {
        if (photos.isEmpty()) {
            return;
        }
        ProcessModelInfo<Photo> photoProcessModelInfo = ProcessModelInfo.withModels(photos)
                .info(DBTransactionInfo.createSave())
                .result(new SimpleTransactionListener<List<Photo>>() {
                    @Override
                    public void onResultReceived(List<Photo> photos) {
                        PhotoQueryHandler.onPersistedPhotos(subjectId, photos);
                    }
                });
        UpdateModelListTransaction<Photo> transaction = new UpdateModelListTransaction<>(photoProcessModelInfo);
        TransactionManager.getInstance().addTransaction(transaction);
    }

    /**
     * An empty result list posts no event, so subscribers only receive batches that contain
     * photos.
     */
    public static void onPersistedPhotos(@NonNull String subjectId, @NonNull List<Photo> photos) {
        if (!photos.isEmpty()) {
            EventBus.getDefault().post(new PersistedSubjectPhotosEvent(subjectId, photos));
        }
    }

    /**
     * Builds an UPDATE keyed by id that rewrites subject_id, url, width, height and category and
     * leaves every other column alone.
     */
    public static Where<Photo> updatePhotoQuery(Photo photo) {
        return new Update<>(Photo.class)
                .set(Condition.column("subject_id").eq(photo.getSubjectId()),
                        Condition.column("url").eq(photo.getUrl()),
                        Condition.column("width").eq(photo.getWidth()),
                        Condition.column("height").eq(photo.getHeight()),
                        Condition.column("category").eq(photo.getCategory()))
                .where(Condition.column("id").eq(photo.getId()));
    }

    public static boolean updatePhoto(@NonNull Photo photo) {
        Cursor cursor = updatePhotoQuery(photo).query();
        boolean updated = false;
        // The result counts as updated only when the cursor has a first row with at least one
        // column whose first value is non-zero; the cursor is closed on both branches before
        // returning.
        if (cursor.moveToFirst() && cursor.getColumnCount() != 0 && cursor.getInt(0) != 0) {
            updated = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return updated;
    }
}
