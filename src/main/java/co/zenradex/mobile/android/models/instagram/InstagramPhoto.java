/*
 * Photo variant whose source comes from its own url field.
 */
package co.zenradex.mobile.android.models.instagram;

import co.zenradex.mobile.android.models.profile.Photo;

import com.google.gson.annotations.Expose;

public class InstagramPhoto extends Photo {

    public static final String IMAGE_TYPE_LOW = "low_resolution";
    public static final String IMAGE_TYPE_STANDARD = "standard_resolution";
    public static final String IMAGE_TYPE_THUMBNAIL = "thumbnail";

    @Expose
    private String url;

    public String getUrl() {
        return this.url;
    }

    /**
     * Overrides Photo.getSource, so the parent's mSource and mUrl are ignored here; a null url
     * gives a null source.
     */
    @Override
    public String getSource() {
        return url;
    }
}
