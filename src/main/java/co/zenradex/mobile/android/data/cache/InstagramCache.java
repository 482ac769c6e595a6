/*
 * Stores Instagram photos per Facebook id in the Reservoir disk cache and announces them on the
 * EventBus. setRecentMedia writes asynchronously and posts the photos once the write finishes,
 * whether or not it succeeded. getRecentMedia reads the entry asynchronously, but both outcomes of
 * the read end in a fresh InstagramAPI fetch rather than posting the cached photos.
 */
package co.zenradex.mobile.android.data.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.models.instagram.InstagramPhotos;
import co.zenradex.mobile.android.sync.InstagramAPI;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * Caches the most recent Instagram photos.
 */
public class InstagramCache {

    /**
     * Key template whose %s takes the Facebook id, so an id of "42" gives "ig:recent_media:42".
     */
    public static final String RECENT_MEDIA = "ig:recent_media:%s";

    // Singleton
    private static volatile InstagramCache mInstance;

    // List of cache keys related to Instagram
    private Set<String> mKeySet = new HashSet<>();

    private InstagramCache() { }

    public static InstagramCache getInstance() {
        if (mInstance == null) {
            synchronized (InstagramCache.class) {
                if (mInstance == null) {
                    mInstance = new InstagramCache();
                }
            }
        }

        return mInstance;
    }

    /**
     * Builds the key and records it in mKeySet; the set ignores a key that is already present, so
     * repeated calls for one id keep a single entry.
     */
    @NonNull
    private String getRecentMediaCacheKey(@NonNull final String fbid) {
        final String key = String.format(RECENT_MEDIA, fbid);
        mKeySet.add(key);
        return key;
    }

    public void setRecentMedia(@NonNull final String fbid,
                               @NonNull final InstagramPhotos instagramPhotos) {
        Reservoir.putAsync(getRecentMediaCacheKey(fbid), instagramPhotos,
                new RecentMediaSaveCallback(instagramPhotos));
    }

    public void getRecentMedia(@NonNull final String fbid,
                               WeakReference<Context> contextWeakReference) {
        Reservoir.getAsync(getRecentMediaCacheKey(fbid), InstagramPhotos.class,
                new RecentMediaCallback(contextWeakReference));
    }

    /**
     * Handles the result of the asynchronous read started by getRecentMedia.
     */
    public static class RecentMediaCallback implements ReservoirGetCallback<InstagramPhotos> {

        private WeakReference<Context> mContext;

        public RecentMediaCallback(WeakReference<Context> context) {
            mContext = context;
        }

        @Override
        public void onSuccess(InstagramPhotos resultObject) {
            Timber.v("RecentMediaCallback onSuccess");

            // A successful read deletes the entry under the current player's id from
            // PlayerInfoQueryHandler, not necessarily the id given to getRecentMedia, and then
            // starts a network fetch; the loaded photos are not posted. A failed delete is only
            // printed, and the fetch still runs.
            try {
                Reservoir.delete(InstagramCache.getInstance()
                        .getRecentMediaCacheKey(PlayerInfoQueryHandler.getPlayerFbid()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            InstagramAPI.getInstance().getRecentMedia();
        }

        @Override
        public void onFailure(Exception e) {
            // A failed or missing read also goes to the network.
            Timber.v("RecentMediaCallback onFailure, calling InstagramApiIntentServiceHelper");

            InstagramAPI.getInstance().getRecentMedia();
        }
    }

    /**
     * Holds the photos so they can be posted once the write completes.
     */
    public static class RecentMediaSaveCallback implements ReservoirPutCallback {

        private InstagramPhotos mPhotos;

        public RecentMediaSaveCallback(InstagramPhotos photos) {
            mPhotos = photos;
        }

        @Override
        public void onSuccess() {
            Timber.v("Successfully cached Instagram photos");
            EventBus.getDefault().post(mPhotos);
        }

        @Override
        public void onFailure(Exception e) {
            // The photos are posted even when caching fails, so subscribers get the data either
            // way.
            Timber.w(e, "Failed to set cached Instagram photos");

            EventBus.getDefault().post(mPhotos);
        }
    }
}
