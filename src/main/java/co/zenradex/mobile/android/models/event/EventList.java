/*
 * Response envelope that pairs status fields with a Result. The Result's objects list carries the
 * returned events and starts as an empty list.
 */
package co.zenradex.mobile.android.models.event;

import co.zenradex.mobile.android.data.model.Event;

import java.util.ArrayList;

public class EventList {
    public String err_code;
    public String server_time;
    public String offset_GMT;
    public String msg;
    public boolean success;
    public Result result;

    public class Result {

        public ArrayList<Event> objects = new ArrayList<Event>();
    }
}
