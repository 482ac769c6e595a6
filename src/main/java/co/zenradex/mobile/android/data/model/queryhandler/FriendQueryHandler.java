/*
 * Persists friend connections for one subject by comparing the incoming ids with the rows already
 * stored under that subject_id. Known ids go to an update transaction and new ids go to an insert
 * transaction. Both are queued on the DBFlow TransactionManager. When either finishes, its
 * listener calls onPersistedFriendConnections, which posts a PersistedFriendConnectionsEvent
 * carrying the subject id and the persisted list. getBySubjectIdQuery builds the subject_id query
 * that getBySubjectId executes and that saveFriends uses to find existing rows.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.SimpleTransactionListener;
import co.zenradex.mobile.android.data.model.FriendConnection;
import co.zenradex.mobile.android.events.PersistedFriendConnectionsEvent;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.InsertModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.UpdateModelListTransaction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendQueryHandler {

    @NonNull
    public static List<FriendConnection> getBySubjectId(@NonNull final String subjectId) {
        return getBySubjectIdQuery(subjectId).queryList();
    }

    @NonNull
    public static ModelQueriable<FriendConnection> getBySubjectIdQuery(
            @NonNull final String subjectId
    ) {
        final ConditionQueryBuilder<FriendConnection> subjectIdCondition =
                new ConditionQueryBuilder<>(FriendConnection.class,
                        Condition.column("subject_id").eq(subjectId));
        // The query is returned unexecuted, so callers can run it as a list or use it in other
        // ways.
        return new Select()
                .from(FriendConnection.class)
                .where(subjectIdCondition);
    }

    public static void saveFriends(
            @NonNull final String subjectId,
            @NonNull final List<FriendConnection> friends
    ) {
        // Only the first element is checked for null; a list whose first entry is null is skipped
        // entirely, without inspecting the rest.
        if (friends.isEmpty() || (friends.get(0) == null)) {
            return;
        }

        // Existing ids are looked up only among rows with this subject_id, so a connection stored
        // under another subject with the same id is treated as new and inserted.
        final List<FriendConnection> persistedFriends =
                FriendQueryHandler.getBySubjectId(subjectId);

        final List<FriendConnection> friendsToInsert = new ArrayList<>();
        final List<FriendConnection> friendsToUpdate = new ArrayList<>();
        // A hash set gives constant-time id lookups while the incoming list is split. Duplicate
        // incoming ids all fall into the same bucket.
        final Set<String> persistedIds = new HashSet<>();

        for (final FriendConnection friend : persistedFriends) {
            persistedIds.add(friend.getId());
        }

        for (final FriendConnection friend : friends) {
            if (persistedIds.contains(friend.getId())) {
                friendsToUpdate.add(friend);
            } else {
                friendsToInsert.add(friend);
            }
        }

        // Inserts and updates are queued as two separate transactions, so a single call can
        // produce up to two PersistedFriendConnectionsEvent posts, one per non-empty batch.
        FriendQueryHandler.insertFriends(subjectId, friendsToInsert);
        FriendQueryHandler.updateFriends(subjectId, friendsToUpdate);
    }

    public static void insertFriends(
            @NonNull final String subjectId,
            @NonNull final List<FriendConnection> friends
    ) {
        // An empty batch queues no transaction, so no event is posted for it.
        if (friends.isEmpty()) {
            return;
        }

        final ProcessModelInfo<FriendConnection> processModelInfo =
                ProcessModelInfo.withModels(friends)
                        .info(DBTransactionInfo.createSave())
                        .result(new SimpleTransactionListener<List<FriendConnection>>() {
                            @Override
                            public void onResultReceived(
                                    @NonNull final List<FriendConnection> result
                            ) {
                                onPersistedFriendConnections(subjectId, result);
                            }
                        });

        // Each connection in the list is inserted as a new row, which is why only ids absent from
        // storage are routed here.
        final InsertModelTransaction<FriendConnection> insertTransaction =
                new InsertModelTransaction<>(processModelInfo);
        TransactionManager.getInstance().addTransaction(insertTransaction);
    }

    public static void updateFriends(
            @NonNull final String subjectId,
            @NonNull final List<FriendConnection> friends
    ) {
        if (friends.isEmpty()) {
            return;
        }


        final ProcessModelInfo<FriendConnection> processModelInfo =
                ProcessModelInfo.withModels(friends)
                        .info(DBTransactionInfo.createSave())
                        .result(new SimpleTransactionListener<List<FriendConnection>>() {
                            @Override
                            public void onResultReceived(
                                    @NonNull final List<FriendConnection> result
                            ) {
                                onPersistedFriendConnections(subjectId, result);
                            }
                        });

        // Connections whose ids are already stored are written over their existing rows instead of
        // being inserted again.
        final UpdateModelListTransaction<FriendConnection> updateTransaction =
                new UpdateModelListTransaction<>(processModelInfo);

        TransactionManager.getInstance().addTransaction(updateTransaction);
    }

    public static void onPersistedFriendConnections(
            @NonNull final String subjectId,
            @NonNull final List<FriendConnection> persistedFriendConnections
    ) {
        // An empty persisted list posts nothing, so subscribers only see events that carry at
        // least one connection.
        if (!persistedFriendConnections.isEmpty()) {
            EventBus.getDefault().post(new PersistedFriendConnectionsEvent(
                    subjectId,
                    persistedFriendConnections
            ));
        }
    }
}
