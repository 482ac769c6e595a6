/*
 * Posts every outgoing event with a stream id except MEMBER_ADDED and MEMBER_REMOVED events in one
 * PostEventsTask, the complement of the membership master's selection. start() filters the list
 * from persistence and queues the task only when something remains, otherwise setting state 3 and
 * returning false; tasks in state 1 run at once, and later state-1 changes run through
 * onTaskStateChanged.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.task.Task;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.task.PostEventsTask;
import com.calroto.transport.core.Event;
import com.calroto.transport.core.TransportClient;

import java.util.ArrayList;
import java.util.List;

public class PostNonMembershipEventsTaskMaster extends TaskMaster {
    private final SyncMaster.Persistence persistence;
    private final TransportClient transport;

    public PostNonMembershipEventsTaskMaster(com.calroto.tasks.manager.TaskManager abstractManager, SyncMaster.Persistence persistence, TransportClient transport) {
        super(abstractManager);
        this.persistence = persistence;
        this.transport = transport;
    }

    @Override
    public boolean start() {

        // Get outgoing events
        List<Event> outgoingEvents = persistence.getOutgoingEvents();
        // Sized to the outgoing list, the most it can hold, since filtering only removes events.
        List<Event> nonMembershipEvents = new ArrayList<Event>(outgoingEvents.size());
        for (Event event : outgoingEvents) {
            if (event.getStreamId() == null) continue;
            switch (event.getType()) {
                case MEMBER_ADDED:
                case MEMBER_REMOVED:
                    // This continue applies to the for loop, skipping the add below for membership
                    // events.
                    continue;
            }
            nonMembershipEvents.add(event);
        }
        // The list from persistence is emptied after copying; the task keeps its own
        // nonMembershipEvents list.
        outgoingEvents.clear();

        // Queue a task for the collected events
        if (!nonMembershipEvents.isEmpty()) {
            Task task = new PostEventsTask(transport, persistence, nonMembershipEvents).prepare();
            addTasks(new Task[]{task});
        }

        if (getTasks().isEmpty()) {

            setState(3);
            return false;
        } else {
            for (Task t : getTasks()) if (t.getState() == 1) runTask(t);
            return true;
        }
    }


    @Override
    protected void onTaskStateChanged(Task task, int taskIndex, int state) {
        if (state == 1) {
            runTask(task);
        }
    }
}
