/*
 * Resolves a named location for one id and posts it as an Event on the default EventBus. The
 * location is chosen from a manual bundle, a geocoded device fix, or the Facebook profile's
 * location. register() subscribes to EventBus, starts the provider checker and geocoder, begins a
 * lookup and connects the Google client; unregister() undoes these steps. Device fixes go to
 * GeocoderHelper, and results return as LocationFoundEvent. Invalid results fall back to a
 * Facebook profile request, whose FacebookProfile event may lead to a FacebookCache lookup that
 * answers with a FacebookLocation event. The manual-mode flag decides which of the two stored
 * bundles is reported.
 */
package co.zenradex.mobile.android.utils.location.client;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.data.cache.FacebookCache;
import co.zenradex.mobile.android.events.geocoder.LocationFoundEvent;
import co.zenradex.mobile.android.models.facebook.FacebookLocation;
import co.zenradex.mobile.android.models.facebook.FacebookProfile;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.utils.location.LocationUtils;
import co.zenradex.mobile.android.utils.location.checker.LocationProviderChecker;
import co.zenradex.mobile.android.utils.location.geocoder.GeocoderHelper;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/*
 * Registration location logic.
    1. GoogleLocationClient.onLocationChanged[fixLocation]
    2. GeocoderHelper.findFromLocation[fixLocation]
    3. RegistrationLocationClient.onEvent(LocationFoundEvent)[LocationBundle]
    4. if (invalid)
        Facebook profile -> FacebookCache.getLocation(locationId)
        FacebookProfile/FacebookLocation
    5. else notify

 * Cases list:
    1. If manual mode enabled - use manual location.
    2. If Location Services are enabled - Google location and GeoCoder.
    3. If can't - Facebook location.
    4. If can't - skip.
    5. On provider change - reconnect Google location client.

    Location sources:
        GoogleLocationClient
        GeocoderHelper
        FacebookCache
*/
public final class RegistrationLocationClient implements GoogleLocationClient.Listener {
    /**
     * Tag passed with every Facebook profile request made here.
     */
    private static final String LOCATOR_TAG = "LOCATOR_TAG";

    /**
     * Posted only by notifyListener. The id tells subscribers which client sent it.
     * isProviderLocation is true when the bundle lies within 100 m of the device's last fix.
     */
    public class Event {
        private final int mId;
        private final boolean mIsProviderLocation;
        private final LocationBundle mLocationBundle;

        public Event(int id, boolean isProviderLocation, @Nullable LocationBundle locationBundle) {
            mId = id;
            mIsProviderLocation = isProviderLocation;
            mLocationBundle = locationBundle;
        }

        public int getId() {
            return mId;
        }

        public boolean isProviderLocation() {
            return mIsProviderLocation;
        }

        public LocationBundle getLocationBundle() {
            return mLocationBundle;
        }
    }

    private final WeakReference<Context> mContextReference;
    /**
     * Copied into every posted Event.
     */
    private final int mId;
    private final GoogleLocationClient mGoogleLocationClient;
    private final LocationProviderChecker mLocationProviderChecker;
    private final GeocoderHelper mGeocoderHelper;
    private boolean mIsManualModeEnabled;
    private boolean mIsFacebookLocationEnabled;
    private LocationBundle mManualLocationBundle;
    private LocationBundle mLastLocationBundle; // Last resolved (non manual) location.
    /**
     * Makes repeated register or unregister calls no-ops.
     */
    private boolean mIsRegistered;

    public RegistrationLocationClient(@NonNull Context context, int id, boolean isFacebookLocationEnabled) {
        // Both bundles start as default-constructed objects and are only ever replaced by non-null
        // ones. As a result, getLocationBundle and notifyListener never see null.
        mLastLocationBundle = new LocationBundle();
        mManualLocationBundle = new LocationBundle();

        mContextReference = new WeakReference<>(context);

        mId = id;

        mGoogleLocationClient = new GoogleLocationClient(context);
        mLocationProviderChecker = new LocationProviderChecker(context);
        mGeocoderHelper = new GeocoderHelper(context);

        mIsFacebookLocationEnabled = isFacebookLocationEnabled;
        mIsManualModeEnabled = false;
    }

