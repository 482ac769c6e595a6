/*
 * Pairs a match id with a MatchMetric built from the action and creation time given to the
 * constructor; the action is kept only inside that metric. toString delegates to the metric.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.models.sync.MatchMetric;

public class MatchMetricEvent {
    @NonNull
    private String mMatchId;
    @NonNull
    private MatchMetric mMatchMetric;

    public MatchMetricEvent(@NonNull String action, @NonNull String matchId, long createdAt) {
        mMatchId = matchId;
        mMatchMetric = new MatchMetric(action, createdAt);
    }

    @NonNull
    public MatchMetric getMatchMetric() {
        return mMatchMetric;
    }

    @NonNull
    public String getMatchId() {
        return mMatchId;
    }

    @Override
    public String toString() {
        return mMatchMetric.toString();
    }
}
