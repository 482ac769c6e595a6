/*
 * Cacheable event that holds the photos of one album type. The constructor tags each photo with
 * service "fb", then stores the caller's list itself, not a copy, so those Photo objects are
 * changed in place. Equality compares the hashes built from the photo list and the type. Both
 * fields are read from "data" and "type".
 */
package co.zenradex.mobile.android.models.facebook;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.events.CacheableEvent;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FacebookPhotos extends CacheableEvent {
    /**
     * One hour in millis
     */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = 3600000L;

    @SerializedName("type")
    @NonNull
    private Facebook.AlbumType mType;

    @SerializedName("data")
    @NonNull
    private List<Photo> mPhotoList;

    public FacebookPhotos(@NonNull List<Photo> photoList, @NonNull Facebook.AlbumType type) {
        mType = type;
        // An empty list passes through unchanged. A null list throws NullPointerException here,
        // before the type is stored.
        for (Photo photo : photoList) {
            photo.setService("fb");
        }
        mPhotoList = photoList;
    }

    @NonNull
    public Facebook.AlbumType getType() {
        return mType;
    }

    @NonNull
    public List<Photo> getPhotos() {
        return mPhotoList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof FacebookPhotos)) { return false; }

        FacebookPhotos rhsPhotos = (FacebookPhotos) o;
        return rhsPhotos.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(mPhotoList)
                .append(mType)
                .toHashCode();
    }

    @Override
    public long getMaximumCacheAge() {
        return CACHED_VALUE_MAX_AGE_MILLIS;
    }
}
