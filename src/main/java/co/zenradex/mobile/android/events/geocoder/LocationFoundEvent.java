/*
 * Event that carries one LocationBundle, stored as passed in the constructor and returned by its
 * getter.
 */
package co.zenradex.mobile.android.events.geocoder;

import co.zenradex.mobile.android.models.facebook.LocationBundle;

public class LocationFoundEvent {

    private LocationBundle mLocationBundle;

    public LocationFoundEvent(LocationBundle locationBundle) {
        mLocationBundle = locationBundle;
    }

    public LocationBundle getLocationBundle() {
        return mLocationBundle;
    }

}
