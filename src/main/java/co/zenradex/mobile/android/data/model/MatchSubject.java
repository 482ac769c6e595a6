/*
 * Holds one matched person as stored by MatchSubject$Adapter and derives display values from it.
 * These are a picture URL that falls back to a photo URL built from fbid, full and shortened names
 * with blank parts dropped, and a gender-based placeholder drawable.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.FacebookPhotos;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class MatchSubject extends BaseModel {

    /**
     * Package-private so the adapter can assign the row id; it stays 0 until the model is saved or
     * loaded.
     */
    long _id;
    public String fbid;
    public MainPicture main_picture;
    public String first_name;
    public String last_name;
    public String gender;
    public long   chat_enabled;
    public String last_seen;
    public boolean recent;

    public long getId() {
        return _id;
    }

    @Nullable
    public String getMainPictureUrl() {
        // Passes 0 for both width and height to the dimension overload.
        return getMainPictureUrl(0, 0);
    }

    @Nullable
    public String getMainPictureUrl(@NonNull FacebookPhotos.Size size) {
        String imageUrl = null;
        if(main_picture != null) {
            imageUrl = main_picture.getUrl();
        }
        // Falls back when there is no picture or when its getUrl returns null.
        if(imageUrl == null) {
            imageUrl = FacebookPhotos.getPhotoUrl(this.fbid, size);
        }
        return imageUrl;
    }

    @Nullable
    public String getMainPictureUrl(int width, int height) {
        String imageUrl = null;
        if(main_picture != null) {
            imageUrl = main_picture.getUrl();
        }
        if(imageUrl == null) {
            imageUrl = FacebookPhotos.getPhotoUrl(this.fbid, width, height, FacebookPhotos.Size.LARGE);
        }
        return imageUrl;
    }

    @NonNull
    public String getName() {
        // trim drops the joining space when one part is blank, so a first name "Ann" with no last
        // name gives "Ann".
        return (getFirstName() + " " + getLastName()).trim();
    }

    @NonNull
    public String getLastName() {
        return StringUtils.isNotBlank(last_name) ? last_name : "";
    }

    @NonNull
    public String getFirstName() {
        return StringUtils.isNotBlank(first_name) ? first_name : "";
    }

    @NonNull
    public String getTruncatedName(boolean applyPeriod) {
        final String firstName = getFirstName();
        final String lastName = getLastName();
        String lastInitial = StringUtils.isNotBlank(lastName) ? lastName.substring(0, 1) : "";
        // For example, "Ann" and "Lee" give "Ann L." with applyPeriod and "Ann L" without it.
        return String.format("%s %s", firstName, applyPeriod ? lastInitial + "." : lastInitial).trim();
    }

    public int getPlaceHolder() {
        // Only null or exactly "M" selects placeholder_image_m; any other value, such as "F" or
        // "m", selects placeholder_image_f.
        return (gender == null || gender.equals("M")) ? R.drawable.placeholder_image_m : R.drawable.placeholder_image_f;
    }
}
