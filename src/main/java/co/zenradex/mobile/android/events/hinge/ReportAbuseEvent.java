/*
 * Event describing one abuse report: a placement, the reported user's identifier, an object id and
 * a reason, all non-null and held in final fields.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.models.sync.ReportAbuse;

public class ReportAbuseEvent {

    @NonNull
    private final ReportAbuse.Placement mPlacement;

    @NonNull
    private final String mReportedFbid;

    @NonNull
    private final String mObjectId;

    @NonNull
    private final ReportAbuse.Reason mReason;

    /**
     * Keep the argument order: the two String parameters can be swapped without a compile error.
     */
    public ReportAbuseEvent(@NonNull ReportAbuse.Placement placement, @NonNull String reportedUserFbid, @NonNull String objectId, @NonNull ReportAbuse.Reason reason) {
        mPlacement = placement;
        mReportedFbid = reportedUserFbid;
        mObjectId = objectId;
        mReason = reason;
    }

    @NonNull
    public ReportAbuse.Placement getPlacement() {
        return mPlacement;
    }

    @NonNull
    public String getReportedFbid() {
        return mReportedFbid;
    }

    @NonNull
    public String getObjectId() {
        return mObjectId;
    }

    @NonNull
    public ReportAbuse.Reason getReason() {
        return mReason;
    }

}
