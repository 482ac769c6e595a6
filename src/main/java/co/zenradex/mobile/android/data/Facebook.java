/*
 * Drives the Facebook side of sign-in and the Graph requests the app makes. A session check reads
 * the access token and caches its permissions. It then either sends the user to the permissions
 * screen or requests the profile, whose callback stores the user and then asks the API service for
 * app data. Logout clears the session, the cached permissions and FacebookCache. Graph answers
 * arrive on callbacks that fill FacebookCache or post on the default EventBus; an error event is
 * posted when a response has an error or no JSON body. The single lazily created instance holds a
 * Gson set up for Facebook locations.
 */
package co.zenradex.mobile.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.activities.FacebookPermissionsActivity;
import co.zenradex.mobile.android.activities.LoginActivity;
import co.zenradex.mobile.android.activities.RegistrationActivity;
import co.zenradex.mobile.android.data.cache.FacebookCache;
import co.zenradex.mobile.android.data.cloud.FacebookClient;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.FacebookLoginResultException;
import co.zenradex.mobile.android.events.LoginScreenShown;
import co.zenradex.mobile.android.events.facebook.AlbumError;
import co.zenradex.mobile.android.events.facebook.LocationError;
import co.zenradex.mobile.android.events.facebook.LogoutEvent;
import co.zenradex.mobile.android.events.facebook.NoSuchAlbumExistsEvent;
import co.zenradex.mobile.android.events.facebook.PhotoError;
import co.zenradex.mobile.android.events.facebook.ProfileError;
import co.zenradex.mobile.android.models.facebook.CoverPhoto;
import co.zenradex.mobile.android.models.facebook.FacebookAlbum;
import co.zenradex.mobile.android.models.facebook.FacebookLocation;
import co.zenradex.mobile.android.models.facebook.FacebookPhotos;
import co.zenradex.mobile.android.models.facebook.FacebookProfile;
import co.zenradex.mobile.android.models.facebook.User;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.services.HingeApiIntentService;
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.Permissions;
import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.gson.FacebookLocationDeserializer;

import com.crittercism.app.Crittercism;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The app's Facebook session: sign-in checks, the screens that follow it, and the Graph
 * calls (through {@link FacebookClient}) whose answers {@link FacebookCache} keeps.
 */
public class Facebook {

    /** Without these the app cannot work: a user who declines one meets the permissions screen. */
    public static final List<String> PERMISSIONS_REQUIRED = Collections.unmodifiableList(Arrays.asList(
            "public_profile", "user_friends", "user_photos"));

    /**
     * A superset of PERMISSIONS_REQUIRED: the three required permissions plus five optional ones.
     */
    public static final List<String> PERMISSIONS_REQUESTED = Collections.unmodifiableList(Arrays.asList(
            "public_profile", "user_friends", "user_photos", "email", "user_birthday",
            "user_location", "user_work_history", "user_education_history"));

    /**
     * Graph fields requested for the user in requestProfile.
     */
    private static final String PROFILE_FIELDS = "id,first_name,last_name,name,email,gender,location";
    /**
     * Graph fields requested for each photo in getAlbumPhotos.
     */
    private static final String PHOTO_FIELDS = "id,picture,source,width,height,images";

    public enum AlbumType {
        Profile, Tagged, Cover;

