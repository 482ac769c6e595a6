/*
 * Pairs a subject id with a list of FriendConnection models. Both are stored by reference exactly
 * as given, so later changes to the caller's list show through getFriends.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.FriendConnection;

import java.util.List;

public class PersistedFriendConnectionsEvent {
    @NonNull
    private String mSubjectId;
    @NonNull
    private List<FriendConnection> mFriends;

    public PersistedFriendConnectionsEvent(@NonNull String subjectId, @NonNull List<FriendConnection> friendConnections) {
        mSubjectId = subjectId;
        mFriends = friendConnections;
    }

    @NonNull
    public String getSubjectId() {
        return mSubjectId;
    }

    @NonNull
    public List<FriendConnection> getFriends() {
        return mFriends;
    }
}
