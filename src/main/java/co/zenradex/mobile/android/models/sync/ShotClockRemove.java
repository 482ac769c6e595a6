/*
 * Request body for removing a clock; expiration_type takes SHOT_CLOCK or GAME_CLOCK, and
 * is_expiration is an int rather than a boolean.
 */
package co.zenradex.mobile.android.models.sync;

public class ShotClockRemove {

    public static final String SHOT_CLOCK = "shot_clock";

    public static final String GAME_CLOCK = "game_clock";

    public String subject_fbid;
    public int is_expiration;
    public String expiration_type;
}
