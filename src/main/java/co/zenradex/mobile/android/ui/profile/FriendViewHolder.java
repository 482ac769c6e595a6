/*
 * Row holder that shows a friend's first and last names and loads a circular, top-centre-cropped
 * thumbnail into its icon through Picasso, acting as the Picasso Target itself. bindData fills in
 * the names, builds the photo URL from the icon's pixel size and starts the load. For potential
 * and match profiles it also starts a PerfTimers timer under an id made from the timer key and the
 * URL. The Target callbacks then show the bitmap and either stop that timer for network loads or
 * cancel it for cache hits and failures.
 */
package co.zenradex.mobile.android.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Friend;
import co.zenradex.mobile.android.models.profile.ProfileType;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.CropCircleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import timber.log.Timber;

public class FriendViewHolder extends RecyclerView.ViewHolder implements Target {
    @NonNull
    private ImageView mImageView;
    @NonNull
    private TextView mFirstNameText;
    @NonNull
    private TextView mLastNameText;
    private Friend mFriend;
    @NonNull
    private ProfileType mProfileType;
    @Nullable
    private String mEventId;

    public FriendViewHolder(View view, @NonNull ProfileType profileType) {
        super(view);
        mProfileType = profileType;
        mImageView = (ImageView) view.findViewById(R.id.friend_icon);
        mFirstNameText = (TextView) view.findViewById(R.id.friend_first_name);
        mLastNameText = (TextView) view.findViewById(R.id.friend_last_name);
    }

    public void bindData(@NonNull Context context,
                         @NonNull Friend friend) {
        mFriend = friend;
        mFirstNameText.setText(mFriend.getFirstName());
        mLastNameText.setText(mFriend.getLastName());

        int width = ImageUtils.getDimensionPixelSize(context, R.dimen.profile_friend_row_icon_width, true);
        int height = ImageUtils.getDimensionPixelSize(context, R.dimen.profile_friend_row_icon_height, true);
        loadPhoto(context, friend.getPhotoUrl(width, height));
    }

    private void loadPhoto(@NonNull Context context, String photoUrl) {
        Timber.v("Loading thumbnail: %s", photoUrl);
        // A blank URL starts no request and leaves the icon showing whatever it last held.
        if (StringUtils.isBlank(photoUrl)) {
            Timber.v("Cannot load profile photo - blank url");
        } else {
            String startTimerKey = null;
            // Only POTENTIAL and MATCH get a timer key. For any other type startTimerKey stays
            // null and the whole load below is skipped.
            if (mProfileType == ProfileType.POTENTIAL) {
                startTimerKey = "PhotoDownload/PotentialFriend";
            } else if (mProfileType == ProfileType.MATCH) {
                startTimerKey = "PhotoDownload/MatchFriend";
            }

            if(startTimerKey != null) {
                // Example: key PhotoDownload/MatchFriend with URL u gives the id
                // PhotoDownload/MatchFriendu, so each URL gets its own timer.
                mEventId = String.format("%s%s", startTimerKey, photoUrl);
                PerfTimers.get().startTimer(startTimerKey, mEventId);

                CropCircleTransformation transformation = new CropCircleTransformation.Builder(context)
                        .resizeDimen(R.dimen.profile_friend_row_icon_width, R.dimen.profile_friend_row_icon_height)
                        .crop(BaseTransformation.CropType.TOP_CENTER)
                        .build();

                Picasso picasso = Picasso.with(context);
                // Drops any pending Picasso request tagged with the icon view before a new one
                // starts.
                picasso.cancelTag(mImageView);

                // into(this) sends the result to onBitmapLoaded or onBitmapFailed instead of
                // straight into the ImageView.
                picasso.load(photoUrl)
                        .noFade()
                        .transform(transformation)
                        .into(this);

                // Tag the view with the url being loaded into it.
                mImageView.setTag(photoUrl);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mImageView.setImageBitmap(bitmap);

        if(!StringUtils.isBlank(mEventId)) {
            // Network downloads stop the timer; loads served from memory or disk cancel it
            // instead.
            if(from == Picasso.LoadedFrom.NETWORK) {
                PerfTimers.get().stopTimer(mEventId);
            } else {
                PerfTimers.get().cancelTimer(mEventId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        if(!StringUtils.isBlank(mEventId)) {
            PerfTimers.get().cancelTimer(mEventId);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
