/*
 * Holds one address component that Gson decodes from a Google geocoding result: a long name, a
 * short name and the list of type strings that classify it. The constants are type strings that
 * callers can look for in getTypes(); this class never compares them itself.
 */
package co.zenradex.mobile.android.models.google.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressComponent {
    /**
     * Each constant is a value that may appear in the types list, so a component is tested with
     * getTypes().contains(...).
     */
    public static final String STREET_ADDRESS = "street_address";
    public static final String NEIGHBORHOOD = "neighborhood";
    public static final String COUNTRY = "country";
    public static final String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
    public static final String ADMINISTRATIVE_AREA_LEVEL_2 = "administrative_area_level_2";
    public static final String LOCALITY = "locality";
    public static final String SUBLOCALITY = "sublocality";
    public static final String SUBLOCALITY_LEVEL_1 = "sublocality_level_1";
    public static final String WARD = "ward";
    public static final String NATURAL_FEATURE = "natural_feature";
    public static final String POSTAL_CODE = "postal_code";


    @SerializedName("long_name")
    @Expose
    private String mLongName;
    @SerializedName("short_name")
    @Expose
    private String mShortName;
    @SerializedName("types")
    @Expose
    private List<String> mTypes = new ArrayList<>();

    public String getLongName() {
        return mLongName;
    }

    public void setLongName(String mLongName) {
        this.mLongName = mLongName;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    public void setTypes(List<String> mTypes) {
        this.mTypes = mTypes;
    }
}
