/*
 * Converts results from Google's geocoding web API into android.location.Address objects and
 * derives from an Address the short place name the app shows. Each result's components are sorted
 * into address fields by their types. getLocationName then takes the first non-blank town-level
 * field and the first non-blank region-level field and joins them.
 */
package co.zenradex.mobile.android.utils.location.geocoder;

import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.google.geocode.AddressComponent;
import co.zenradex.mobile.android.models.google.geocode.Geometry;
import co.zenradex.mobile.android.models.google.geocode.Result;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeocoderUtils {

    private GeocoderUtils() {
    }

    /** Turns (at most {@code maxResults} of) the Google geocoder's results into Android addresses. */
    @NonNull
    public static List<Address> getAddressesFromResults(@NonNull List<Result> results, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        for (Result result : results) {
            // The limit is checked before adding, so a maxResults of 0 or less yields an empty
            // list.
            if (addresses.size() >= maxResults) {
                break;
            }
            addresses.add(getAddress(result));
        }
        return addresses;
    }

    @NonNull
    private static Address getAddress(@NonNull Result result) {
        Address address = new Address(Locale.getDefault());
        for (AddressComponent component : result.getAddressComponents()) {
            List<String> types = component.getTypes();
            String name = component.getLongName();
            // Each component fills at most one field: the first of these types it carries, in this
            // order. A later component of the same kind overwrites an earlier one.
            if (types.contains(AddressComponent.LOCALITY)) {
                address.setLocality(name);
            } else if (types.contains(AddressComponent.SUBLOCALITY) || types.contains(AddressComponent.SUBLOCALITY_LEVEL_1)) {
                address.setSubLocality(name);
            } else if (types.contains(AddressComponent.ADMINISTRATIVE_AREA_LEVEL_1)) {
                address.setAdminArea(name);
            } else if (types.contains(AddressComponent.ADMINISTRATIVE_AREA_LEVEL_2)) {
                address.setSubAdminArea(name);
            } else if (types.contains(AddressComponent.COUNTRY)) {
                address.setCountryName(name);
                // The country name comes from the long name and the country code from the short
                // name.
                address.setCountryCode(component.getShortName());
            } else if (types.contains(AddressComponent.POSTAL_CODE)) {
                address.setPostalCode(name);
            }
        }
        if (result.getFormattedAddress() != null) {
            address.setAddressLine(0, result.getFormattedAddress());
        }
        Geometry geometry = result.getGeometry();
        // Coordinates are set only when the result has a location; otherwise the Address reports
        // no latitude or longitude.
        if (geometry != null && geometry.getLocation() != null) {
            address.setLatitude(geometry.getLocation().getLat());
            address.setLongitude(geometry.getLocation().getLng());
        }
        return address;
    }

    /**
     * The name under which the app shows a place: its town (or district, or county) and its state
     * (or country), e.g. "Brooklyn, New York"; null when the address names neither.
     */
    @Nullable
    public static String getLocationName(@NonNull Address address) {
        String town = firstNotBlank(address.getLocality(), address.getSubLocality(), address.getSubAdminArea());
        String region = firstNotBlank(address.getAdminArea(), address.getCountryName());
        // A town equal to its region, such as "Monaco" for both, is shown once. With no town the
        // region is returned alone, which may be null.
        if (town == null || town.equals(region)) {
            return region;
        }
        // Example: town "Brooklyn" with no region gives "Brooklyn".
        return region == null ? town : town + ", " + region;
    }

    @Nullable
    private static String firstNotBlank(String... values) {
        // Argument order sets priority; returns null when no value passes StringUtils.isNotBlank.
        for (String value : values) {
            if (StringUtils.isNotBlank(value)) {
                return value;
            }
        }
        return null;
    }
}
