/*
 * Gson model for one candidate in the batch response. It holds a priority, a PotentialSubject, a
 * degree, rating and view state, and the candidate's mutual friends. The name, event and fbid
 * accessors delegate to the subject. compareTo lets a list of candidates be sorted by priority.
 */
package co.zenradex.mobile.android.models.batch;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.profile.Friend;
import co.zenradex.mobile.android.models.profile.PotentialSubject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Potential implements Comparable<Potential> {
    public static final int POTENTIAL_DEGREE_THROUGH_SOCIAL_NETWORK = -1;

    @SerializedName("priority")
    public int priority;

    @SerializedName("subject")
    public PotentialSubject subject;

    @SerializedName("subject_saved_user")
    public boolean subject_saved_user;

    @SerializedName("degree")
    public int degree;

    @SerializedName("rated")
    boolean rated;

    @SerializedName("rated_twice_timestamp")
    String rated_twice_timestamp;

    @SerializedName("view_state")
    String view_state;

    @SerializedName("saved")
    boolean saved;

    boolean migrated;
    public String id;

    @SerializedName("mutual_friends")
    public ArrayList<Friend> mutual_friends = new ArrayList<Friend>();

    public boolean hasEvent() {
        // Reads through subject without a null check. Returns true when the subject's event id
        // list has at least one entry.
        return subject.getEvent_id_list().size() > 0;
    }

    public String getFirstName() {
        return subject.getFirst_name();
    }

    public String getShortName() {
        // Builds the first name plus the last initial, e.g. first "Kim" and last "Park" give "Kim
        // P.". An empty last name gives the first name alone.
        return subject.getLast_name().isEmpty() ? subject.getFirst_name()
                : subject.getFirst_name() + " " + subject.getLast_name().substring(0, 1) + ".";
    }

    @Nullable
    public String getFbid() {
        // This is the only subject accessor that tolerates a missing subject; it returns null in
        // that case.
        return subject == null ? null : subject.getFbid();
    }

    public ArrayList<Friend> getFriends() {
        return mutual_friends;
    }

    public Friend getFirstFriend() {
        // Returns null both when the list is null and when it is empty.
        return mutual_friends == null || mutual_friends.isEmpty() ? null : mutual_friends.get(0);
    }

    @Override
    public int compareTo(@NonNull Potential another) {
        // Boxes the value and uses Integer.compareTo, so no subtraction can overflow. Lower
        // priority sorts first, e.g. 2 before 5.
        return ((Integer) priority).compareTo(another.priority);
    }
}
