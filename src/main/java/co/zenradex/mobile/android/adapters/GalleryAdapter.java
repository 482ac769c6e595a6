/*
 * Pages through a list of photos, creating one PictureFragment per position. Each fragment
 * receives the photo's source, the profile type and the layout to inflate in its argument bundle.
 * As a FragmentPagerAdapter, it has getItem build a page's fragment only when the manager holds
 * none for that position.
 */
package co.zenradex.mobile.android.adapters;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.ProfileType;

import java.util.List;

public class GalleryAdapter extends FragmentPagerAdapter {

    private final List<Photo> mPhotos;
    private final ProfileType mProfileType;
    private final int mResourceId;

    public GalleryAdapter(@NonNull FragmentManager fm, @NonNull List<Photo> pictures, @NonNull ProfileType type) {
        // The page layout defaults to the large picture card.
        this(fm, pictures, type, R.layout.view_picturecard_large);
    }

    public GalleryAdapter(@NonNull FragmentManager fm, @NonNull List<Photo> pictures, @NonNull ProfileType type, @LayoutRes int resId) {
        super(fm);
        mPhotos = pictures;
        mProfileType = type;
        mResourceId = resId;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle extra = new Bundle();
        extra.putString(PictureFragment.ARG_PHOTO_SOURCE, mPhotos.get(position).getSource());
        extra.putSerializable(PictureFragment.ARG_PROFILE_TYPE, mProfileType);
        // No position is put in the bundle, so PictureFragment keeps its default pos of 0.
        extra.putInt(PictureFragment.ARG_RESOURCE_ID, mResourceId);

        Fragment f = new PictureFragment();
        f.setArguments(extra);
        return f;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }


}
