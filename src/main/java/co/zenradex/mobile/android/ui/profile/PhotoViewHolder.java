/*
 * Carousel card holder that loads a profile photo through Picasso with rounded corners chosen by
 * profile type, using itself as the Target and showing a progress bar while the load runs.
 * bindData records the Photo and starts the load. The load picks a PerfTimers key from the profile
 * type, starts a timer keyed by that key plus the URL, cancels any earlier request for the same
 * image view and clears the old bitmap. The Target callbacks hide the progress bar, show the
 * bitmap and stop or cancel the timer. Tapping the photo posts an OpenProfileGalleryEvent with the
 * card's adapter position.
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
import android.widget.ProgressBar;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.OpenProfileGalleryEvent;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.ProfileType;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.ProfileRoundedCornersTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class PhotoViewHolder extends RecyclerView.ViewHolder implements Target {
    @NonNull
    public ImageView mImageView;
    /**
     * May be null when the inflated card has no progress_bar view, hence the null checks in the
     * callbacks.
     */
    private ProgressBar mProgressBar;
    @Nullable
    public Photo mPhoto;
    @NonNull
    public ProfileType mProfileType;
    @Nullable
    private String mEventId;

    private View.OnClickListener mCardPhotoClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the card has no
            // adapter position, such as during a pending data change or a removal.
            EventBus.getDefault().post(new OpenProfileGalleryEvent(getAdapterPosition()));
        }
    };

    public PhotoViewHolder(@NonNull View view, @NonNull ProfileType profileType) {
        super(view);
        mProfileType = profileType;
        mImageView = (ImageView) view.findViewById(R.id.profile_photo);
        mImageView.setOnClickListener(mCardPhotoClicked);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    public void bindData(@NonNull Context context, @NonNull Photo photo) {
        mPhoto = photo;
        loadPhoto(context, photo);
    }

    private void loadPhoto(@NonNull Context context, @Nullable Photo photo) {
        if (photo == null) {
            Timber.v("Cannot load profile photo - null Photo model");
        } else {
            String photoUrl = photo.getSource();
            Timber.v("Loading thumbnail: %s", photoUrl);
            if (StringUtils.isBlank(photoUrl)) {
                Timber.v("Cannot load profile photo - blank url");
            } else {
                String startTimerKey;
                // Every profile type gets a key here: anything other than POTENTIAL or MATCH falls
                // back to the MyProfileCarousel key.
                if (mProfileType == ProfileType.POTENTIAL) {
                    startTimerKey = "PhotoDownload/PotentialProfileCarousel";
                } else if (mProfileType == ProfileType.MATCH) {
                    startTimerKey = "PhotoDownload/MatchProfileCarousel";
                } else {
                    startTimerKey = "PhotoDownload/MyProfileCarousel";
                }

                mEventId = String.format("%s%s", startTimerKey, photoUrl);
                PerfTimers.get().startTimer(startTimerKey, mEventId);

                ProfileRoundedCornersTransformation transformation = new ProfileRoundedCornersTransformation.Builder(context)
                        .resizeDimen(R.dimen.profile_carousel_item_width, R.dimen.profile_carousel_item_height)
                        .crop(BaseTransformation.CropType.TOP_CENTER)
                        .profileType(mProfileType)
                        .build();

                Picasso picasso = Picasso.with(context);
                // The request below is tagged with mImageView, so this cancels the request left by
                // the card's previous bind and keeps a stale photo from landing in a recycled
                // card.
                picasso.cancelTag(mImageView);
                mImageView.setImageBitmap(null); // pre-clear the bitmap

                picasso.load(photoUrl)
                        .transform(transformation)
                        .tag(mImageView)
                        .into(this);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Hidden on both success and failure; onPrepareLoad is what shows it.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        mImageView.setImageBitmap(bitmap);
        if (!StringUtils.isBlank(mEventId)) {
            // Network downloads stop the timer; loads served from memory or disk cancel it.
            if (from == Picasso.LoadedFrom.NETWORK) {
                PerfTimers.get().stopTimer(mEventId);
            } else {
                PerfTimers.get().cancelTimer(mEventId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(mEventId)) {
            PerfTimers.get().cancelTimer(mEventId);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
