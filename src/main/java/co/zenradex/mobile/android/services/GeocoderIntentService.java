/*
 * Reverse-geocodes a LatLng carried in an intent, on the IntentService worker thread. It reads the
 * coordinate and a result limit from extras, queries the platform Geocoder in the device's default
 * locale, and posts an AddressesEvent with the addresses and the original location to the default
 * EventBus when any come back. When the platform lookup fails or finds nothing, the same location,
 * limit and locale country code go to GoogleMapsAPI.getLocationAddressList instead.
 */
package co.zenradex.mobile.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import co.zenradex.mobile.android.events.geocoder.AddressesEvent;
import co.zenradex.mobile.android.sync.GoogleMapsAPI;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class GeocoderIntentService extends IntentService {
    private static final String SERVICE_NAME = "GeocoderIntentService";

    public static final String ARG_MAX_RESULTS = "ARG_MAX_RESULTS";
    public static final String ARG_LOCATION = "ARG_LOCATION";

    public GeocoderIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // No arguments included.
        if (intent == null) {
            final String msg = String.format("Null Intent passed to %s", GeocoderIntentService.class.getSimpleName());
            Timber.w(new NullPointerException(msg), "Cannot process geo-coding request");
            return;
        }

        // Without the extra, at most one address is requested.
        final int maxResults = intent.getIntExtra(ARG_MAX_RESULTS, 1);
        final LatLng location = intent.getParcelableExtra(ARG_LOCATION);

        if (location == null) {
            // An intent without a location is dropped without any logging.
            return;
        }

        final Locale locale = Locale.getDefault();
        final Geocoder geocoder = new Geocoder(this, locale);

        List<Address> addresses = null;
        try {
            // An IOException is logged and leaves addresses null, so the request falls through to
            // the fallback below.
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, maxResults);
        } catch (IOException e) {
            Timber.w(e, "%s: Geocoding failed.", Breadcrumbs.getString(Breadcrumbs.Type.LOCATION_PROVIDER, Breadcrumbs.Name.Generic));
        }

        if (addresses != null && !addresses.isEmpty()) {
            EventBus.getDefault().post(new AddressesEvent(addresses, location));
        } else {
            // The platform geocoder gave nothing. Fall back to the Google Maps API.
            GoogleMapsAPI.getLocationAddressList(location, maxResults, locale.getCountry());
        }
    }
}
