/*
 * Models a profile photo that Gson can decode, Android can parcel and callers can copy. getSource
 * prefers mSource and falls back to mUrl; getId, when no id is stored, cuts one out of that source
 * and caches it; getService defaults to the Facebook service code. Equality and hashing use only
 * height, width and source.
 */
package co.zenradex.mobile.android.models.profile;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.errors.BlankPhotoId;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Photo implements Parcelable {

    public static final String FB_SERVICE = "fb";
    public static final String IG_SERVICE = "ig";

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    @SerializedName("id")
    private String mId;
    @SerializedName("picture")
    private String mPicture;
    @SerializedName("source")
    private String mSource;
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    @SerializedName("service")
    private String mService;
    @SerializedName("images")
    private List<Image> images = new ArrayList<Image>();
    @SerializedName("url")
    private String mUrl;
    /**
     * Starts true for every instance and is not written to the parcel, so a restored photo gets
     * true again.
     */
    public boolean mIsSet = true;

    public Photo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; images is not in the parcel, so a restored
     * photo has an empty images list.
     */
    protected Photo(Parcel in) {
        this.mId = in.readString();
        this.mPicture = in.readString();
        this.mSource = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mService = in.readString();
        this.mUrl = in.readString();
    }

    /**
     * Copies id, picture, source, size and service; mUrl stays null and images is a new empty
     * list, so the copy's getSource ignores the original's mUrl.
     */
    public Photo(Photo copy) {
        this.mId = copy.mId;
        this.mPicture = copy.mPicture;
        this.mSource = copy.mSource;
        this.mWidth = copy.mWidth;
        this.mHeight = copy.mHeight;
        this.mService = copy.mService;
    }

    /**
     * The setters unbox height and width, so neither may be null.
     */
    public Photo(String id, Integer height, Integer width, String source, String picture, List<Image> images) {
        setId(id);
        setHeight(height);
        setWidth(width);
        setSource(source);
        setPicture(picture);
        this.images = images;
    }

    public Photo(String source, String picture) {
        this.mPicture = picture;
        this.mSource = source;
    }
    /**
     * Uses the same string as both source and picture.
     */
    public Photo(String picture) {
        this(picture, picture);
    }

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String picture) {
        this.mPicture = picture;
    }

    public String getSource() {
        return mSource == null && mUrl != null? mUrl : mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    @Nullable
    public String getId() {
        if (mId != null)
            return mId;

        // the id is taken from between the first two underscores of the source url
        String source = getSource();
        // For source "p_123_n.jpg" the first underscore is at 1, so start is 2, end is 5 and the
        // id is "123"; with no underscore at all, start becomes 0, the second search fails and the
        // id is null.
        int start = source.indexOf("_") + 1;
        int end = source.indexOf("_", start);
        mId = end >= 0 ? source.substring(start, end) : null;

        // A result the StringUtils check rejects is logged with a BlankPhotoId warning and stored
        // as null, so a later call parses the source again.
        if (StringUtils.isBlank(mId)) {
            Timber.w(new BlankPhotoId(), "Photo did not fit normal url pattern");
            mId = null;
        }
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public String getService() {
        return StringUtils.isBlank(mService) ? FB_SERVICE : mService;
    }

    public void setService(String service) {
        this.mService = service;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in the Parcel constructor, or
        // fields come back swapped.
        dest.writeString(this.mId);
        dest.writeString(this.mPicture);
        dest.writeString(this.mSource);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeString(this.mService);
        dest.writeString(this.mUrl);
    }

    @Override
    public boolean equals(Object obj) {
        // Two photos are equal when their hash codes over height, width and source match, so id,
        // service, picture and mUrl take no part.
        return (obj == this) || (obj instanceof Photo) && (hashCode() == obj.hashCode());
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
                append(mHeight).
                append(mWidth).
                append(mSource).
                toHashCode();
    }
}
