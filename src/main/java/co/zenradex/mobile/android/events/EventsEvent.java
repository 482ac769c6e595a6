/*
 * Holds the given Event list by reference, without copying it, and returns that same list from
 * getEvents.
 */
package co.zenradex.mobile.android.events;

import co.zenradex.mobile.android.data.model.Event;

import java.util.ArrayList;

public class EventsEvent {

    private final ArrayList<Event> mMatches;

    public EventsEvent(ArrayList<Event> matches) {
        mMatches = matches;
    }

    public ArrayList<Event> getEvents() {
        return mMatches;
    }
}
