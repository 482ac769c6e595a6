/*
 * Serves Facebook profile, location, album and cover-photo data from EventBus sticky events while
 * they are still fresh, and otherwise passes the request to Facebook.getInstance() for a network
 * fetch. Each get method looks up the sticky event of one class and checks isStillValid against
 * the current time in milliseconds. It then either re-posts that event so subscribers receive it
 * again, or starts the network call. The set methods end the matching Crittercism transaction and
 * store the response, stamped with the time, through the model's cacheResponse. clear removes
 * every sticky event class the get methods read, so the next get goes to the network.
 */
package co.zenradex.mobile.android.data.cache;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.models.facebook.CoverAlbum;
import co.zenradex.mobile.android.models.facebook.CoverPhoto;
import co.zenradex.mobile.android.models.facebook.FacebookAlbum;
import co.zenradex.mobile.android.models.facebook.FacebookLocation;
import co.zenradex.mobile.android.models.facebook.FacebookProfile;
import co.zenradex.mobile.android.models.facebook.ProfileAlbum;
import co.zenradex.mobile.android.models.facebook.TaggedAlbum;
import co.zenradex.mobile.android.utils.UserMetadata;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;

import com.crittercism.app.Crittercism;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * Caches the most recent Responses from Facebook.
 */
public class FacebookCache {

    // Singleton
    private static volatile FacebookCache mInstance;

    /**
     * Private so that instances come only from getInstance or setInstance.
     */
    private FacebookCache() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static FacebookCache getInstance() {

        if (mInstance == null) {
            synchronized (FacebookCache.class) {
                if (mInstance == null) {
                    mInstance = new FacebookCache();
                }
            }
        }

        return mInstance;
    }

    /**
     * Replaces the shared instance without locking; whatever is passed is what getInstance returns
     * next, and passing null makes the next getInstance call build a fresh one.
     */
    public static void setInstance(final FacebookCache instance) {
        mInstance = instance;
    }

    /**
     * Attempts to get a cached FacebookProfile object first. If it is not found or has expired
     * then get a new one via the network.
     */
    public void getProfile(final boolean isFirstAppLoad, @NonNull final String profileUrl) {

        AccessToken token = null;
        Profile profile = null;

        // Token and profile are read only once the SDK reports it is initialized; otherwise both
        // stay null and the request goes straight to the network.
        if (FacebookSdk.isInitialized()) {
            token = AccessToken.getCurrentAccessToken();
            profile = Profile.getCurrentProfile();
        }

        // Without a live, unexpired token and a current profile, the cached profile is ignored and
        // a network fetch is made, so cached data is served only during an active session.
        if (token == null || token.isExpired() || profile == null) {
            Timber.v("getProfile firstAppLoad=%s", isFirstAppLoad);
            Facebook.getInstance().getProfile(isFirstAppLoad, profileUrl);
        } else {
            FacebookProfile profileEvent;

            profileEvent = EventBus.getDefault().getStickyEvent(FacebookProfile.class);
            final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
            // Re-posting the same sticky event delivers it to current subscribers as if it had
            // just arrived; a missing event, or one that fails isStillValid at this millisecond
            // time, falls through to the network.
            if (profileEvent != null && profileEvent.isStillValid(timeNow)) {
                EventBus.getDefault().postSticky(profileEvent);
            } else {
                Timber.v("Cache not found or no longer valid, continue with network call");
                Facebook.getInstance().getProfile(isFirstAppLoad, profileUrl);
            }
        }
    }

    /**
     * Attempts to get a cached FacebookLocation object first. If it is not found or has expired
     * then get a new one via the network.
     */
    public void getLocation(@NonNull final String activeUrl) {

        // Same cache-or-network check as the profile path, but with no access-token or profile
        // check first.
        FacebookLocation locationEvent = EventBus.getDefault().getStickyEvent(FacebookLocation.class);
        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
        if (locationEvent != null && locationEvent.isStillValid(timeNow)) {
            EventBus.getDefault().postSticky(locationEvent);
        } else {
            Timber.v("Cache not found or no longer valid, continue with network call");
            Facebook.getInstance().getLocation(activeUrl);
        }
    }

