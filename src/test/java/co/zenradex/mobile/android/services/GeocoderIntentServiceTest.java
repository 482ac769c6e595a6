/*
 * Checks GeocoderIntentService's fallback when the device geocoder returns no address. The test
 * registers itself on the default EventBus for AddressesEvent and calls onHandleIntent directly
 * with a LatLng. It then pumps the main looper until the event arrives and checks the first
 * address, answered through the StubServer started first.
 */
package co.zenradex.mobile.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.Looper;

import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.events.geocoder.AddressesEvent;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeocoderIntentServiceTest {

    private AddressesEvent mFound;

    /**
     * EventBus finds this method by its onEvent name and event type; it stores the event for the
     * polling loop.
     */
    public void onEvent(AddressesEvent event) {
        mFound = event;
    }

    @After
    public void unregister() {
        // Unregisters after each test so the instance is not left on the shared default bus.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void whenTheDevicesGeocoderFindsNothingGooglesGeocoderNamesThePlace() throws Exception {
        StubServer.start();
        EventBus.getDefault().register(this);
        GeocoderIntentService service = Robolectric.buildService(GeocoderIntentService.class).create().get();

        // Robolectric's Geocoder answers no address, as a device's may.
        service.onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), GeocoderIntentService.class)
                .putExtra(GeocoderIntentService.ARG_LOCATION, new LatLng(40.68, -73.94)));
        // Up to 250 rounds with 20 ms sleeps; idling the main looper delivers anything posted to
        // it.
        for (int i = 0; i < 250 && mFound == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(mFound);
        // Only the first address is checked, for its sub-locality and admin area.
        Address address = mFound.getAddresses().get(0);
        assertEquals("Brooklyn", address.getSubLocality());
        assertEquals("New York", address.getAdminArea());
    }
}
