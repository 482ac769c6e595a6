/*
 * Profile that records when it was cached: setCachedTimestamp stores the current millisecond time,
 * and getCachedTimestamp returns it, or 0 until set.
 */
package co.zenradex.mobile.android.models.profile;

import co.zenradex.mobile.android.utils.lang.DateTimeUtils;

public class SubjectProfile extends Profile {
    private long mCacheTimestamp;

    public void setCachedTimestamp() {
        mCacheTimestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
    }

    public long getCachedTimestamp() {
        return mCacheTimestamp;
    }
}