    /**
     * Attempts to get a cached FacebookAlbum object first. If it is not found or has expired
     * then get a new one via the network.
     */
    public void getAlbum(@NonNull final Facebook.AlbumType albumType) {

        FacebookAlbum albumEvent;

        // Each album type is cached as its own subclass, and EventBus keeps one sticky event per
        // class, so the three albums never overwrite each other. The default branch returns before
        // any lookup or network call.
        switch (albumType) {
            case Profile:
                albumEvent = EventBus.getDefault().getStickyEvent(ProfileAlbum.class);
                break;
            case Tagged:
                albumEvent = EventBus.getDefault().getStickyEvent(TaggedAlbum.class);
                break;
            case Cover:
                albumEvent = EventBus.getDefault().getStickyEvent(CoverAlbum.class);
                break;
            default:
                Timber.w("Unknown album type");
                return;
        }

        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
        if (albumEvent != null && albumEvent.isStillValid(timeNow)) {
            EventBus.getDefault().postSticky(albumEvent);
        } else {
            Timber.v("Cache not found or no longer valid, continue with network call");
            Facebook.getInstance().getAlbum(albumType);
        }
    }

    /**
     * Same sticky-event freshness check as getLocation, applied to the single CoverPhoto entry.
     */
    public void getCoverPhoto() {

        CoverPhoto coverPhoto = EventBus.getDefault().getStickyEvent(CoverPhoto.class);
        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
        if (coverPhoto != null && coverPhoto.isStillValid(timeNow)) {
            EventBus.getDefault().postSticky(coverPhoto);
        } else {
            Timber.v("Cache not found or no longer valid, continue with network call");
            Facebook.getInstance().getCoverPhoto();
        }
    }

    /**
     * Records a freshly fetched profile: ends its transaction, refreshes the crash-reporting
     * metadata from it, logs whether a token exists, then caches it stamped with the time taken on
     * entry.
     */
    public void setProfile(@NonNull final FacebookProfile facebookProfile) {

        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);

        Crittercism.endTransaction("Facebook Profile");

        // Reinitialize UserMetadata whenever Facebook data changes
        new UserMetadata().setCrittercismMetadata(facebookProfile);

        // Build the breadcrumb label used in the log lines below
        final String breadcrumb = Breadcrumbs.getString(Breadcrumbs.Type.FACEBOOK,
                Breadcrumbs.Name.SucceedFacebookAuth);

        // Log whether an access token is present, without revealing the token itself
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Timber.d("%s: Session active.", breadcrumb);
        } else {
            Timber.w("%s: Current access token is null.", breadcrumb);
        }

        // Cache the profile
        FacebookProfile.cacheResponse(facebookProfile, timeNow);
    }

    /**
     * Stores a fetched location with the time captured on entry, after ending its Crittercism
     * transaction.
     */
    public void setLocation(@NonNull final FacebookLocation facebookLocation) {
        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);

        Crittercism.endTransaction("Facebook Location");

        // Cache the location
        FacebookLocation.cacheResponse(facebookLocation, timeNow);
    }

    public void setAlbum(@NonNull final FacebookAlbum facebookAlbum,
                         @NonNull final Facebook.AlbumType albumType) {
        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);

        Crittercism.endTransaction("Facebook Album %s");

        // Wrapping the album in the subclass for its type is what lets getAlbum find it again
        // under ProfileAlbum, TaggedAlbum or CoverAlbum; an unknown type is logged and nothing is
        // cached.
        switch (albumType) {
            case Profile:
                FacebookAlbum.cacheResponse(new ProfileAlbum(facebookAlbum), timeNow);
                break;
            case Tagged:
                FacebookAlbum.cacheResponse(new TaggedAlbum(facebookAlbum), timeNow);
                break;
            case Cover:
                FacebookAlbum.cacheResponse(new CoverAlbum(facebookAlbum), timeNow);
                break;
            default:
                Timber.w("Unknown album type");
                break;
        }
    }

    /**
     * Stores a fetched cover photo with the time captured on entry.
     */
    public void setCoverPhoto(@NonNull final CoverPhoto coverPhoto) {
        final long timeNow = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);

        Crittercism.endTransaction("Facebook Cover Photo");

        // Cache the cover photo
        CoverPhoto.cacheResponse(coverPhoto, timeNow);
    }

    /**
     * Removes the base FacebookAlbum class as well as the three album subclasses, since sticky
     * events are held per exact class. Any exception is logged at debug level, and the removals
     * after it are skipped.
     */
    public void clear() {
        try {
            EventBus.getDefault().removeStickyEvent(FacebookProfile.class);
            EventBus.getDefault().removeStickyEvent(FacebookLocation.class);
            EventBus.getDefault().removeStickyEvent(FacebookAlbum.class);
            EventBus.getDefault().removeStickyEvent(ProfileAlbum.class);
            EventBus.getDefault().removeStickyEvent(CoverAlbum.class);
            EventBus.getDefault().removeStickyEvent(TaggedAlbum.class);
            EventBus.getDefault().removeStickyEvent(CoverPhoto.class);
        } catch (Exception e) {
            Timber.d(e, "Could not clear FacebookCache properly.");
        }
    }
}
