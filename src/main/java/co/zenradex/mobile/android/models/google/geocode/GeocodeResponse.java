package co.zenradex.mobile.android.models.google.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The answer of Google's geocoding API ({@code geocode/json}). */
public class GeocodeResponse {

    public static final String STATUS_OK = "OK";

    /**
     * Starts empty, so getResults() returns an empty list when the JSON has no results key.
     */
    @SerializedName("results")
    @Expose
    private List<Result> mResults = new ArrayList<>();
    @SerializedName("status")
    @Expose
    private String mStatus;

    public List<Result> getResults() {
        return mResults;
    }

    /** True when Google answered the request ("OK"); other statuses carry no results. */
    public boolean isValid() {
        // A missing status counts as not valid.
        return STATUS_OK.equals(mStatus);
    }
}
