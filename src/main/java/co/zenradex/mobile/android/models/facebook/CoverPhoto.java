/*
 * Cacheable event that wraps an optional cover Photo, read from the "cover" key. Equality and
 * hashing depend only on that photo. hashCode feeds the photo into HashCodeBuilder, and equals
 * compares those hashes, logging at verbose level when two instances differ. getMaximumCacheAge
 * reports one hour.
 */
package co.zenradex.mobile.android.models.facebook;

import android.support.annotation.Nullable;

import co.zenradex.mobile.android.events.CacheableEvent;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

public class CoverPhoto extends CacheableEvent {
    /**
     * One hour in millis
     */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = 3600000L;

    @Expose
    @SerializedName("cover")
    @Nullable
    private Photo mCover;

    @SuppressWarnings("unused")
    public CoverPhoto() { }

    public CoverPhoto(@Nullable Photo cover) {
        mCover = cover;
    }

    public Photo getPhoto() {
        return mCover;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof CoverPhoto)) { return false; }

        CoverPhoto rhs = (CoverPhoto) o;

        Photo rhsPhoto = rhs.getPhoto();
        Photo myPhoto = getPhoto();

        // When the other photo is null, equality holds only if this photo is also null. Otherwise
        // the hash codes decide, so equal objects always share a hash.
        boolean isEqual = rhsPhoto == myPhoto;
        if (rhsPhoto != null) {
            isEqual = (hashCode() == rhs.hashCode());
        }

        if (!isEqual) {
            Timber.v("CoverPhoto %s does not match %s", rhsPhoto, myPhoto);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(mCover)
                .toHashCode();
    }

    @Override
    public long getMaximumCacheAge() {
        return CACHED_VALUE_MAX_AGE_MILLIS;
    }
}
