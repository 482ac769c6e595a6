/*
 * Gson model of one geocoder result: its address components, formatted address and geometry, each
 * read from the snake_case JSON key named on its field.
 */
package co.zenradex.mobile.android.models.google.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** One address that Google's geocoder found. */
public class Result {

    /**
     * The empty-list initialiser means a missing "address_components" key leaves an empty list
     * rather than null.
     */
    @SerializedName("address_components")
    @Expose
    private List<AddressComponent> mAddressComponents = new ArrayList<>();
    @SerializedName("formatted_address")
    @Expose
    private String mFormattedAddress;
    @SerializedName("geometry")
    @Expose
    private Geometry mGeometry;

    public List<AddressComponent> getAddressComponents() {
        return mAddressComponents;
    }

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
