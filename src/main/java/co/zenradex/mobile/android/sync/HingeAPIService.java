/*
 * Retrofit description of the app's backend REST calls, resolved against a base URL such as the
 * one built by HingeBaseUrl. Each method only builds a Call; no request is sent until the caller
 * runs execute() or enqueue() on it. Most paths start with the user's id in the {fbid} segment,
 * followed by a resource and often a second id, and Retrofit URL-encodes each @Path value before
 * substituting it. Request bodies are serialized by whatever converter the Retrofit instance was
 * built with. The response types are the model classes Retrofit converts the JSON into.
 */
package co.zenradex.mobile.android.sync;

import co.zenradex.mobile.android.events.hinge.RetrievedAfterPartyCheckIn;
import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.models.BaseResponse;
import co.zenradex.mobile.android.models.EncryptedIdentity;
import co.zenradex.mobile.android.models.NonceRequest;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.event.EventList;
import co.zenradex.mobile.android.models.profile.SubjectProfile;
import co.zenradex.mobile.android.models.sync.BlockUser;
import co.zenradex.mobile.android.models.sync.CheckIn;
import co.zenradex.mobile.android.models.sync.IntroResponse;
import co.zenradex.mobile.android.models.sync.MatchMetric;
import co.zenradex.mobile.android.models.sync.Metric;
import co.zenradex.mobile.android.models.sync.NewProfile;
import co.zenradex.mobile.android.models.sync.PictureObject;
import co.zenradex.mobile.android.models.sync.PostSettings;
import co.zenradex.mobile.android.models.sync.ProfileEditResponse;
import co.zenradex.mobile.android.models.sync.RatePost;
import co.zenradex.mobile.android.models.sync.RateResponse;
import co.zenradex.mobile.android.models.sync.RegistrationResponse;
import co.zenradex.mobile.android.models.sync.ReportAbuse;
import co.zenradex.mobile.android.models.sync.SaveProfile;
import co.zenradex.mobile.android.models.sync.ShotClockRemove;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HingeAPIService {
    @POST("users/{fbid}/me/")
    Call<ProfileEditResponse> postProfile(@Path("fbid") String fbid, @Body SaveProfile saveProfile);

    @POST("users/{id}/ratings/{potentialId}/")
    Call<RateResponse> postPotentialRating(@Path("id") String fbid, @Path("potentialId") String id, @Body RatePost sendRating);

    /**
     * subject_fbid is sent as a query parameter, while the caller's own id goes in the path.
     */
    @GET("users/{fbid}/matches/{matchId}/")
    Call<IntroResponse> getIntro(@Path("fbid") String fbid, @Path("matchId") String matchId, @Query("subject_fbid") String subject_fbid);

    /**
     * Both query values are longs; delta_since_timestamp selects changes since that time and
     * chat_enabled is passed as a number, not a boolean.
     */
    @GET("users/{fbid}/init/")
    Call<AppData> getAppData(@Path("fbid") String fbid, @Query("delta_since_timestamp") long timestamp, @Query("chat_enabled") long chatEnabled);


    @POST("users/{fbid}/me/profile_photos/")
    Call<BaseResponse> postPlayerPhotos(@Path("fbid") String fbid, @Body PictureObject pictureObject);

    @POST("users/{fbid}/matches/{matchId}/activity/")
    Call<BaseResponse> postMatchMetric(@Path("fbid") String fbid, @Path("matchId") String matchId, @Body MatchMetric matchMetric);

    /**
     * This overload fetches another user's profile by matchId with origin and subject_fbid
     * queries; the one-argument getProfile below fetches the caller's own profile.
     */
    @GET("users/{fbid}/profile/{matchId}/")
    Call<SubjectProfile> getProfile(@Path("fbid") String fbid, @Path("matchId") String matchId, @Query("origin") String origin, @Query("subject_fbid") String subject_fbid);

    @POST("users/{fbid}/preferences/")
    Call<BaseResponse> postSettings(@Path("fbid") String fbid, @Body PostSettings postSettings);

    /**
     * postShotClockBlock and postBlock post to the same path and differ only in the body type
     * serialized, ShotClockRemove versus BlockUser.
     */
    @POST("users/{fbid}/savedlist/mutuals/remove/{savedid}/")
    Call<BaseResponse> postShotClockBlock(@Path("fbid") String fbid, @Path("savedid") String savedid, @Body ShotClockRemove shotClockBlock);

    @POST("users/{fbid}/savedlist/mutuals/remove/{savedid}/")
    Call<BaseResponse> postBlock(@Path("fbid") String fbid, @Path("savedid") String savedid, @Body BlockUser blockUser);

    @POST("users/{fbid}/lat_lng_register/")
    Call<RegistrationResponse> postRegistration(@Path("fbid") String fbid, @Body NewProfile newProfile);

    @GET("users/{fbid}/me/")
    Call<PlayerProfile> getProfile(@Path("fbid") String fbid);

    @POST("users/{fbid}/report_player/{reported_fbid}/")
    Call<BaseResponse> postReportAbuse(@Path("fbid") String reporting_fbid, @Path("reported_fbid") String reported_fbid, @Body ReportAbuse reportAbuse);

    @POST("events/{eventId}/checkin/{fbid}/")
    Call<RetrievedAfterPartyCheckIn> postCheckIn(@Path("eventId") String eventId, @Path("fbid") String fbid, @Body CheckIn checkIn);

    /**
     * Unlike the other paths, this one has no trailing slash, so the URL ends directly after the
     * id.
     */
    @GET("events/{id}")
    Call<EventList> getEvents(@Path("id") String id);

    /**
     * The value bound to {fbid} here is named fbidWithPwd, as is the one in postLayerNonce below;
     * whatever string is passed is inserted into the path as given.
     */
    @POST("users/{fbid}/record_metric/")
    Call<BaseResponse> postMetric(@Path("fbid") String fbidWithPwd, @Body Metric metric);

    @POST("users/{fbid}/layer/auth/")
    Call<EncryptedIdentity> postLayerNonce(@Path("fbid") String fbidWithPwd, @Body NonceRequest nonce);
}
