/*
 * Cacheable event that identifies an album by id and a lowercase type string. Both values come
 * either from Gson, via "id" and "type", or from a constructor. Two albums are equal when their
 * HashCodeBuilder hashes of id and type match. Because the check uses instanceof, a CoverAlbum and
 * a ProfileAlbum with the same id and type compare equal.
 */
package co.zenradex.mobile.android.models.facebook;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.events.CacheableEvent;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FacebookAlbum extends CacheableEvent {
    /**
     * One hour in millis
     */
    public static final long CACHED_VALUE_MAX_AGE_MILLIS = 3600000L;

    @Expose
    @SerializedName("type")
    @Nullable
    private String mType;

    @Expose
    @SerializedName("id")
    @Nullable
    private String mId;

    public FacebookAlbum() { }

    public FacebookAlbum(@NonNull String albumId, Facebook.AlbumType type) {
        // Stores the enum's lowercase string form, so getType returns a String, not a
        // Facebook.AlbumType.
        mType = type.toLowerCaseString();
        mId = albumId;
    }

    /**
     * Copy constructor that the album subtypes call through super. rhs must be non-null, and its
     * id and type may be null.
     */
    public FacebookAlbum(FacebookAlbum rhs) {
        mType = rhs.getType();
        mId = rhs.getId();
    }

    @Nullable
    public String getType() {
        return mType;
    }

    @Nullable
    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof FacebookAlbum)) { return false; }

        FacebookAlbum rhsAlbum = (FacebookAlbum) o;
        return rhsAlbum.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(mId)
                .append(mType)
                .toHashCode();
    }

    @Override
    public long getMaximumCacheAge() {
        return CACHED_VALUE_MAX_AGE_MILLIS;
    }
}
