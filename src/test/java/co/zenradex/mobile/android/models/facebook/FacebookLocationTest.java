/*
 * Checks Graph JSON parsing through Gson with FacebookLocationDeserializer. Users parsed into User
 * build a FacebookProfile whose equality and hash follow the id, not the name or location. Places
 * parsed into FacebookLocation report success only when they carry coordinates, which then decides
 * LocationUtils.isValidLocation for a LocationBundle made from them.
 */
package co.zenradex.mobile.android.models.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.zenradex.mobile.android.utils.gson.FacebookLocationDeserializer;
import co.zenradex.mobile.android.utils.location.LocationUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLocationTest {

    /**
     * The deserializer is registered for FacebookLocation, so both a user's nested location and a
     * place parsed on its own go through it.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(FacebookLocation.class, new FacebookLocationDeserializer()).create();

    @Test
    public void profilesAreBuiltFromTheGraphUserAndEqualByTheirId() {
        User me = mGson.fromJson("{\"id\":\"42\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"gender\":\"female\","
                + "\"email\":\"ann@example.com\",\"location\":{\"id\":\"108\",\"name\":\"Brooklyn, New York\"}}", User.class);
        FacebookProfile profile = new FacebookProfile.Builder(me).build();
        assertEquals("Ann Lee", profile.getName());
        assertEquals("108", profile.getLocationId());
        // The user's location names the place only: its coordinates come with the place itself.
        assertFalse(me.getLocation().getSuccess());

        // Same id but a different first name and no location: the profiles are still equal with
        // equal hashes, so name and location id play no part in equality.
        User renamed = mGson.fromJson("{\"id\":\"42\",\"first_name\":\"Anna\",\"last_name\":\"Lee\"}", User.class);
        FacebookProfile renamedProfile = new FacebookProfile.Builder(renamed).build();
        assertNull(renamedProfile.getLocationId());
        assertEquals(profile, renamedProfile);
        assertEquals(profile.hashCode(), renamedProfile.hashCode());
        // A different id gives a profile that is not equal.
        assertNotEquals(profile, new FacebookProfile.Builder(mGson.fromJson("{\"id\":\"43\"}", User.class)).build());
    }

    @Test
    public void aPlaceWithCoordinatesGivesAValidLocationNamedAfterIt() {
        FacebookLocation place = mGson.fromJson("{\"id\":\"108\",\"name\":\"Brooklyn, New York\","
                + "\"location\":{\"latitude\":40.65,\"longitude\":-73.95}}", FacebookLocation.class);
        // Coordinates under the place's location object make getSuccess true.
        assertTrue(place.getSuccess());
        LocationBundle bundle = new LocationBundle(place);
        assertTrue(LocationUtils.isValidLocation(bundle));
        assertEquals("Brooklyn, New York", bundle.getName());
        // The longitude reaches the LatLng unchanged, so the delta is 0.
        assertEquals(-73.95, bundle.toLatLng().longitude, 0);

        // The same place without a location object gives a bundle that isValidLocation rejects.
        FacebookLocation noCoordinates = mGson.fromJson("{\"id\":\"108\",\"name\":\"Brooklyn, New York\"}", FacebookLocation.class);
        assertFalse(LocationUtils.isValidLocation(new LocationBundle(noCoordinates)));
    }
}
