/*
 * Retrofit description of Instagram's recent-media endpoint, passing the pagination cursor and
 * access token as query parameters.
 */
package co.zenradex.mobile.android.sync;

import co.zenradex.mobile.android.models.instagram.RecentMediaResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface InstagramAPIService {

    @GET("users/self/media/recent/")
    Call<RecentMediaResponse> getRecentMedia(@Query("max_id") String maxId, @Query("access_token") String accessToken);
}