    public boolean isManualModeEnabled() {
        return mIsManualModeEnabled;
    }

    public void setManualModeEnabled(boolean isManualModeEnabled) {
        // Only flips the mode. Unlike setManualLocation, it starts no lookup and posts nothing.
        mIsManualModeEnabled = isManualModeEnabled;
    }

    public boolean isFacebookLocationEnabled() {
        return mIsFacebookLocationEnabled;
    }

    public void setIsFacebookLocationEnabled(boolean isFacebookLocationEnabled) {
        mIsFacebookLocationEnabled = isFacebookLocationEnabled;
    }

    public LocationBundle getLastLocationBundle() {
        return mLastLocationBundle;
    }

    public LocationBundle getManualLocationBundle() {
        return mManualLocationBundle;
    }

    public LocationBundle getLocationBundle() {
        return mIsManualModeEnabled ? getManualLocationBundle() : getLastLocationBundle();
    }

    public void register() {
        if (!mIsRegistered) {
            // Registration location client.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            LatLng location = mGoogleLocationClient.getLastLatLng();
            // A cached fix with nonzero coordinates is geocoded at once, before the Google client
            // connects.
            if (LocationUtils.isValidLocation(location)) {
                mGeocoderHelper.findFromLocation(location);
            }

            // From here on, provider toggles arrive as State events and are handled by
            // onEvent(State).
            mLocationProviderChecker.start();
            mGeocoderHelper.register();

            findLastLocationName();

            // Connecting last means onConnected's forwarded fix comes back through
            // onLocationChanged into the geocoder.
            tryConnectGoogleLocationClient();

            mIsRegistered = true;
        }
    }

    public void unregister() {
        if (mIsRegistered) {
            // Disconnecting first clears the listener, so no late fix reaches a client that is
            // being torn down.
            tryDisconnectGoogleLocationClient();

            mGeocoderHelper.unregister();
            mLocationProviderChecker.stop();

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            mIsRegistered = false;
        }
    }

    /**
     * Switches to manual mode. An Event is posted only if the new bundle has nonzero coordinates
     * and a name.
     */
    public void setManualLocation(@NonNull LocationBundle locationBundle) {
        mManualLocationBundle = locationBundle;
        setManualModeEnabled(true);
        findLastLocationName();
    }

    public void findLastLocationName() {
        // In manual mode an invalid bundle posts nothing. Otherwise a valid device fix is
        // geocoded, or else Facebook is asked. If neither applies, nothing happens.
        if (mIsManualModeEnabled) {
            // Use manual location.
            if (LocationUtils.isValidLocation(mManualLocationBundle)) {
                // Notify view.
                notifyListener();
            }
        } else {
            // 1. Try use location system.
            // 2. If it's not possible - use facebook (or do nothing).
            LatLng location = mGoogleLocationClient.getLastLatLng();
            if (LocationUtils.isValidLocation(location)) {
                mGeocoderHelper.findFromLocation(location);
            } else if (mIsFacebookLocationEnabled) {
                Facebook.getInstance().getProfileWithoutAppData(LOCATOR_TAG);
            }
        }
    }

    private void tryConnectGoogleLocationClient() {
        // False while connected or connecting, so the repeated calls from register and from
        // provider events do not reconnect.
        if (mGoogleLocationClient.isCanBeConnected()) {
            mGoogleLocationClient.registerCallbacks();
            // The listener is set before connect so the first fix from onConnected reaches this
            // object.
            mGoogleLocationClient.setListener(this);
            mGoogleLocationClient.connect();
        }
    }

    private void tryDisconnectGoogleLocationClient() {
        if (mGoogleLocationClient.isCanBeDisconnected()) {
            // Callbacks and listener are removed before disconnecting, so no connection callbacks
            // or fixes arrive afterwards.
            mGoogleLocationClient.unregisterCallbacks();
            mGoogleLocationClient.setListener(null);
            mGoogleLocationClient.disconnect();
        }
    }