        public String toLowerCaseString() {
            // Compared in getAlbum with each album's "type", so Cover gives "cover"; Locale.US
            // keeps the result the same under every device locale.
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * volatile for the double-checked creation in getInstance().
     */
    private static volatile Facebook sInstance;

    /**
     * The custom deserializer applies wherever Gson meets a FacebookLocation, whether parsed
     * directly in getLocation or nested in another type.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(FacebookLocation.class, new FacebookLocationDeserializer()).create();

    public static Facebook getInstance() {
        if (sInstance == null) {
            synchronized (Facebook.class) {
                if (sInstance == null) {
                    sInstance = new Facebook();
                }
            }
        }
        return sInstance;
    }

    /* Sign-in and the screens after it */

    /**
     * The login screen is showing: a user still signed in to Facebook goes on without tapping.
     */
    public void onShowLogin(@NonNull Activity activity) {
        Timber.i(new LoginScreenShown(), LoginScreenShown.MESSAGE);
        // With a live session, the user skips the login button and goes straight through the
        // session checks in onActivityResume.
        if (FacebookSdkManager.getInstance().isLoggedIn(activity)) {
            onActivityResume(activity);
        }
    }

    /**
     * Called once Facebook gave (or may have given) a session: checks the permissions granted,
     * then fetches the profile and the app data that decide the next screen.
     */
    public void onActivityResume(@NonNull Activity activity) {
        AccessToken token = FacebookSdkManager.getInstance().getAccessToken(activity);
        // A missing or invalid token ends here without any screen change.
        if (!FacebookSdkManager.getInstance().isAccessTokenValid(token)) {
            Timber.d("No valid Facebook session yet");
            return;
        }
        // The granted permissions are cached before the check, so the cache is filled even when a
        // required one is missing.
        Permissions.setCachedPermissions(token.getPermissions());
        Set<String> declined = Permissions.determineDeclinedPermissions(token.getPermissions(), PERMISSIONS_REQUIRED);
        if (!declined.isEmpty()) {
            Timber.d("Required Facebook permissions declined: %s", declined);
            // Counted on every check that finds a declined permission, including repeats on the
            // permissions screen itself.
            Permissions.incrementRoadblockCount();
            // The permissions screen calls this too, so it is not started again over itself.
            if (!(activity instanceof FacebookPermissionsActivity)) {
                activity.startActivity(new Intent(activity, FacebookPermissionsActivity.class));
                activity.finish();
            }
            return;
        }
        // A player not yet active counts as a first load, which asks the service for GET_APP_DATA
        // instead of REFRESH_APP_DATA; the calling activity's name becomes the request tag.
        getProfile(!PlayerInfoQueryHandler.isPlayerActive(), activity.getClass().getSimpleName());
    }

    /**
     * Looks at what the Facebook dialog returned to the login screen.
     */
    public void onFacebookDialogResult(@NonNull Activity activity, @NonNull Bundle extras) {
        // Prefers the "error_message" extra and falls back to "error"; this only logs, and the
        // caller still handles the result.
        String error = extras.getString("error_message", extras.getString("error"));
        if (error != null) {
            Timber.w(new FacebookLoginResultException(), "Facebook login in %s returned an error: %s",
                    activity.getClass().getSimpleName(), error);
        }
    }

    public boolean isValidSession(@Nullable AccessToken token) {
        // A valid token alone is not enough; every required permission must be granted too.
        return FacebookSdkManager.getInstance().isAccessTokenValid(token)
                && Permissions.determineDeclinedPermissions(token.getPermissions(), PERMISSIONS_REQUIRED).isEmpty();
    }

    public void startLoginScreen(@NonNull Activity activity) {
        startScreen(activity, LoginActivity.class);
    }

    public void startRegistrationScreen(@NonNull Activity activity) {
        startScreen(activity, RegistrationActivity.class);
    }

    public void startHomeScreen(@NonNull Activity activity) {
        startScreen(activity, DrawerActivity.class);
    }

    private void startScreen(@NonNull Activity activity, @NonNull Class<? extends Activity> screen) {
        Intent intent = new Intent(activity, screen);
        // Clears the task so back does not return to earlier screens; the caller is finished as
        // well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends the Facebook session of the user on screen and shows the login screen.
     */
    public void logoutFromForeground(@NonNull Activity activity) {
        closeSession();
        // Already on the login screen, so only the session is closed.
        if (!(activity instanceof LoginActivity)) {
            startLoginScreen(activity);
        }
    }

    /**
     * Ends the Facebook session without a screen to lead: the screens open log out on their own.
     */
    public void logoutFromBackground(@Nullable Context context) {
        closeSession();
        // Screens subscribed to LogoutEvent handle the move to login themselves.
        EventBus.getDefault().post(LogoutEvent.INSTANCE);
    }

    /**
     * Logs out of the SDK, then drops the cached permissions and the cached Graph data, so the
     * next session starts empty.
     */
    private void closeSession() {
        LoginManager.getInstance().logOut();
        Permissions.deleteCachedPermissions();
        FacebookCache.getInstance().clear();
    }

    /* Graph calls */

    public void getProfile(boolean isFirstAppLoad, @Nullable String tag) {
        // The profile callback then asks for app data; see requestProfile.
        requestProfile(true, isFirstAppLoad, tag);
    }

    /**
     * Refreshes the stored profile without an app data request.
     */
    public void getProfileWithoutAppData(@Nullable String tag) {
        requestProfile(false, false, tag);
    }

    private void requestProfile(final boolean withAppData, final boolean isFirstAppLoad, final String tag) {
        Crittercism.beginTransaction("Facebook Profile");
        FacebookClient.getInstance().request("me", fields(PROFILE_FIELDS), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                // An error or a missing body posts ProfileError and stops, so no user is stored
                // and no app data is asked for.
                if (response.getError() != null || json == null) {
                    EventBus.getDefault().post(new ProfileError(response));
                    return;
                }
                FacebookProfile profile = new FacebookProfile.Builder(mGson.fromJson(json.toString(), User.class)).build();
                // Makes the SDK's current profile match; the middle name and link are left null.
                Profile.setCurrentProfile(new Profile(profile.getId(), profile.getFirstName(), null,
                        profile.getLastName(), profile.getName(), null));
                // The profile is saved to the database and the cache before app data is requested.
                PlayerInfoQueryHandler.insertOrUpdateUser(profile);
                FacebookCache.getInstance().setProfile(profile);
                if (withAppData) {
                    // Uses the application context, as the callback holds no activity.
                    HingeApiIntentServiceHelper.sendServiceIntent(App.get(), isFirstAppLoad
                            ? HingeApiIntentService.ACTION_GET_APP_DATA
                            : HingeApiIntentService.ACTION_REFRESH_APP_DATA, tag);
                }
            }
        });
    }

