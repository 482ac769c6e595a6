/*
 * Decodes a recent-media response: the data array becomes MediaBlock objects, each with a type, an
 * id, the owning user and an image wrapper. Only the standard_resolution image is read, straight
 * into a Photo, so its url key lands in Photo.mUrl, which Photo.getSource returns when no source
 * is set. InstagramPhotos turns these blocks into its photo list.
 */
package co.zenradex.mobile.android.models.instagram;

import co.zenradex.mobile.android.models.profile.Photo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecentMediaResponse extends InstagramBaseResponse {
    @SerializedName("data")
    private ArrayList<MediaBlock> mData;

    public ArrayList<MediaBlock> getData() {
        return mData;
    }

    public static class MediaBlock {
        @SerializedName("type")
        private String mType;
        @SerializedName("images")
        private ImageWrapper mImages;
        @SerializedName("user")
        private InstagramUser mInstagramUser;
        @SerializedName("id")
        private String mId;

        public String getType() {
            return mType;
        }

        public ImageWrapper getImages() {
            return mImages;
        }

        public InstagramUser getUser() {
            return mInstagramUser;
        }

        public String getId() {
            return mId;
        }
    }

    public static class ImageWrapper {
        @SerializedName("standard_resolution")
        private Photo mStandardImage;

        public Photo getStandardResolution() {
            return mStandardImage;
        }
    }

    public static class InstagramUser {
        @SerializedName("id")
        private String mId;

        public String getId() {
            return mId;
        }

    }
}
