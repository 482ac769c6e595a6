/*
 * Request body for a photo list plus two optional account strings, which keep their annotated JSON
 * keys and stay null unless their setters run.
 */
package co.zenradex.mobile.android.models.sync;

import co.zenradex.mobile.android.models.profile.Photo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PictureObject {
    public List<Photo> photos;

    @SerializedName("instagram_token")
    private String mInstagramToken;

    @SerializedName("instagram_id")
    private String mInstagramId;

    public PictureObject(List<Photo> photos) {
        this.photos = photos;
    }

    public void setInstagramToken(String instagramToken) {
        mInstagramToken = instagramToken;
    }

    public void setInstagramId(String instagramId) {
        mInstagramId = instagramId;
    }
}
