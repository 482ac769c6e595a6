/*
 * Adds a main picture to Subject and resolves its URL, falling back to a large Facebook photo URL
 * built from the inherited fbid when the picture or its URL is null.
 */
package co.zenradex.mobile.android.models.profile;

import co.zenradex.mobile.android.data.model.MainPicture;
import co.zenradex.mobile.android.utils.FacebookPhotos;

public class PotentialSubject extends Subject {

    protected MainPicture main_picture;

    public String getMainPictureUrl() {
        return getMainPictureUrl(0, 0);
    }

    public String getMainPictureUrl(final int width, final int height){
        String pictureUrl = main_picture != null ? main_picture.getUrl() : null;
        return pictureUrl != null ? pictureUrl : FacebookPhotos.getPhotoUrl(fbid, width, height, FacebookPhotos.Size.LARGE);
    }
}
