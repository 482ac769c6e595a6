/*
 * Builds a record for a match event: the type is lower-cased when the object is made, layer_only
 * is always true and the timestamp is the given start time.
 */
package co.zenradex.mobile.android.models.sync;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Metric for a match event; the type is stored in lower case.
 */
public class MatchMetric {

    @SerializedName("type")
    private String mType;

    @SerializedName("layer_only")
    private boolean mLayerOnly;

    @SerializedName("timestamp")
    private long mTimestamp;

    public MatchMetric(@NonNull String type, long startTime) {
        // toLowerCase without a locale follows the default locale; a null type throws here, for
        // example "Match" becomes "match".
        mType = type.toLowerCase();
        mLayerOnly = true;
        mTimestamp = startTime;
    }

    @Override
    public String toString() {
        return "{type: " + mType +
                ", layer_only: " + mLayerOnly +
                ", timestamp: " + mTimestamp +
                "}";
    }
}
