/*
 * Static helpers that convert between the profile codes: gender M/F, orientation G/S/B and
 * interested-in M/F/B. One helper picks a placeholder drawable by gender. getPostSettings builds a
 * PostSettings from the USER_SETTINGS prefs, derives the orientation from the stored gender and
 * interest with getOrientation, and takes the play mode from the stored player info.
 */
package co.zenradex.mobile.android.utils;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.models.sync.PostSettings;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;

public final class SettingsUtils {

    /**
     * Example: gender M with orientation S gives F. Any unknown or empty code falls through to B.
     * Both arguments must be non-null because equals is called on them.
     */
    public static String getInterestedIn(final String gender, final String orientation) {

        String interestedIn;
        if (gender.equals("M") && orientation.equals("G")) {
            interestedIn = "M";

        } else if (gender.equals("M") && orientation.equals("S")) {
            interestedIn = "F";

        } else if (gender.equals("F") && orientation.equals("G")) {
            interestedIn = "F";

        } else if (gender.equals("F") && orientation.equals("S")) {
            interestedIn = "M";

        } else {
            // any other combination
            interestedIn = "B";
        }

        return interestedIn;
    }

    /**
     * Reverses getInterestedIn: B stays B, a matching gender gives G, and anything else gives S,
     * so gender F with interest M gives S. interestedIn must be non-null.
     */
    public static String getOrientation(final String gender, final String interestedIn) {

        String orientation;
        if (interestedIn.equals("B")) {
            orientation = "B";
        } else if (gender.equals(interestedIn)) {
            orientation = "G";
        } else {
            orientation = "S";
        }

        return orientation;
    }

    public static int getPlaceHolder(final String gender) {

        int placeHolderId;
        // Every gender other than M, including an empty string, gets the female placeholder.
        if (gender.equals("M")) {
            placeHolderId = R.drawable.placeholder_image_m;
        } else {
            placeHolderId = R.drawable.placeholder_image_f;
        }

        return placeHolderId;
    }

    public static PostSettings getPostSettings() {

        PostSettings postSettings = new PostSettings();

        Prefs settings = Prefs.get(Prefs.Storage.USER_SETTINGS);

        postSettings.email = settings.getString("email", "");

        postSettings.gender = settings.getString("gender", "");
        String interestedIn = settings.getString("interested", "");
        postSettings.orientation = getOrientation(postSettings.gender, interestedIn);

        // ageRange
        postSettings.max_age = Long.valueOf(settings.getString("max_age", "30"));
        postSettings.min_age = Long.valueOf(settings.getString("min_age", "30"));

        // location
        postSettings.lat = settings.getFloat("lat", 0);
        postSettings.location_string = settings.getString("location_string", "");
        postSettings.lng = settings.getFloat("lng", 0);

        postSettings.get_daily_batch_alerts = settings.getBoolean("notifications_batch", true);

        postSettings.get_email_pro_tips = settings.getBoolean("get_email_pro_tips", false);
        postSettings.get_email_product_announcements = settings.getBoolean("get_email_product_announcements", false);
        postSettings.get_email_queue_match_reminders = settings.getBoolean("get_email_queue_match_reminders", false);

        postSettings.threshold = 4L;

        // Play mode
        PlayerInfo info = PlayerInfoQueryHandler.getData();
        // play_mode stays unset when there is no player info; a blank mode becomes "R".
        if (info != null) {
            postSettings.play_mode = StringUtils.isNotBlank(info.mode) ? info.mode : "R"; // Default play mode
        }

        return postSettings;
    }
}
