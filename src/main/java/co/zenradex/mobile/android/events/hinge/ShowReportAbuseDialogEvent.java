/*
 * Immutable event holding what a report-abuse dialog needs: where the report was placed, the
 * reported fbid and the object id. All three fields are final and set once in the constructor, and
 * each getter returns its value unchanged.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.models.sync.ReportAbuse;

public class ShowReportAbuseDialogEvent {
    @NonNull
    private final ReportAbuse.Placement mPlacement;
    @NonNull
    private final String mReportedFbid;
    @NonNull
    private final String mObjectId;

    public ShowReportAbuseDialogEvent(@NonNull ReportAbuse.Placement placement, @NonNull String reportedFbid, @NonNull String objectId) {
        mPlacement = placement;
        mReportedFbid = reportedFbid;
        mObjectId = objectId;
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
}
