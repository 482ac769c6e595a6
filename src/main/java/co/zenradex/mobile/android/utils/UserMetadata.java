/*
 * Supplies context for crash reports. getPlayerInfo loads player data and swallows any failure.
 * setCrittercismMetadata builds a map from the Facebook profile and build config, sends it to
 * Crittercism as JSON with the profile id as the username, and saves the same JSON text under
 * "metadata" in the OTHER prefs. castToMap narrows an untyped value to a map, or returns null.
 */
package co.zenradex.mobile.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.models.facebook.FacebookProfile;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.crittercism.app.Crittercism;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class UserMetadata {
    public static final String CLIENT_API_VERSION = "clientApiVersion";
    public static final String GIT_SHA = "gitSha";
    public static final String GENDER = "gender";
    public static final String MATCH_COUNT = "matchCount";
    public static final String IS_REGISTERED = "isRegistered";
    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String IS_WAIT_LISTED = "isWaitListed";
    public static final String POTENTIAL_STATUS = "potentialStatus";
    public static final String FEEDBACK_CODE = "feedbackCode";
    public static final String TOKEN_EXPIRATION = "tokenExpiration";
    public static final String POTENTIAL_COUNT = "potentialCount";
    public static final String ACCESS_TOKEN = "accessToken";

    /**
     * Returns the argument unchanged when it is non-null. Otherwise it queries the stored data,
     * logs any exception as a warning and returns null.
     */
    @Nullable
    public PlayerInfo getPlayerInfo(@Nullable PlayerInfo playerInfo) {
        if (playerInfo == null) {
            try {
                playerInfo = PlayerInfoQueryHandler.getData();
            } catch (Exception e) {
                // Yeah, don't crash. That is intended.
                Timber.w(e, "Unable to get Player data");
                playerInfo = null;

            }
        }

        return playerInfo;
    }

    /**
     * Sets a JSON blob as metadata to be sent to Crittercism whenever an error occurs
     *
     * @param profile the Facebook profile of the current user
     */
    public void setCrittercismMetadata(@NonNull FacebookProfile profile) {
        Map<String, Object> metadata = new HashMap<>();

        // The email is only added when it is not blank, while the name is always put into the map.
        if (StringUtils.isNotBlank(profile.getEmail())) {
            metadata.put("fb_email", profile.getEmail());
        }

        // Add the client version and git SHA
        metadata.put("hinge_api_version", BuildConfigManager.getInstance().getClientVersion());
        metadata.put("git SHA", BuildConfigManager.getInstance().getGitSha());

        // Adding Facebook name
        metadata.put("fb_full_name", profile.getName());

        final JSONObject jsonObject = new JSONObject(metadata);

        Crittercism.setUsername(profile.getId());
        Crittercism.setMetadata(jsonObject);

        // Saving the metadata
        Prefs.get(Prefs.Storage.OTHER).putString("metadata", jsonObject.toString());
    }

    @Nullable
    public Map<String, Object> castToMap(@Nullable Object tabValue) {
        // Make sure that we have a proper tab
        HashMap<String, Object> tab = null;

        // The instanceof test is false for null. The cast then requires a HashMap, so any other
        // Map type, such as a TreeMap, throws ClassCastException, which is logged and leaves the
        // result null. The key and value types are not checked.
        if (tabValue != null && tabValue instanceof Map) {
            try {
                tab = (HashMap<String, Object>) tabValue;
            } catch (ClassCastException e) {
                Timber.e(e, "Could not properly cast metadata tab");
            }
        }
        return tab;
    }
}
