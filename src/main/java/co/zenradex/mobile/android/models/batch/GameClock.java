/*
 * Gson model for the game_clock setting, which holds a single duration value.
 */
package co.zenradex.mobile.android.models.batch;

import com.google.gson.annotations.SerializedName;

public class GameClock {
    @SerializedName("duration")
    public long duration;

    public long getDuration() {
        return this.duration;
    }
}
