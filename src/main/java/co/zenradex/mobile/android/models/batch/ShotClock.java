/*
 * Gson model for the shot_clock setting: a duration plus a bidirectional flag, which reads false
 * when absent.
 */
package co.zenradex.mobile.android.models.batch;

import com.google.gson.annotations.SerializedName;

public class ShotClock {
    @SerializedName("duration")
    public long duration;

    @SerializedName("bidirectional")
    private boolean bidirectional;

    public long getDuration() {
        return this.duration;
    }

    public boolean isBidirectional() {
        return this.bidirectional;
    }
}
