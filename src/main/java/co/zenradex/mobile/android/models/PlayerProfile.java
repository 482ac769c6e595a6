/*
 * Keeps a user profile response plus a local cache timestamp. It also reads and rewrites the
 * stored profile in Reservoir under a key built from the current player's id.
 */
package co.zenradex.mobile.android.models;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.Result;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;

import com.anupcowkur.reservoir.Reservoir;
import com.google.gson.annotations.Expose;

import java.util.List;

import timber.log.Timber;

public class PlayerProfile extends BaseResponse {
    public static final String CACHE_KEY_SELF_PROFILE = "selfprofile";

    @Expose
    public Result result;

    /**
     * Set only by setCachedTimestamp, in milliseconds; it stays 0 until then.
     */
    private long mCacheTimestamp;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setCachedTimestamp() {
        mCacheTimestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
    }

    public long getCachedTimestamp() {
        return mCacheTimestamp;
    }

    public boolean isProfileComplete() {
        return result != null && result.getSubject() != null;
    }

    /**
     * Loads the cached profile for the current player, swaps in the new photo list and writes it
     * back under the same key. Any exception, whether from the cache or from a profile without a
     * result, is logged as a warning and not rethrown.
     */
    public static void updateCachedProfilePhotos(@NonNull List<Photo> photos) {
        try {
            PlayerProfile profile = Reservoir.get(buildCacheKey(PlayerInfoQueryHandler.getPlayerFbid()), PlayerProfile.class);
            if (profile != null) {
                profile.getResult().setPhotos(photos);
            }
            Reservoir.put(buildCacheKey(PlayerInfoQueryHandler.getPlayerFbid()), profile);
        } catch (Exception e) {
            Timber.w(e, "Failed to update cached profile photos");
        }
    }

    /**
     * Concatenates the prefix and the id directly, so id 123 gives selfprofile123.
     */
    public static String buildCacheKey(String fbid) {
        return CACHE_KEY_SELF_PROFILE + fbid;
    }
}
