/*
 * Event pairing a list of Android addresses with one map coordinate, both set in the constructor
 * and returned as given.
 */
package co.zenradex.mobile.android.events.geocoder;

import android.location.Address;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AddressesEvent {

    private final List<Address> mAddresses;
    private final LatLng mLatLng;

    /**
     * Both arguments are stored as passed and the list is not copied, so later changes to it show
     * through getAddresses.
     */
    public AddressesEvent(@NonNull List<Address> addresses, @NonNull LatLng latLng) {
        mAddresses = addresses;
        mLatLng = latLng;
    }

    public List<Address> getAddresses() {
        return mAddresses;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

}
