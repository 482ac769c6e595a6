/*
 * Holds the fields posted to create a new profile.
 */
package co.zenradex.mobile.android.models.sync;

public class NewProfile {
    public String play_mode;
    public String token;
    public String orientation;
    public String gender;
    public String email;
    public String location_string;

    public double lat;

    public double lng;

    public long chat_enabled;

    public long expires;

    /**
     * lat, lng and location_string are not set here, so they stay 0.0 and null until assigned
     * directly.
     */
    public NewProfile(String playMode, String token, String orientation, String gender, long chatEnabled, String email, long expires) {
        this.play_mode = playMode;
        this.token = token;
        this.orientation = orientation;
        this.gender = gender;
        this.chat_enabled = chatEnabled;
        this.email = email;
        this.expires = expires;
    }

    /**
     * Leaves out token, chat_enabled and expires.
     */
    public String toString() {
        return " playMode: " + play_mode + " orientation: " + orientation + " gender: " + gender + " Loc: " + location_string + " mLat: " + lat + " mLong: " + lng + " email: " + email;
    }
}
