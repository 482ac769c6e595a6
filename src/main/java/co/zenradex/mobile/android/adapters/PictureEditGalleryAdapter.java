/*
 * Feeds a pager of PictureEditFragment pages from one of two photo lists, selected by type. Type 0
 * uses pictures, where a photo whose mIsSet is false becomes an empty slot; any other value uses
 * facebookPictures, where every entry is shown. getItem builds each page's argument bundle, and
 * getItemPosition makes the pager rebuild its pages after notifyDataSetChanged.
 */
package co.zenradex.mobile.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.ui.profile.SelfProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class PictureEditGalleryAdapter extends FragmentStatePagerAdapter {

    ArrayList<Photo> pictures;
    List<Photo> facebookPictures;
    PictureFragment.OnImageSelectedListener lis;
    Context ctx;
    int type = 0;
    int resId;

    public PictureEditGalleryAdapter(FragmentManager fm, Context ctx, ArrayList<Photo> pictures) {
        super(fm);
        this.ctx = ctx;
        this.pictures = pictures;
        // The context must implement PictureFragment.OnImageSelectedListener, or this cast throws
        // ClassCastException.
        lis = (PictureFragment.OnImageSelectedListener) ctx;
        resId = R.layout.view_picturecard_large;
    }

    /**
     * setupFacebookPic is not read; choosing this overload is what selects the second list, by
     * setting type to 1.
     */
    public PictureEditGalleryAdapter(FragmentManager fm, Context ctx, List<Photo> pictures, int setupFacebookPic) {
        super(fm);
        this.ctx = ctx;
        this.facebookPictures = pictures;
        type = 1;
        lis = (PictureFragment.OnImageSelectedListener) ctx;
        resId = R.layout.view_picturecard_large;
    }

    public PictureEditGalleryAdapter(FragmentManager fm, SelfProfileFragment context, ArrayList<Photo> pictures) {
        super(fm);
        this.pictures = pictures;
        resId = R.layout.view_picturecard_large;
        lis = (PictureFragment.OnImageSelectedListener) context;
    }

    /**
     * Switches the list that getCount and getItem read, so the matching list must have been
     * supplied by a constructor.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void removeItem() {
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so list edits appear at once.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        new PictureEditFragment();
        Bundle args = new Bundle();
        if (type == 0) {
            if (pictures.get(position).mIsSet) {
                args.putBoolean("set",true);
                args.putString("picture", pictures.get(position).getSource());
                args.putInt("resId", resId);
                // pos is the page index; for example, the third page gets 2.
                args.putInt("pos", position);
            } else {
                // Only the flag is sent, so the fragment leaves picture null and shows an empty
                // card.
                args.putBoolean("set",false);
            }
        } else {
            Photo source = facebookPictures.get(position);

                args.putBoolean("set",true);
                args.putString("picture", facebookPictures.get(position).getSource());
                args.putInt("resId", resId);
                args.putInt("pos", position);

        }

        return PictureEditFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        if (type == 0) {
            return pictures.size();
        } else {
            return facebookPictures.size();
        }
    }
}
