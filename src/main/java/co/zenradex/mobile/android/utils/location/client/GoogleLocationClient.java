/*
 * Wraps a GoogleApiClient built with only the fused location API and forwards fixes to one
 * Listener. The builder adds no callbacks, so registerCallbacks() must run before connect() for
 * onConnected to fire. onConnected then requests high-accuracy updates at mInterval with a 100 m
 * minimum displacement. It also forwards the last known fix right away. Every fix, including that
 * first one, passes through onLocationChanged, which logs it and hands it to the listener if one
 * is set. disconnect() removes the update request while connected, then disconnects or cancels a
 * pending connection.
 */
package co.zenradex.mobile.android.utils.location.client;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.location.LocationUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import timber.log.Timber;

public final class GoogleLocationClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes between update requests.
     */
    private static final int LOCATION_CHECK_INTERVAL = 5 * 60 * 1000;

    public interface Listener {
        void onLocationChanged(@NonNull Location location);
    }

    private final GoogleApiClient mGoogleApiClient;
    private Listener mListener;
    /**
     * Read only in onConnected, so changing it takes effect on the next connection, not for
     * updates already requested.
     */
    private int mInterval;

    public GoogleLocationClient(@NonNull Context context) {
        // Built on the application context rather than the caller's Context.
        mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(LocationServices.API)
                .build();

        setCheckInterval(LOCATION_CHECK_INTERVAL);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Timber.d("%s: Connected.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER, Breadcrumbs.Name.ChangeState));

        LocationRequest locationRequest = LocationRequest
                .create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(mInterval)
                .setSmallestDisplacement(LocationUtils.DEFAULT_SMALLEST_DISPLACEMENT);
        // Updates arrive through this class's LocationListener implementation, that is,
        // onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

        // Can be null when the device has no fix yet. Otherwise the listener gets a location
        // without waiting for the first interval.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            onLocationChanged(location);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.d("%s: Suspended.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER, Breadcrumbs.Name.ChangeState));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.d("%s: Connection failed.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER, Breadcrumbs.Name.ChangeState));
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.d("%s: Location changed to %f;%f.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER,
                Breadcrumbs.Name.ChangeState), location.getLatitude(), location.getLongitude());

        // With no listener set, fixes are only logged.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    public void connect() {
        Timber.d("%s: Connecting.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER, Breadcrumbs.Name.ChangeState));

        mGoogleApiClient.connect();
    }

    public void disconnect() {
        Timber.d("%s: Disconnecting.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER, Breadcrumbs.Name.ChangeState));

        // The update request is removed only on a live connection. The second check also cancels a
        // connection still in progress.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void registerCallbacks() {
        mGoogleApiClient.registerConnectionCallbacks(this);
        mGoogleApiClient.registerConnectionFailedListener(this);
    }

    public void unregisterCallbacks() {
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
    }

    public Location getLastLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Null when there is no last known fix.
     */
    public LatLng getLastLatLng() {
        return LocationUtils.locationToLatLng(getLastLocation());
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mGoogleApiClient.isConnecting();
    }

    /**
     * The exact complement of isCanBeDisconnected.
     */
    public boolean isCanBeConnected() {
        return !isConnected() && !isConnecting();
    }

    public boolean isCanBeDisconnected() {
        return isConnected() || isConnecting();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setCheckInterval(int interval) {
        mInterval = interval;
    }
}
