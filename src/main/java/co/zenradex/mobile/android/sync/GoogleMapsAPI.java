/*
 * Reverse-geocodes a latitude/longitude through a Retrofit service built once at class load
 * against a base URL read from Environment. Results are never returned to the caller: each request
 * ends by posting one AddressesEvent on the default EventBus, carrying the original position and a
 * list of addresses. That list is empty when the network is unavailable, when the body is missing
 * or invalid, when the response has no results, or when the call fails. Subscribers must therefore
 * treat an empty list as "no address", not as an error signal.
 */
package co.zenradex.mobile.android.sync;

import android.location.Address;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.Network;
import co.zenradex.mobile.android.events.geocoder.AddressesEvent;
import co.zenradex.mobile.android.models.google.geocode.GeocodeResponse;
import co.zenradex.mobile.android.models.google.geocode.Result;
import co.zenradex.mobile.android.utils.location.geocoder.GeocoderUtils;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class GoogleMapsAPI {

    public static final String GOOGLE_MAPS_BASE_URL = Environment.getInstance().getValue(Environment.Key.GOOGLE_MAPS_API);

    /**
     * validateEagerly makes Retrofit check every method of GoogleMapsAPIService when create()
     * runs, so a bad annotation fails during this class's static initialization rather than on
     * first use.
     */
    private static final Retrofit REST_ADAPTER_MAIN = new Retrofit.Builder()
            .baseUrl(GOOGLE_MAPS_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .validateEagerly()
            .build();

    private static final GoogleMapsAPIService SERVICE_MAIN = REST_ADAPTER_MAIN.create(GoogleMapsAPIService.class);

    public static GoogleMapsAPIService getService() {
        return SERVICE_MAIN;
    }

    public static void getLocationAddressList(@NonNull final LatLng location, final int maxAddresses, @NonNull final String language) {
        getLocationAddressList(location.latitude, location.longitude, maxAddresses, language);
    }

    /**
     * Runs asynchronously; the callbacks below are the only way the result leaves this method.
     */
    public static void getLocationAddressList(final double latitude, final double longitude, final int maxAddresses, @NonNull final String language) {
        // Avoid hitting google if necessary.
        if (!Network.get().isNetworkAvailable()) {
            // Offline requests skip the network and still post an event, so listeners waiting for
            // a result are always answered.
            EventBus.getDefault().post(new AddressesEvent(new ArrayList<>(), new LatLng(latitude, longitude)));
        } else {
            // The latlng query is built as "latitude,longitude", for example 40.5 and -3.25 become
            // "40.5,-3.25".
            getService().getLocationAddressList(String.valueOf(latitude) + "," + String.valueOf(longitude), true, language).enqueue(new Callback<GeocodeResponse>() {
                @Override
                public void onResponse(final Response<GeocodeResponse> response, final Retrofit retrofit) {
                    final LatLng position = new LatLng(latitude, longitude);
                    final ArrayList<Address> empty = new ArrayList<>();

                    final GeocodeResponse googleResponse = response.body();
                    // A null body or one failing isValid() yields the same empty-list event as the
                    // offline case.
                    if ((googleResponse == null) || !googleResponse.isValid()) {
                        EventBus.getDefault().post(new AddressesEvent(empty, position));
                    } else {
                        final List<Result> results = googleResponse.getResults();
                        if ((results == null) || results.isEmpty()) {
                            EventBus.getDefault().post(new AddressesEvent(empty, position));
                        } else {
                            // Only the converted results are forwarded; the position comes from
                            // the request arguments, not from the response.
                            final List<Address> addresses = GeocoderUtils.getAddressesFromResults(results, 1);
                            EventBus.getDefault().post(new AddressesEvent(addresses, position));
                        }
                    }
                }

                @Override
                public void onFailure(final Throwable t) {
                    EventBus.getDefault().post(new AddressesEvent(new ArrayList<>(), new LatLng(latitude, longitude)));
                }
            });
        }
    }

}
