/*
 * Retrofit description of the geocode JSON endpoint, sending the coordinate string, a sensor flag
 * and a response language as query parameters.
 */
package co.zenradex.mobile.android.sync;

import co.zenradex.mobile.android.models.google.geocode.GeocodeResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GoogleMapsAPIService {

    @GET("geocode/json")
    Call<GeocodeResponse> getLocationAddressList(@Query("latlng") final String latLng, @Query("sensor") final boolean sensor, @Query("language") final String language);

}
