/*
 * Displays a list of Photo items as square grid cells whose side is computed from the screen, and
 * loads each image through Picasso with a resize and a top-center crop. A cell with no item, or
 * with an unset photo, is drawn as an empty box. The cell at mPosition is the main view. After
 * setOldPhoto registers a different earlier source, the main cell shows the old image, animates it
 * with to_middle, and ShrinkAnimationListener then reveals the background view holding the new
 * source. The flag is cleared after that one swap, so later redraws load the new source directly.
 * The context and the listener's holder are held weakly, and getView does no binding once the
 * context is gone.
 */
package co.zenradex.mobile.android.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.ui.dynamicgrid.BaseDynamicGridAdapter;
import co.zenradex.mobile.android.ui.dynamicgrid.DynamicGridView;
import co.zenradex.mobile.android.utils.GridCellCalculator;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class PictureGalleryDragAdapter extends BaseDynamicGridAdapter implements DynamicGridView.DynamicGridAdapterInterface {

    /**
     * Only the first half of the swap (to_middle) gets this duration; from_middle runs with
     * whatever duration its resource defines.
     */
    public static final long ANIMATION_DURATION_MILLIS = 1000;

    /**
     * Held weakly so the adapter does not keep the context alive; setEmptyBox and getView skip
     * their work when it has been cleared.
     */
    @NonNull
    WeakReference<Context> mContext;
    /**
     * setEmptyBox reads the previous item from this list, and setPhotos replaces only this field.
     */
    @NonNull
    List<Photo> mPhotos;
    /**
     * Created lazily on the first load with a non-blank source, then reused for every later load.
     */
    @Nullable
    Picasso mPicasso;
    /**
     * Pixel length used for both the width and the height of each cell.
     */
    int cellSize;
    /**
     * Index of the main-view cell; it defaults to the first cell.
     */
    int mPosition = 0;
    @Nullable Photo mOldPhoto;
    /**
     * Set by setOldPhoto and cleared by resetHasOldPhoto after one animated swap; mOldPhoto itself
     * is kept, so getOldImageSource still returns it afterwards.
     */
    boolean mHasOldPhoto = false;

    public PictureGalleryDragAdapter(@NonNull Context context, @NonNull List<Photo> photos) {
        super(context, photos, GridCellCalculator.DEFAULT_COLUMNS_COUNT);
        mContext = new WeakReference<>(context);
        mPhotos = photos;

        // The same margin is passed for both arguments; if the calculation gives zero or a
        // negative size, the main indicator width dimension is used as the cell size instead.
        int margin = ImageUtils.getDimensionPixelSize(context, R.dimen.photo_picker_activity_grid_margin);
        cellSize = GridCellCalculator.calculateSize(context, margin, margin);
        if (cellSize <= 0) {
            cellSize = ImageUtils.getDimensionPixelSize(context, R.dimen.photo_picker_activity_main_indicator_width);
        }
    }

    public int getCellSize() {
        return cellSize;
    }

    /**
     * Position 0 is always grey; for example, position 3 shows the add icon only when photo 2 is
     * set, so only the slot right after a set photo invites adding.
     */
    private void setEmptyBox(int position, @NonNull PhotoViewHolder holder) {
        final Context context = mContext.get();
        if (context != null) {
            if (position > 0 && mPhotos.get(position - 1).mIsSet) {
                Drawable drawable = getDrawable(context, R.drawable.ic_addpic_icon);
                holder.setImageDrawable(drawable);
            } else {
                holder.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_inactive));
                holder.setImageDrawable(null);
            }
        }
    }

    /**
     * On API 21 and later this uses Context.getDrawable; older versions fall back to
     * Resources.getDrawable.
     */
    @TargetApi(14)
    public Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Arms the swap animation for the next getView of the main position.
     */
    public void setOldPhoto(@NonNull Photo photo) {
        mOldPhoto = photo;
        mHasOldPhoto = true;
    }

    @Nullable
    public String getOldImageSource() {
        return mOldPhoto == null ? null : mOldPhoto.getSource();
    }

    /**
     * If the context is gone, convertView is returned as passed, possibly null, without binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        final Context context = mContext.get();
        if (context != null) {
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The view is inflated with a null parent, so the square layout params are set
                // explicitly on the next line.
                convertView = inflater.inflate(R.layout.row_grid, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));

                holder = new PhotoViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            if (item == null) {
                setEmptyBox(position, holder);
            } else {
                Photo photo = (Photo) item;
                String source = photo.getSource();

                if (!photo.mIsSet) {
                    setEmptyBox(position, holder);
                } else {
                    holder.setImageVisibility(View.VISIBLE);
                    // Cells other than the main one load only into the photo view; the background
                    // view is left untouched.
                    if (mPosition != position) {
                        loadUrlIntoTarget(context, source, holder.mPhotoImageView);
                    } else {
                        //Main view
                        loadUrlIntoTarget(context, source, holder.mBackgroundImageView);
                        String oldImageSource = getOldImageSource();
                        // Example: old "a" and new "b" with the flag set gives true; the same
                        // source, a blank old source, or a cleared flag gives a plain load.
                        boolean hasChanged = mHasOldPhoto && StringUtils.isNotBlank(oldImageSource) && !oldImageSource.equals(source);
                        if (!hasChanged) {
                            loadUrlIntoTarget(context, source, holder.mPhotoImageView);
                        } else {
                            // The photo view keeps showing the old image while the background
                            // view, hidden by startChangeAnimation, receives the new source for
                            // the listener to reveal.
                            loadUrlIntoTarget(context, oldImageSource, holder.mPhotoImageView);
                            startChangeAnimation(context, holder);
                            loadUrlIntoTarget(context, source, holder.mBackgroundImageView);
                            // hasChanged is true in this branch, so the flag is cleared and the
                            // next redraw takes the plain path.
                            resetHasOldPhoto(hasChanged);
                        }

                    }
                }
            }
        } else {
            Timber.w("The Picture Gallery Drag Adapter no longer has a valid reference to Context");
        }
        return convertView;
    }

    /**
     * Passing false does nothing.
     */
    public void resetHasOldPhoto(boolean hasChanged) {
        if (hasChanged) {
            mHasOldPhoto = false;
        }
    }

    /**
     * Hides the background view and shrinks the photo view; ShrinkAnimationListener performs the
     * second half when this animation ends.
     */
    public void startChangeAnimation(@NonNull Context context, @NonNull PhotoViewHolder holder) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        holder.startAnimation(animation);
        holder.setBackgroundImageVisibility(View.INVISIBLE);
        animation.setAnimationListener(new ShrinkAnimationListener(context, holder));
    }

    /**
     * A null or blank source does nothing, so the target keeps whatever image it already shows,
     * including one left on a recycled view. Each call builds a new transformation sized from the
     * picture_gallery dimensions.
     */
    public void loadUrlIntoTarget(@NonNull Context context, @Nullable String source, @NonNull ImageView target) {
        if (!StringUtils.isBlank(source)) {
            if (mPicasso == null) {
                mPicasso = Picasso.with(context);
            }
            SimpleTransformation transformation = new SimpleTransformation.Builder(context)
                    .resizeDimen(R.dimen.picture_gallery_image_width, R.dimen.picture_gallery_image_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();
            mPicasso.load(source)
                    .transform(transformation)
                    .into(target);
        }
    }

    public void setPhotos(@NonNull List<Photo> photos) {
        mPhotos = photos;
    }

    /**
     * The new main index takes effect the next time getView runs for the affected cells.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Most accessors skip the call when their view is null, so a layout lacking either id does not
     * crash those calls.
     */
    public static class PhotoViewHolder {
        private ImageView mPhotoImageView;

        private ImageView mBackgroundImageView;

        private PhotoViewHolder(View view) {
            mPhotoImageView = (ImageView) view.findViewById(R.id.photo_grid_image);
            mBackgroundImageView = (ImageView) view.findViewById(R.id.photo_grid_background_image);
        }

        public void setImageDrawable(@Nullable Drawable drawable) {
            if (mPhotoImageView != null) {
                mPhotoImageView.setImageDrawable(drawable);
            }
        }

        public void setPhotoImageView(ImageView photoImageView) {
            mPhotoImageView = photoImageView;
        }

        public void setBackgroundPhotoImageView(ImageView mBackgroundImageView) {
            this.mBackgroundImageView = mBackgroundImageView;
        }

        public void setBackgroundColor(@ColorInt int color) {
            if (mBackgroundImageView != null) {
                mBackgroundImageView.setBackgroundColor(color);
            }
        }

        public void startAnimation(Animation animation) {
            if (mPhotoImageView != null) {
                mPhotoImageView.startAnimation(animation);
            }
        }

        public void setImageVisibility(int visibility) {
            if (mPhotoImageView != null) {
                mPhotoImageView.setVisibility(visibility);
            }
        }

        public void setBackgroundImageVisibility(int visibility) {
            if (mBackgroundImageView != null) {
                mBackgroundImageView.setVisibility(visibility);
            }
        }

    }

    /**
     * Holds the context and holder weakly so a pending animation does not keep them alive.
     */
    static class ShrinkAnimationListener implements Animation.AnimationListener {
        WeakReference<Context> mContext;
        WeakReference<PhotoViewHolder> mHolder;

        public ShrinkAnimationListener(@NonNull Context context, @NonNull PhotoViewHolder holder) {
            this.mContext = new WeakReference<>(context);
            this.mHolder = new WeakReference<>(holder);
        }


        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            final Context context = mContext.get();
            final PhotoViewHolder holder = mHolder.get();
            // If either reference was cleared, nothing happens, and the background view stays
            // invisible.
            if (holder != null && context != null) {
                Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);
                holder.mBackgroundImageView.startAnimation(animation2);
                holder.setBackgroundImageVisibility(View.VISIBLE);
                // After this, the background view showing the new source is the visible image.
                holder.setImageVisibility(View.INVISIBLE);
            }
        }
    }
}
