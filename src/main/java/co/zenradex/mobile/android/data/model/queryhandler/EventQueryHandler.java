/*
 * Reads and replaces the stored Event rows through DBFlow. getValidEvents selects events that have
 * started by the given time and have not yet ended or have no end, and validEventsExist only
 * checks whether that list is empty. insertEvents first clears the whole Event table, then queues
 * a transaction on the TransactionManager. That transaction flags each event as attending when its
 * id appears in the index list, inserts it, and posts an EventsEvent with the result on the
 * default EventBus.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.SimpleTransactionListener;
import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.events.EventsEvent;
import co.zenradex.mobile.android.models.UserData;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EventQueryHandler {
    public static boolean validEventsExist(long nowMillis) {
        return !getValidEvents(nowMillis).isEmpty();
    }

    @NonNull
    public static List<Event> getValidEvents(long nowMillis) {
        final Condition startDateTimeValid =
                Condition.column("start_datetime").lessThanOrEq(nowMillis);

        final Condition endDateTimeValid =
                Condition.column("end_datetime").greaterThanOrEq(nowMillis);

        final Condition endDateTimeNull =
                Condition.column("end_datetime").isNull();

        // An event matches when start <= now and either end >= now or end is null; with now =
        // 1000, start 900 and null end matches, start 900 and end 950 does not, and start 1100
        // never does.
        final Condition.CombinedCondition combinedCondition = Condition.CombinedCondition
                .begin(startDateTimeValid)
                .and(Condition.CombinedCondition
                        .begin(endDateTimeValid)
                        .or(endDateTimeNull));

        final List<Event> validEvents = new Select().from(Event.class).where(combinedCondition).queryList();
        // A null result is turned into an empty list, so callers such as validEventsExist can call
        // isEmpty without a null check.
        if (validEvents == null) {
            return new ArrayList<Event>();
        }
        return validEvents;
    }

    public static void insertEvents(@NonNull final UserData userData) {
        final List<Event> events = userData.getEvents();
        // With no events in the user data nothing is deleted, so the previously stored events stay
        // in place.
        if ((events != null) && !events.isEmpty()) {
            insertEvents(events, userData.getEventList());
        }
    }

    public static void insertEvents(
            @NonNull final List<Event> events,
            @NonNull final List<String> eventIndexes
    ) {
        try {
            // The delete runs straight away, while the inserts below only run when the queued
            // transaction executes. A failed delete is only logged and the inserts still go ahead,
            // so new rows may land next to old ones.
            Delete.table(Event.class);
        } catch (final Exception e) {
            Timber.w(
                    e,
                    "%s: Failed to delete `Events` table.",
                    Breadcrumbs.getString(Breadcrumbs.Type.DATABASE, Breadcrumbs.Name.Generic)
            );
        }

        final ProcessModelInfo<Event> processModelInfo = ProcessModelInfo
            .withModels(events)
            .info(DBTransactionInfo.createSave())
            .result(new SimpleTransactionListener<List<Event>>() {
                @Override
                public void onResultReceived(final List<Event> result) {
                    // The listener receives the processed model list and broadcasts it to
                    // subscribers of EventsEvent.
                    EventBus.getDefault().post(new EventsEvent((ArrayList<Event>) result));
                }
            });

        final EventsInsertTransaction<Event> transaction = new EventsInsertTransaction<>
                (eventIndexes, processModelInfo);
        TransactionManager.getInstance().addTransaction(transaction);
    }

    public static class EventsInsertTransaction <EventModelClass extends Event> extends
            ProcessModelTransaction<EventModelClass> {

        private final List<String> mEventIndexes;

        public EventsInsertTransaction(
                @Nullable final List<String> eventIndexes,
                final ProcessModelInfo<EventModelClass> processModelInfo
        ) {
            super(processModelInfo, null);
            this.mEventIndexes = eventIndexes;
        }

        @Override
        public void processModel(final EventModelClass model) {
            // Membership is tested on the string form of event_id, so id 42 is attending only if
            // the list holds "42"; a null index list marks every event as not attending.
            model.attending = (mEventIndexes != null)
                    && mEventIndexes.contains(String.valueOf(model.event_id));

            // insert is used rather than save, which relies on the table having been emptied
            // above.
            model.insert();
        }
    }
}
