/*
 * Supplies square grid cells, each showing one photo downloaded with Picasso and cropped from the
 * top center. The constructor fixes the cell size once from the grid spacing, using a dimension
 * resource as a fallback. getView inflates a cell at that size only when no view is recycled, and
 * keeps the cell's ImageView in a holder tag. setPictures swaps the photo list, and every count
 * and lookup reads whichever list is current.
 */
package co.zenradex.mobile.android.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.utils.GridCellCalculator;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class PictureGalleryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Photo> pictures;
    /**
     * Side length in pixels, applied as both width and height to every newly inflated cell.
     */
    int cellSize;

    public PictureGalleryAdapter(FragmentManager fm, Context ctx, List<Photo> pictures) {
        mContext = ctx;
        this.pictures = pictures;

        int size = ImageUtils.getDimensionPixelSize(ctx, R.dimen.photo_picker_activity_grid_spacing);
        cellSize = GridCellCalculator.calculateSize(ctx, size, size);

        // A zero or negative computed size falls back to the indicator width dimension.
        if (cellSize <= 0) {
            cellSize = ImageUtils.getDimensionPixelSize(ctx, R.dimen.photo_picker_activity_main_indicator_width_alt);
        }
    }

    public List<Photo> getPictures() {
        return this.pictures;
    }

    public void setPictures(List<Photo> pictures) {
        // Replaces the list without notifying; the grid sees it on its next layout pass or after
        // notifyDataSetChanged.
        this.pictures = pictures;
    }

    public Photo getItem(int position) {
        return this.pictures.get(position);
    }

    public int getCount() {
        return this.pictures.size();
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        String url = getItem(position).getSource();
        PhotoViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cell is inflated with no parent, so its layout params are set explicitly on the
            // next line.
            convertView = inflater.inflate(R.layout.row_grid, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));

            holder = new PhotoViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.photo_grid_image);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }


        // If the layout lacks photo_grid_image, the cell is returned without starting a load.
        if (holder.image == null) {
            Timber.w("Target was null");
        } else if (!StringUtils.isBlank(url)) {
            SimpleTransformation transformation = new SimpleTransformation.Builder(mContext)
                    .resizeDimen(R.dimen.picture_gallery_image_width, R.dimen.picture_gallery_image_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();

            // Targeting the ImageView lets Picasso replace an earlier request still pending for a
            // recycled cell.
            Picasso.with(mContext).load(url)
                    .transform(transformation)
                    .into(holder.image);
        } else {
            // A blank URL is only logged with a UI breadcrumb tag, and no load starts.
            Timber.w("%s: Attempted to load empty url.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ImageProcessing));
        }

        return convertView;
    }

    static class PhotoViewHolder {
        public ImageView image;

        private PhotoViewHolder() {
        }
    }
}
