/*
 * RecyclerView adapter for a list of Friend rows: each row is inflated from row_profile_friend and
 * the Friend at that position is handed to a FriendViewHolder built for the adapter's profile
 * type. setFriends replaces the list only when its contents differ. It then redraws all rows and
 * resets the stored last position, which callers read and write through the accessors.
 */
package co.zenradex.mobile.android.ui.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Friend;
import co.zenradex.mobile.android.models.profile.ProfileType;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendViewHolder> {
    @NonNull
    private final Context mContext;
    @NonNull
    private List<Friend> mFriends;
    @NonNull
    private final ProfileType mProfileType;
    private int mLastPosition = 0;

    public FriendAdapter(@NonNull Context context, @NonNull ProfileType profileType) {
        mContext = context;
        mFriends = new ArrayList<>();
        mProfileType = profileType;
        mLastPosition = 0;
    }

    public FriendAdapter(@NonNull Context context, @NonNull List<Friend> friends, @NonNull ProfileType profileType) {
        mContext = context;
        // The caller's list is kept by reference, not copied.
        mFriends = friends;
        mProfileType = profileType;
        mLastPosition = 0;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.row_profile_friend, null);
        return new FriendViewHolder(view, mProfileType);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        Friend friend = getFriend(position);

        // getFriend returns null for an out-of-range position, and in that case the holder keeps
        // whatever it showed before.
        if (friend != null) {
            holder.bindData(mContext, friend);
        }
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    @Nullable
    public Friend getFriend(int position) {
        if(position < 0 || position >= getItemCount()) {
            return null;
        }

        return mFriends.get(position);
    }

    public void setFriends(@NonNull List<Friend> friends) {
        // don't refresh the list if we have the same set of friends
        if(!mFriends.equals(friends)) {
            mFriends = friends;
            mLastPosition = 0;
            notifyDataSetChanged();
        }
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int position) {
        // Only stored here; setFriends resets it to 0.
        mLastPosition = position;
    }
}