    public void getLocation(@NonNull String locationId) {
        Crittercism.beginTransaction("Facebook Location");
        // Asks for the Graph node of the location id; the result goes only into FacebookCache, and
        // an error becomes LocationError.
        FacebookClient.getInstance().request(locationId, fields("id,name,location"), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (response.getError() != null || json == null) {
                    EventBus.getDefault().post(new LocationError(response));
                    return;
                }
                FacebookCache.getInstance().setLocation(mGson.fromJson(json.toString(), FacebookLocation.class));
            }
        });
    }

    /**
     * Finds the user's album of the type and caches it, or tells that there is none.
     */
    public void getAlbum(@NonNull final AlbumType albumType) {
        Crittercism.beginTransaction("Facebook Album %s");
        FacebookClient.getInstance().request("me/albums", fields("id,type"), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (response.getError() != null || json == null) {
                    EventBus.getDefault().post(new AlbumError(response));
                    return;
                }
                // A body without a "data" array is treated as no match and ends in
                // NoSuchAlbumExistsEvent.
                JSONArray albums = json.optJSONArray("data");
                for (int i = 0; albums != null && i < albums.length(); i++) {
                    JSONObject album = albums.optJSONObject(i);
                    // The first album whose type equals the lower-cased enum name wins, e.g.
                    // "profile" for Profile; the rest are ignored.
                    if (album != null && albumType.toLowerCaseString().equals(album.optString("type"))) {
                        FacebookCache.getInstance().setAlbum(new FacebookAlbum(album.optString("id"), albumType), albumType);
                        return;
                    }
                }
                EventBus.getDefault().post(new NoSuchAlbumExistsEvent(albumType));
            }
        });
    }

    /**
     * Gets the photos of an album, or for {@link AlbumType#Tagged} the photos the user (id) is tagged in.
     */
    public void getAlbumPhotos(@NonNull String id, @NonNull final AlbumType albumType) {
        Map<String, String> params = fields(PHOTO_FIELDS);
        // For Tagged, id is the user's id and type=tagged asks for the photos the user is tagged
        // in; otherwise id is an album id.
        if (albumType == AlbumType.Tagged) {
            params.put("type", "tagged");
        }
        FacebookClient.getInstance().request(id + "/photos", params, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                // Unlike in getAlbum, a missing "data" array counts as an error here.
                if (response.getError() != null || json == null || json.optJSONArray("data") == null) {
                    EventBus.getDefault().post(new PhotoError(response));
                    return;
                }
                List<Photo> photos = mGson.fromJson(json.optJSONArray("data").toString(),
                        new TypeToken<List<Photo>>() { }.getType());
                // The photos are posted, not cached; subscribers tell the albums apart by
                // albumType.
                EventBus.getDefault().post(new FacebookPhotos(photos, albumType));
            }
        });
    }

    public void getCoverPhoto() {
        Crittercism.beginTransaction("Facebook Cover Photo");
        // Asks only for the user's "cover" field; its errors post PhotoError, as the photo lists
        // do.
        FacebookClient.getInstance().request("me", fields("cover"), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (response.getError() != null || json == null) {
                    EventBus.getDefault().post(new PhotoError(response));
                    return;
                }
                FacebookCache.getInstance().setCoverPhoto(mGson.fromJson(json.toString(), CoverPhoto.class));
            }
        });
    }

    /**
     * A new mutable map on each call, so getAlbumPhotos can add its type parameter without
     * affecting other requests.
     */
    private static Map<String, String> fields(@NonNull String fields) {
        Map<String, String> params = new HashMap<>();
        params.put("fields", fields);
        return params;
    }
}
