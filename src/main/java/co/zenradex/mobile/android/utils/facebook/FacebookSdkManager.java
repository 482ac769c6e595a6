package co.zenradex.mobile.android.utils.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.ServerProtocol;

import timber.log.Timber;

/**
 * Thin wrapper over the static Facebook SDK calls, so callers can swap in another instance through
 * setInstance.
 */
public class FacebookSdkManager {

    private static volatile FacebookSdkManager sInstance;

    /**
     * Double-checked locking. The volatile field makes sure the unsynchronized first read sees a
     * fully constructed instance.
     */
    public static FacebookSdkManager getInstance() {
        if (sInstance == null) {
            synchronized (FacebookSdkManager.class) {
                if (sInstance == null) {
                    sInstance = new FacebookSdkManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces the shared instance for every later getInstance caller, for example with a subclass
     * that overrides the SDK wrappers.
     */
    public static void setInstance(@NonNull FacebookSdkManager instance) {
        sInstance = instance;
    }

    //--- Facebook's SDK ---//

    public boolean isInitialized() {
        return FacebookSdk.isInitialized();
    }

    public void sdkInitialize(@NonNull Context context) { FacebookSdk.sdkInitialize(context); }

    //--- Managed ---//

    @Nullable
    public AccessToken getAccessToken() {
        // With no context the SDK is never initialized here. This returns null until something
        // else has initialized it.
        return getAccessToken(null);
    }

    /**
     * Check the Facebook AccessToken singleton for a valid token.
     *
     * NOTE: This may attempt to initialize the Facebook SDK if needed.
     *
     * @param context An optional Context used to initialize the SDK if needed.
     * @return The current Facebook AccessToken. May be null.
     */
    @Nullable
    public AccessToken getAccessToken(@Nullable Context context) {
        AccessToken token;

        // If the SDK is uninitialized and there is no context, the result is null. Initialization
        // happens only when a context is supplied.
        if (isInitialized()) {
            token = getCurrentAccessToken();
        } else if (context == null) {
            token = null;
        } else {
            sdkInitialize(context);
            token = getCurrentAccessToken();
        }

        return token;
    }

    @Nullable
    public Profile getProfile() {
        return getProfile(null);
    }

    @Nullable
    public Profile getProfile(@Nullable Context context) {
        Profile profile;

        // Follows the same rule as getAccessToken: an uninitialized SDK with a null context yields
        // null.
        if (isInitialized()) {
            profile = getCurrentProfile();
        } else if (context == null) {
            profile = null;
        } else {
            sdkInitialize(context);
            profile = getCurrentProfile();
        }

        return profile;
    }

    @Nullable
    public String getProfileId() {
        return getProfileId(null);
    }

    @Nullable
    public String getProfileId(@Nullable Context context) {
        Profile profile = getProfile(context);
        return profile == null ? null : profile.getId();
    }

    public boolean isLoggedIn() {
        return isLoggedIn(null);
    }

    /**
     * True if there is a valid Facebook account to log-into.
     *
     * NOTE: This does not imply a user is currently authenticated.
     *
     * @param context An optional Context used to initialize the SDK if needed.
     * @return True if there is a valid AccessToken.
     */
    public boolean isLoggedIn(@Nullable Context context) {
        AccessToken token = getAccessToken(context);
        return isAccessTokenValid(token);
    }

    /**
     * Determine if the given AccessToken is valid.
     *
     * @param token The AccessToken to validate.
     * @return True if the given token is valid.
     */
    public boolean isAccessTokenValid(@Nullable AccessToken token) {
        boolean loggedIn = false;

        // The checks run in order, and the first failing one decides the result. Only a token that
        // passes all four counts as logged in.
        if (token == null) {
            Timber.d("Access token is missing.");
        } else if (token.isExpired()) {
            Timber.v("Facebook AccessToken is expired.");
        } else if (token.getSource() == AccessTokenSource.NONE) {
            Timber.v("AccessToken has not been obtained, or is otherwise invalid.");
        } else if (StringUtils.isBlank(token.getToken())) {
            Timber.v("AccessToken string is blank or null.");
        } else {
            loggedIn = true;
        }

        return loggedIn;
    }

    //--- SDK Wrappers ---//

    @Nullable
    public Profile getCurrentProfile() {
        return Profile.getCurrentProfile();
    }

    public AccessToken getCurrentAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public String getAPIVersion() {
        return ServerProtocol.getAPIVersion();
    }

    /**
     * Removes exactly one leading character from the API version. An empty version is returned
     * unchanged rather than throwing.
     */
    public String getStrippedAPIVersion() {
        String api = getAPIVersion();
        return api.length() > 0 ? api.substring(1) : api;
    }
}
