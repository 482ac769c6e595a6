/*
 * Holds the player's profile and game settings as a DBFlow model whose public fields
 * PlayerInfo$Adapter reads and writes directly. Any string may be null. When a column is missing
 * from a cursor, booleans load as false and numbers load as 0.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.NonNull;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The signed-in player: one row, named "cache".
 */
public class PlayerInfo extends BaseModel {
    /**
     * Row key set by the adapter after an insert. It is 0 while the model is not yet stored.
     */
    long _id;

    public String name;
    public String fbid;
    public String firstName;
    public String lastName;
    public String gender;
    public String email;
    public String image;
    public String mode;
    public String potentialstatus;
    public String feedbackCode;
    public boolean active;
    public boolean isWaitlisted;
    public boolean firstplay;
    public boolean firstpass;
    public boolean firstrate;
    public boolean shotClockBidirectional;
    public long potentialcount;
    public long matchcount;
    public long matchfetchdate;
    public long timeout;
    public long shotClockDuration;
    public long gameClockDuration;

    public boolean isActive() {
        return active;
    }

    public boolean isFirstPlay() {
        return firstplay;
    }

    @NonNull
    public String getShortName() {
        // Never returns null: a null first name gives "", and surrounding spaces are trimmed, so "
        // Ana " gives "Ana".
        return firstName == null ? "" : firstName.trim();
    }
}
