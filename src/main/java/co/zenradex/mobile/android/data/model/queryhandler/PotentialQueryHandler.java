/*
 * Caches Potential rows through DBFlow, queries them by id, by subject or by rating state, and
 * writes incoming server lists back in the background. savePotentials compares incoming ids with
 * every cached potential, then queues an insert transaction for new ones and a custom update
 * transaction for known ones. Both transactions report finished batches to onPersistedPotentials,
 * which posts a PersistedPotentialsEvent. The update transaction's processModel calls
 * updatePotential for each model, which runs an UPDATE keyed by subject_id rather than by id.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.SimpleTransactionListener;
import co.zenradex.mobile.android.data.model.Potential;
import co.zenradex.mobile.android.events.PersistedPotentialsEvent;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.InsertModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PotentialQueryHandler {

    /**
     * Looks up at most one potential for the subject through the limit(1) query and returns null
     * when none matches.
     */
    @Nullable
    public static Potential getBySubjectId(@NonNull String id) {
        return getBySubjectIdQuery(id).querySingle();
    }

    @Nullable
    public static Potential getByPotentialId(@NonNull String id) {
        return getByPotentialIdQuery(id).querySingle();
    }

    @NonNull
    public static List<Potential> getUnrated() {
        return getUnratedQuery().queryList();
    }

    @NonNull
    public static List<Potential> getAll() {
        return getAllQuery().queryList();
    }

    @NonNull
    public static ModelQueriable<Potential> getUnratedQuery() {
        // Selects potentials that are unrated, or that have a redo time set and were rated no
        // later than it, with the highest priority first. Example: rated_at 100 with redo_at 150
        // is included, but rated_at 200 with redo_at 150 is left out unless its rating is UNRATED.
        return new Select().from(Potential.class).where(Condition.CombinedCondition.begin(Condition.column("rating").eq(Potential.Rating.UNRATED.getIndex()))
                .or(Condition.CombinedCondition.begin(Condition.column("redo_at").greaterThan(0L))
                        .and(Condition.column("rated_at").lessThanOrEq(ColumnAlias.columnWithTable("Potentials", "redo_at")))))
                .orderBy(false, "priority");
    }

    @NonNull
    public static ModelQueriable<Potential> getAllQuery() {
        // The false argument sorts in descending order, so the highest priority comes first, the
        // same order getUnratedQuery uses.
        return new Select().from(Potential.class).orderBy(false, "priority");
    }

    @NonNull
    public static ModelQueriable<Potential> getByPotentialIdQuery(@NonNull String id) {
        ConditionQueryBuilder<Potential> builder = new ConditionQueryBuilder<>(Potential.class,
                Condition.column("id").eq(id));
        return new Select().from(Potential.class).where(builder).limit(1);
    }

    @NonNull
    public static ModelQueriable<Potential> getBySubjectIdQuery(@NonNull String subjectId) {
        ConditionQueryBuilder<Potential> builder = new ConditionQueryBuilder<>(Potential.class,
                Condition.column("subject_id").eq(subjectId));
        return new Select().from(Potential.class).where(builder).limit(1);
    }

    public static void savePotentials(@NonNull List<Potential> potentials) {
        // An empty list, or one whose first element is null, is ignored; null elements after the
        // first are not checked.
        if (potentials.isEmpty() || potentials.get(0) == null) {
            return;
        }
        // Known ids come from the whole table, not from one subject, so any cached id sends the
        // incoming potential to the update batch.
        List<Potential> cachedPotentials = PotentialQueryHandler.getAll();
        List<Potential> insertPotentials = new ArrayList<>();
        List<Potential> updatePotentials = new ArrayList<>();
        Set<String> potentialIds = new HashSet<>();
        for (Potential potential : cachedPotentials) {
            potentialIds.add(potential.getId());
        }
        for (Potential potential : potentials) {
            if (potentialIds.contains(potential.getId())) {
                updatePotentials.add(potential);
            } else {
                insertPotentials.add(potential);
            }
        }

        // The insert batch is queued before the update batch on the shared TransactionManager;
        // both return before the rows are written.
        PotentialQueryHandler.insertPotentials(insertPotentials);
        PotentialQueryHandler.updatePotentials(updatePotentials);
    }

    public static void insertPotentials(@NonNull List<Potential> potentials) {
        if (potentials.isEmpty()) {
            return;
        }
        ProcessModelInfo<Potential> potentialProcessModelInfo = ProcessModelInfo.withModels(potentials)
                .info(DBTransactionInfo.createSave())
                .result(new SimpleTransactionListener<List<Potential>>() {
                    @Override
                    public void onResultReceived(List<Potential> potentials) {
                        PotentialQueryHandler.onPersistedPotentials(potentials);
                    }
                });
        InsertModelTransaction<Potential> transaction = new InsertModelTransaction<>(potentialProcessModelInfo);
        TransactionManager.getInstance().addTransaction(transaction);
    }

    public static void onPersistedPotentials(@NonNull List<Potential> potentials) {
        if (!potentials.isEmpty()) {
            // Empty result lists post no event.
            EventBus.getDefault().post(new PersistedPotentialsEvent(potentials));
        }
    }

    /**
     * Unlike insertPotentials there is no empty check here, so an empty list still queues a
     * transaction; onPersistedPotentials then posts no event for it.
     */
    public static void updatePotentials(@NonNull List<Potential> potentials) {
        ProcessModelInfo<Potential> potentialProcessModelInfo = ProcessModelInfo.withModels(potentials)
                .info(DBTransactionInfo.createSave())
                .result(new SimpleTransactionListener<List<Potential>>() {
                    @Override
                    public void onResultReceived(List<Potential> potentials) {
                        PotentialQueryHandler.onPersistedPotentials(potentials);
                    }
                });
        PotentialUpdateTransaction<Potential> transaction = new PotentialUpdateTransaction<>(potentialProcessModelInfo);
        TransactionManager.getInstance().addTransaction(transaction);
    }

    /**
     * Writes all 19 listed columns, including id itself, to the row whose subject_id matches the
     * potential's subject id. A potential the save step sorted by id is therefore updated by
     * subject.
     */
    @NonNull
    public static Where<Potential> updatePotentialQuery(@NonNull Potential potential) {
        ConditionQueryBuilder<Potential> builder = new ConditionQueryBuilder<>(Potential.class,
                Condition.column("id").eq(potential.getId()),
                Condition.column("first_name").eq(potential.getFirstName()),
                Condition.column("last_name").eq(potential.getLastName()),
                Condition.column("gender").eq(potential.getGender()),
                Condition.column("age").eq(potential.getAge()),
                Condition.column("work").eq(potential.getWork()),
                Condition.column("education").eq(potential.getEducation()),
                Condition.column("connection_name").eq(potential.getConnectionName()),
                Condition.column("connection_photo_url").eq(potential.getConnectionPhotoUrl()),
                Condition.column("commonality").eq(potential.getCommonality()),
                Condition.column("priority").eq(potential.getPriority()),
                Condition.column("chat_version").eq(potential.getChatVersion()),
                Condition.column("recent").eq(potential.getRecent()),
                Condition.column("rating").eq(potential.getRating()),
                Condition.column("last_online_at").eq(potential.getLastOnlineAt()),
                Condition.column("rated_at").eq(potential.getRatedAt()),
                Condition.column("last_viewed_at").eq(potential.getLastViewedAt()),
                Condition.column("opened_profile_at").eq(potential.getOpenedProfileAt()),
                Condition.column("redo_at").eq(potential.getRedoAt()));
        return new Update<>(Potential.class).set(builder).where(Condition.column("subject_id")
                .eq(potential.getSubjectId()));
    }

    public static boolean updatePotential(@NonNull Potential potential) {
        Cursor cursor = updatePotentialQuery(potential).query();
        boolean updated = false;
        // The result counts as updated only when the cursor's first row has at least one column
        // and a non-zero first value; the cursor is closed on both branches.
        if (cursor.moveToFirst() && cursor.getColumnCount() != 0 && cursor.getInt(0) != 0) {
            updated = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return updated;
    }

    /**
     * Runs inside TransactionManager and applies the column-by-column UPDATE to each model instead
     * of saving the model as a whole.
     */
    public static class PotentialUpdateTransaction<ModelClass extends Potential> extends ProcessModelTransaction<ModelClass> {

        public PotentialUpdateTransaction(ProcessModelInfo<ModelClass> modelInfo) {
            super(modelInfo, null);
        }

        @Override
        public void processModel(ModelClass model) {
            // The boolean result of updatePotential is discarded, so a row that did not match is
            // skipped silently.
            PotentialQueryHandler.updatePotential(model);
        }
    }
}
