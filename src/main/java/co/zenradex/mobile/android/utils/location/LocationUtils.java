/*
 * Static location helpers used by the location clients. They validate coordinates and named
 * bundles, check whether the GPS or network provider is on, convert platform Locations to map
 * LatLngs, and treat two points as equal when they are within a fixed radius.
 */
package co.zenradex.mobile.android.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.facebook.LocationBundle;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {
    /**
     * Radius in metres. It is the tolerance for isLocationsEquals and also the smallest
     * displacement passed to fused location requests.
     */
    public static final float DEFAULT_SMALLEST_DISPLACEMENT = 100F;

    /**
     * Rejects a point if either axis is exactly zero. For example, (0, 30.5) is invalid, and so is
     * any real point on the equator or on the prime meridian.
     */
    public static boolean isValidLocation(double lat, double lng) {
        return (lat != 0) && (lng != 0);
    }

    public static boolean isValidLocation(@Nullable LatLng location) {
        return (location != null) && isValidLocation(location.latitude, location.longitude);
    }

    public static boolean isValidLocation(@Nullable LocationBundle locationBundle) {
        // A bundle also needs a non-null name, so geocoded coordinates without a resolved name
        // still count as invalid.
        return (locationBundle != null) && isValidLocation(locationBundle.getLatitude(), locationBundle.getLongitude()) && (locationBundle.getName() != null);
    }

    public static boolean isLocationServicesEnabled(@NonNull Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough. Network-only location counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Nullable
    public static LatLng locationToLatLng(@Nullable Location location) {
        return (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    public static boolean isLocationsEquals(@Nullable LatLng location, @Nullable LatLng other) {
        if ((location != null) && (other != null)) {
            float[] result = new float[2];
            Location.distanceBetween(location.latitude, location.longitude, other.latitude, other.longitude, result);
            // distanceBetween writes the distance in metres into result[0]. Points 80 m apart
            // compare equal and points 150 m apart do not. A null argument on either side always
            // gives false.
            return result[0] <= DEFAULT_SMALLEST_DISPLACEMENT;
        } else {
            return false;
        }
    }
}
