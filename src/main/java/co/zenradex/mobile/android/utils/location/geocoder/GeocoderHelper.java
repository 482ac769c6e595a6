package co.zenradex.mobile.android.utils.location.geocoder;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.events.geocoder.AddressesEvent;
import co.zenradex.mobile.android.events.geocoder.LocationFoundEvent;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.services.GeocoderIntentService;
import co.zenradex.mobile.android.sync.GoogleMapsAPI;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Finds the name of the place at a position (reverse geocoding) and posts it as a
 * {@link LocationFoundEvent}: through Android's {@link Geocoder} (in {@link GeocoderIntentService},
 * which falls back to Google's geocoding API when it finds nothing) where the device has one,
 * else through Google's geocoding API directly. A place without a name is posted with a null name.
 */
public class GeocoderHelper {

    private static final int MAX_RESULTS = 1;

    private final Context mContext;

    public GeocoderHelper(@NonNull Context context) {
        // The application context, so the helper never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    public void register() {
        // The checks make repeated register and unregister calls harmless; EventBus throws when an
        // object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void findFromLocation(@NonNull LatLng location) {
        // False when the device has no geocoding backend.
        if (Geocoder.isPresent()) {
            Intent intent = new Intent(mContext, GeocoderIntentService.class);
            intent.putExtra(GeocoderIntentService.ARG_LOCATION, location);
            intent.putExtra(GeocoderIntentService.ARG_MAX_RESULTS, MAX_RESULTS);
            mContext.startService(intent);
        } else {
            GoogleMapsAPI.getLocationAddressList(location, MAX_RESULTS, Locale.getDefault().getCountry());
        }
    }

    public void onEvent(@NonNull AddressesEvent event) {
        LatLng position = event.getLatLng();
        List<Address> addresses = event.getAddresses();
        // Only the first address is used, matching MAX_RESULTS. An empty list posts a null name.
        String name = addresses.isEmpty() ? null : GeocoderUtils.getLocationName(addresses.get(0));
        EventBus.getDefault().post(new LocationFoundEvent(new LocationBundle(name, position.latitude, position.longitude)));
    }
}
