/*
 * RecyclerView adapter for a profile's photo carousel: each position is a Photo shown in a
 * column_photo_card view through a PhotoViewHolder made for the adapter's profile type. setPhotos
 * swaps the list only when its contents differ, then resets the last position and redraws all
 * rows. getPhotos hands back the live list.
 */
package co.zenradex.mobile.android.ui.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.ProfileType;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
    @NonNull
    private final Context mContext;
    @NonNull
    private List<Photo> mPhotos;
    @NonNull
    private final ProfileType mProfileType;
    private int mLastPosition = 0;

    public PhotoAdapter(@NonNull Context context, @NonNull ProfileType profileType) {
        mContext = context;
        mPhotos = new ArrayList<>();
        mProfileType = profileType;
        mLastPosition = 0;
    }

    public PhotoAdapter(@NonNull Context context, @NonNull List<Photo> photos, @NonNull ProfileType profileType) {
        mContext = context;
        // The caller's list is kept by reference, not copied.
        mPhotos = photos;
        mProfileType = profileType;
        mLastPosition = 0;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.column_photo_card, null);
        return new PhotoViewHolder(view, mProfileType);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        Photo photo = getPhoto(position);

        // For an out-of-range position getPhoto yields null, and the holder is not rebound.
        if (photo != null) {
            holder.bindData(mContext, photo);
        }
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    @Nullable
    public Photo getPhoto(int position) {
        if(position < 0 || position >= getItemCount()) {
            return null;
        }

        return mPhotos.get(position);
    }

    public
    @NonNull
    List<Photo> getPhotos() {
        // Returns the adapter's own list, not a copy.
        return mPhotos;
    }

    public void setPhotos(@NonNull List<Photo> photos) {
        // don't refresh the list if we have the same set of photos
        if (!mPhotos.equals(photos)) {
            mPhotos = photos;
            mLastPosition = 0;
            notifyDataSetChanged();
        }
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int lastPosition) {
        // Only stored here; setPhotos resets it to 0.
        mLastPosition = lastPosition;
    }

}
