/*
 * Builds an ordered list of Photo objects from Instagram media blocks, keeping only image blocks
 * and tagging each photo with the Instagram service code and the block's id. Equality compares
 * hash codes built over that list.
 */
package co.zenradex.mobile.android.models.instagram;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;

import java.util.ArrayList;
import java.util.List;

public class InstagramPhotos {

    public final static String INSTAGRAM_MEDIA_TYPE_IMAGE = "image";

    @NonNull
    private List<Photo> mPhotoList = new ArrayList<>();

    public InstagramPhotos(@NonNull List<RecentMediaResponse.MediaBlock> mediaBlocks) {
        for (RecentMediaResponse.MediaBlock mediaBlock : mediaBlocks) {
            // Only type "image" passes and other types are dropped; each block needs a non-null
            // type and a standard-resolution image, or this line or the next throws.
            if (mediaBlock.getType().equals(INSTAGRAM_MEDIA_TYPE_IMAGE)) {
                Photo photo = mediaBlock.getImages().getStandardResolution();
                // Mutates the Photo held by the block itself, not a copy, so the block and this
                // list share the object.
                photo.setService(Photo.IG_SERVICE);
                photo.setId(mediaBlock.getId());
                mPhotoList.add(photo);
            }
        }
    }

    @NonNull
    public List<Photo> getPhotos() {
        return mPhotoList;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (obj instanceof InstagramPhotos) && (((InstagramPhotos)obj).hashCode() == this.hashCode());
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
                append(mPhotoList).
                toHashCode();
    }
}
