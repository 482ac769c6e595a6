/*
 * Holds the server's feature flags, which Gson fills from the keys named in each @SerializedName.
 * A flag that the JSON omits stays false, and the two clock objects stay null. Only nudge, layer,
 * read receipts and the two clocks have getters here.
 */
package co.zenradex.mobile.android.models.batch;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature class contains information about what feature flags are enabled
 */
public class Feature {

    // Map flags from SerializedName to field var
    @SerializedName("profile_editor")
    private boolean profile_editor;

    @SerializedName("profile_trend")
    private boolean profile_trend;

    @SerializedName("my_profile")
    private boolean my_profile;

    @SerializedName("viewed_me_counter")
    private boolean viewed_me_counter;

    @SerializedName("double_check")
    private boolean double_check;

    @SerializedName("nudge")
    private boolean nudge;

    @SerializedName("layer")
    private boolean layer;

    @SerializedName("read_receipts")
    private boolean readReceipts;

    @SerializedName("shot_clock")
    private ShotClock shotClock;

    @SerializedName("game_clock")
    private GameClock gameClock;

    private Map<String, Object> additionalProperties = new HashMap<>();

    public boolean getNudge() {
        return this.nudge;
    }

    public boolean getLayer() {
        return this.layer;
    }

    public boolean getReadReceipts() {
        return this.readReceipts;
    }

    @Nullable
    public ShotClock getShotClock() {
        return this.shotClock;
    }

    @Nullable
    public GameClock getGameClock() {
        return this.gameClock;
    }
}
