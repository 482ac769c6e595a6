/*
 * Row model for an event that is read from JSON through its SerializedName keys and persisted by
 * Event$Adapter, with "id" filling event_id and "public" filling _public.
 */
package co.zenradex.mobile.android.data.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Model for Event objects
 */
public class Event extends BaseModel {

    /**
     * Database row id, set after insert; it stays 0 until then.
     */
    long _id;

    @SerializedName("id")
    public String event_id;

    @SerializedName("end_datetime")
    public int end_datetime;

    @SerializedName("checkinable")
    public boolean checkinable;

    @SerializedName("name")
    public String name;

    @SerializedName("location")
    public String location;

    @SerializedName("start_datetime")
    public int start_datetime;

    @SerializedName("public")
    public boolean _public;

    @SerializedName("active")
    public boolean active;

    public boolean attending;

    public Event() {
    }

}
