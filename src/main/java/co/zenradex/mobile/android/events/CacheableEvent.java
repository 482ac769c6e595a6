/*
 * Base for events that can be replayed from the EventBus sticky cache. A nonzero timestamp marks a
 * cached copy, and validity compares that copy's age with the maximum age each subclass defines.
 */
package co.zenradex.mobile.android.events;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public abstract class CacheableEvent {

    protected long mCacheTimestamp;

    public boolean isFromCache() {
        return mCacheTimestamp != 0L;
    }

    public long getCacheTimestamp() {
        return mCacheTimestamp;
    }

    public void setCacheTimestamp(long timestamp) {
        mCacheTimestamp = timestamp;
    }

    public abstract long getMaximumCacheAge();

    public long getCacheAge(long now) {
        return now - mCacheTimestamp;
    }

    public boolean isStillValid(long now) {
        // An event that was never cached (timestamp 0) is always valid; stamped at 1000 with a
        // maximum age of 500, it is valid at 1400 (age 400) but not at 1500.
        return !isFromCache() || getCacheAge(now) < getMaximumCacheAge();
    }

    public static void cacheResponse(CacheableEvent event, long currentTimestamp) {
        // The stamp is set before posting so that subscribers receiving the sticky copy see
        // isFromCache as true.
        event.setCacheTimestamp(currentTimestamp);
        Timber.d("Caching ApiResponse %s", event.getClass());
        EventBus.getDefault().postSticky(event);
    }
}
