/*
 * Holds one friend connection as a DBFlow model: a server id, the id of the subject it links to,
 * and the friend's first name, last name and photo URL, any of which may be null. localId is
 * package-private so that FriendConnection$Adapter can read and set the SQLite row key directly,
 * while the other fields go through their getters and setters.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.Nullable;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A friend who connects the player with a subject (a potential or a match).
 */
public class FriendConnection extends BaseModel {
    /**
     * SQLite row key. It is 0 until the first insert sets it.
     */
    long localId;

    private String id;
    private String subjectId;
    private String firstName;
    private String lastName;
    private String photoUrl;

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Nullable
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
