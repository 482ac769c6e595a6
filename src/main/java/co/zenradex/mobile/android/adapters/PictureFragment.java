/*
 * Shows one profile photo at full size. onCreate reads the source URL, position, layout and
 * profile type from the arguments. onCreateView inflates the layout, wires a click to the listener
 * and starts a Picasso load, with the fragment itself as the Target. The Target callbacks toggle
 * the progress bar, put the bitmap into the image view and settle a performance timer started
 * before the request. onDestroy clears the bitmap and cancels requests tagged with this fragment.
 */
package co.zenradex.mobile.android.adapters;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.ProfileType;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PictureFragment extends Fragment implements Target {

    public static final String ARG_PROFILE_TYPE = "ARG_PROFILE_TYPE";
    public static final String ARG_SECTION_NUMBER = "ARG_SECTION_NUMBER";
    public static final String ARG_PHOTO_SOURCE = "ARG_PHOTO_SOURCE";
    public static final String ARG_RESOURCE_ID = "ARG_RESOURCE_ID";
    public static final String ARG_POS = "ARG_POS";

    public String picture;
    public int pos = 0;
    public int resId;
    private ProfileType mProfileType;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private String mEventId;

    OnImageSelectedListener mCallback;
    public void setListener(OnImageSelectedListener listener) {
        this.mCallback = listener;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int pos);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.picture = args.getString(ARG_PHOTO_SOURCE);
            this.pos = args.getInt(ARG_POS);
            // Falls back to the large card layout when no layout id was passed.
            this.resId = args.getInt(ARG_RESOURCE_ID, R.layout.view_picturecard_large);
            // May be null, which onCreateView handles like the user's own profile.
            this.mProfileType = (ProfileType) args.getSerializable(ARG_PROFILE_TYPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageView != null) {
            // Drops the view's reference to the loaded bitmap as the fragment goes away.
            mImageView.setImageBitmap(null);
        }
        // getActivity returns null once the fragment is detached, and Picasso.with needs a
        // context.
        if (getActivity() != null) {
            Picasso.with(getActivity()).cancelTag(this);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pictureView = inflater.inflate(this.resId, container, false);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Reports the position shifted down by one; for example, pos 3 sends 2.
                    mCallback.onImageSelected(pos - 1);
                }
            }
        });

        mImageView = (ImageView) pictureView.findViewById(R.id.profilePicture);
        mProgressBar = (ProgressBar) pictureView.findViewById(R.id.marker_progress);
        // A null or empty source means no request, no timer and no change to the progress bar.
        if (!(picture == null || picture.isEmpty())) {
            String timer;
            if (mProfileType == ProfileType.POTENTIAL) {
                timer = "PhotoDownload/PotentialProfileZoomedIn";
            } else if (mProfileType == ProfileType.MATCH) {
                timer = "PhotoDownload/MatchProfileZoomedIn";
            } else {
                timer = "PhotoDownload/MyProfileZoomedIn";
            }

            // The event id joins the timer name and the URL with no separator, for example
            // "PhotoDownload/MatchProfileZoomedIn" followed by "a/b.jpg", so each photo has its
            // own timer entry.
            mEventId = String.format("%s%s", timer, picture);
            PerfTimers.get().startTimer(timer, mEventId);

            // The image is resized to the window's pixel size before display.
            Point size = ImageUtils.getWindowSize(getActivity());
            SimpleTransformation transformation = new SimpleTransformation.Builder(getActivity())
                    .resize(size.x, size.y)
                    .build();

            // Skipping the memory cache both ways means each view creation issues a fresh load;
            // the tag lets onDestroy cancel it.
            Picasso.with(getActivity()).load(picture)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .transform(transformation)
                    .tag(this)
                    .into(this);
        }


        return pictureView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mImageView != null) {
            mImageView.setImageBitmap(bitmap);
            // Only loads served from the network are recorded; a result from disk or memory has
            // its timer cancelled instead, so cached loads do not enter the download timings.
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
        // The timer is cancelled whether or not the views still exist.
        PerfTimers.get().cancelTimer(mEventId);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Picasso calls this before the request runs, so the bar is visible during the download.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }
}
