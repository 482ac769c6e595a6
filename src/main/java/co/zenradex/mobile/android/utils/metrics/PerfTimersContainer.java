package co.zenradex.mobile.android.utils.metrics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that shows the loaded image in its view and ends the download timer started
 * under its id: stopped when the image came from the network, cancelled when it came from a
 * cache or failed. Picasso holds targets weakly: the caller keeps it until the load ends.
 */
public class PerfTimersContainer implements Target {

    private final ImageView mImageView;
    private final String mTimerId;

    public PerfTimersContainer(@NonNull ImageView imageView, @NonNull String timerId) {
        mImageView = imageView;
        mTimerId = timerId;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mImageView.setImageBitmap(bitmap);
        // A memory or disk hit downloads nothing, so its timer is dropped instead of being
        // reported as a near-zero download.
        if (from == Picasso.LoadedFrom.NETWORK) {
            PerfTimers.get().stopTimer(mTimerId);
        } else {
            PerfTimers.get().cancelTimer(mTimerId);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load is dropped unreported, and its id leaves the timer map.
        PerfTimers.get().cancelTimer(mTimerId);
    }

    /**
     * Left empty, so the view keeps its current image until the bitmap arrives.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
