/*
 * Parses a geocoding JSON reply with Gson and checks how GeocoderUtils turns the results into
 * Address objects and names them. A result is named by town and the state's long name, or by the
 * country alone when nothing finer is given. An empty ZERO_RESULTS reply must not count as valid.
 */
package co.zenradex.mobile.android.utils.location.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Address;

import co.zenradex.mobile.android.models.google.geocode.GeocodeResponse;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeocoderUtilsTest {

    /**
     * Two results: the first has sublocality, county, state and country components plus a
     * location, and the second has only a country.
     */
    private static final String BROOKLYN = "{\"results\":[{\"address_components\":["
            + "{\"long_name\":\"Brooklyn\",\"short_name\":\"Brooklyn\",\"types\":[\"political\",\"sublocality\",\"sublocality_level_1\"]},"
            + "{\"long_name\":\"Kings County\",\"short_name\":\"Kings County\",\"types\":[\"administrative_area_level_2\",\"political\"]},"
            + "{\"long_name\":\"New York\",\"short_name\":\"NY\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
            + "{\"long_name\":\"United States\",\"short_name\":\"US\",\"types\":[\"country\",\"political\"]}],"
            + "\"formatted_address\":\"Brooklyn, NY, USA\",\"geometry\":{\"location\":{\"lat\":40.6782,\"lng\":-73.9442}}},"
            + "{\"address_components\":[{\"long_name\":\"United States\",\"short_name\":\"US\",\"types\":[\"country\"]}]}],"
            + "\"status\":\"OK\"}";

    @Test
    public void googleResultsBecomeAddressesNamedByTownAndState() {
        GeocodeResponse response = new Gson().fromJson(BROOKLYN, GeocodeResponse.class);
        // The second argument caps the number of addresses, so with 1 only the first result is
        // converted.
        List<Address> addresses = GeocoderUtils.getAddressesFromResults(response.getResults(), 1);

        assertEquals(1, addresses.size());
        Address address = addresses.get(0);
        assertEquals("US", address.getCountryCode());
        assertEquals(40.6782, address.getLatitude(), 0);
        // The expected name joins Brooklyn with New York, the state's long name rather than NY,
        // and leaves out Kings County.
        assertEquals("Brooklyn, New York", GeocoderUtils.getLocationName(address));

        // With a cap of 2 both results convert. The second has only a country, so its name is
        // United States.
        Address country = GeocoderUtils.getAddressesFromResults(response.getResults(), 2).get(1);
        assertEquals("United States", GeocoderUtils.getLocationName(country));
        assertFalse(new Gson().fromJson("{\"results\":[],\"status\":\"ZERO_RESULTS\"}", GeocodeResponse.class).isValid());
    }
}