    private void notifyListener() {
        LocationBundle actualLocation = mIsManualModeEnabled ? mManualLocationBundle : mLastLocationBundle;

        LatLng lastLocation = mGoogleLocationClient.getLastLatLng();
        // For example, a manual bundle 50 m from the last fix gives true and one 300 m away gives
        // false. No last fix always gives false.
        boolean isProviderLocation = LocationUtils.isLocationsEquals(actualLocation.toLatLng(), lastLocation);

        EventBus.getDefault().post(new Event(mId, isProviderLocation, actualLocation));
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Every device fix is geocoded, and the answer comes back through
        // onEvent(LocationFoundEvent).
        LatLng fixLocation = new LatLng(location.getLatitude(), location.getLongitude());
        mGeocoderHelper.findFromLocation(fixLocation);
    }

    public void onEvent(@NonNull LocationFoundEvent event) {
        LocationBundle location = event.getLocationBundle();

        // In manual mode the geocoded bundle is not stored; the manual bundle is posted again
        // instead.
        if (mIsManualModeEnabled) {
            LocationUtils.isLocationsEquals(mManualLocationBundle.toLatLng(), location.toLatLng());
            notifyListener();
        } else {
            // A bundle with coordinates but no name is invalid here. It is not stored and leads to
            // the Facebook fallback.
            if (LocationUtils.isValidLocation(location)) {
                // Assign main location, save it and notify listener.
                mLastLocationBundle = location;
                notifyListener();
            } else {
                // Try use facebook location (if enabled) or do nothing.
                if (mIsFacebookLocationEnabled) {
                    Facebook.getInstance().getProfileWithoutAppData(LOCATOR_TAG);
                }
            }
        }
    }

    public void onEvent(@NonNull FacebookProfile event) {
        // Handled only outside manual mode with Facebook enabled. Because EventBus dispatches by
        // type, profiles requested elsewhere also arrive here.
        if (!mIsManualModeEnabled && mIsFacebookLocationEnabled) {
            Context context = mContextReference.get();
            if (context != null) {
                // With services on, the device fix takes priority and the profile is not used.
                if (LocationUtils.isLocationServicesEnabled(context)) {
                    LatLng lastLocation = mGoogleLocationClient.getLastLatLng();
                    if (LocationUtils.isValidLocation(lastLocation)) {
                        mGeocoderHelper.findFromLocation(lastLocation);
                    }
                } else {
                    String locationId = event.getLocationId();
                    if (locationId != null) {
                        FacebookCache.getInstance().getLocation(locationId);
                    } else {
                        // The profile has no location id, so the current last bundle is posted.
                        // That may still be the initial default bundle.
                        notifyListener();
                    }
                }
            }
        }
    }

    public void onEvent(@NonNull FacebookLocation event) {
        if (!mIsManualModeEnabled && mIsFacebookLocationEnabled) {
            Context context = mContextReference.get();
            if (context != null) {
                // As with profiles, enabled services redirect to geocoding the device fix.
                if (LocationUtils.isLocationServicesEnabled(context)) {
                    LatLng lastLocation = mGoogleLocationClient.getLastLatLng();
                    if (LocationUtils.isValidLocation(lastLocation)) {
                        mGeocoderHelper.findFromLocation(lastLocation);
                    }
                } else {
                    // Facebook location request may fail.
                    if (event.getSuccess()) {
                        // Replaces the stored bundle only when the Facebook location has nonzero
                        // coordinates and a name.
                        LocationBundle locationBundle = new LocationBundle(event);
                        if (LocationUtils.isValidLocation(locationBundle)) {
                            mLastLocationBundle = locationBundle;
                        }
                    }
                    // Posts even when the request failed or the bundle was invalid, reporting the
                    // previous last bundle.
                    notifyListener();
                }
            }
        }
    }

    public void onEvent(LocationProviderChecker.State event) {
        // Only ENABLED outside manual mode reconnects. DISABLED leaves the Google client as it is.
        boolean isCanBeConnect =
                (event == LocationProviderChecker.State.ENABLED) &&
                !mIsManualModeEnabled;
        if (isCanBeConnect) {
            tryConnectGoogleLocationClient();
        }
    }
}
