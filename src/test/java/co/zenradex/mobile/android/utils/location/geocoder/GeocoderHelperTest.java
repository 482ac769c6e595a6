/*
 * Checks GeocoderHelper's round trip. findFromLocation starts GeocoderIntentService with the
 * position. When an AddressesEvent for that position is posted on the EventBus, the helper answers
 * with a LocationFoundEvent carrying a LocationBundle. The test posts the service's events itself,
 * one with a Brooklyn address and one with no address, and collects the resulting bundles in
 * mFound.
 */
package co.zenradex.mobile.android.utils.location.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;

import co.zenradex.mobile.android.events.geocoder.AddressesEvent;
import co.zenradex.mobile.android.events.geocoder.LocationFoundEvent;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.services.GeocoderIntentService;
import co.zenradex.mobile.android.utils.location.LocationUtils;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GeocoderHelperTest {

    /**
     * Filled by onEvent in posting order. EventBus delivers onEvent on the posting thread, so the
     * list is complete by the time post returns.
     */
    private final List<LocationBundle> mFound = new ArrayList<>();

    public void onEvent(LocationFoundEvent event) {
        mFound.add(event.getLocationBundle());
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void positionsAreGeocodedInTheServiceAndAnsweredWithTheirPlaceName() {
        Application application = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        GeocoderHelper helper = new GeocoderHelper(application);
        helper.register();

        LatLng position = new LatLng(40.65, -73.95);
        helper.findFromLocation(position);
        // Robolectric only records the service start and does not run the service, which is why
        // its answer is posted by hand below.
        Intent request = shadowOf(application).getNextStartedService();
        assertEquals(GeocoderIntentService.class.getName(), request.getComponent().getClassName());
        assertEquals(position, request.getParcelableExtra(GeocoderIntentService.ARG_LOCATION));

        // What the service posts once the device's geocoder has answered.
        Address address = new Address(Locale.US);
        address.setLocality("Brooklyn");
        address.setAdminArea("New York");
        EventBus.getDefault().post(new AddressesEvent(Collections.singletonList(address), position));
        // An empty result still yields a bundle, but one that isValidLocation rejects.
        EventBus.getDefault().post(new AddressesEvent(Collections.<Address>emptyList(), position));
        // Unregistered before the assertions, since both bundles have already been delivered.
        helper.unregister();

        assertEquals(2, mFound.size());
        assertEquals("Brooklyn, New York", mFound.get(0).getName());
        // The bundle keeps the requested longitude, -73.95, exactly (delta 0).
        assertEquals(-73.95, mFound.get(0).getLongitude(), 0);
        assertFalse(LocationUtils.isValidLocation(mFound.get(1)));
    }
}
