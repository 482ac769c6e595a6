/*
 * Issues the app's REST calls through two Retrofit services, one bound to the main base URL and
 * one to the profile base URL, and hands results to the app by posting events on the default
 * EventBus instead of returning them. The request methods share one order: check the network,
 * check the Facebook login and the player's Facebook id, log a breadcrumb, enqueue the call, then
 * build an event from the response or the throwable. Profiles and match intros are read from the
 * Reservoir disk cache first, fetched over the network on a miss or an unsuccessful cached entry,
 * and written back when fetched. App data loading is timed with Crittercism transactions and
 * retried through a service intent that carries an attempt count. One lazily created instance
 * holds both services, and an OkHttp interceptor adds the token and client headers while the
 * Facebook token is valid.
 */
package co.zenradex.mobile.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.EventQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.MissingPlayerFbid;
import co.zenradex.mobile.android.errors.MissingPotentialId;
import co.zenradex.mobile.android.errors.MissingSubjectFbid;
import co.zenradex.mobile.android.errors.NetworkUnavailableException;
import co.zenradex.mobile.android.events.hinge.AppDataRequestedEvent;
import co.zenradex.mobile.android.events.hinge.FailedAfterPartyCheckIn;
import co.zenradex.mobile.android.events.hinge.RegisteredEvent;
import co.zenradex.mobile.android.events.hinge.RetrievedAfterPartyCheckIn;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.events.hinge.RetrievedMatchIntro;
import co.zenradex.mobile.android.events.hinge.RetrievedPlayerProfile;
import co.zenradex.mobile.android.events.hinge.RetrievedSubjectProfile;
import co.zenradex.mobile.android.events.hinge.SavedPhotos;
import co.zenradex.mobile.android.events.hinge.SavedProfile;
import co.zenradex.mobile.android.events.hinge.SavedSettings;
import co.zenradex.mobile.android.events.hinge.UserBlocked;
import co.zenradex.mobile.android.events.hinge.UserClockBlocked;
import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.models.BaseResponse;
import co.zenradex.mobile.android.models.EncryptedIdentity;
import co.zenradex.mobile.android.models.NonceRequest;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.UserData;
import co.zenradex.mobile.android.models.batch.Potential;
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
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;
import co.zenradex.mobile.android.sync.HingeAPIService;
import co.zenradex.mobile.android.sync.HingeBaseUrl;
import co.zenradex.mobile.android.sync.HingeCallbackExecutor;
import co.zenradex.mobile.android.ui.profile.ProfileActivity;
import co.zenradex.mobile.android.utils.BuildConfigManager;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Challenger;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.crittercism.app.Crittercism;
import com.facebook.AccessToken;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okio.Buffer;

import retrofit.BaseUrl;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import timber.log.Timber;

/**
 * Client for the Hinge API, backed by separate main and profile services.
 */
public class HingeAPI {

    public static final String TAG = HingeAPI.class.getSimpleName();

    /**
     * Header names and the fixed device-type value that the interceptor built in
     * generateNewOkHttpClient attaches to each outgoing call.
     */
    private static final String HINGE_DEVICE_TYPE_HEADER = "X-Device-Type";
    private static final String HINGE_TOKEN_HEADER = "X-Token";
    private static final String HINGE_APP_VERSION_HEADER = "X-Version";
    private static final String FACEBOOK_API_VERSION_HEADER = "X-Facebook-API-Version";
    private static final String HINGE_DEVICE_TYPE_VALUE = "android";

    /**
     * Crittercism transaction names. The app data names come in a first-try and a retry form,
     * chosen by getAppDataTransaction from the attempt count, so begin, end and fail calls must
     * pass the same computed name to refer to the same transaction.
     */
    public static final String TRANSACTION_GET_APP_DATA = "Get App Data";
    public static final String TRANSACTION_GET_APP_DATA_RETRY = "Get App Data Retry";
    public static final String TRANSACTION_REGISTER_APP_DATA = "Register App Data";
    public static final String TRANSACTION_REGISTER_APP_DATA_RETRY = "Register App Data Retry";
    public static final String TRANSACTION_REFRESH_APP_DATA = "Refresh App Data";
    public static final String TRANSACTION_REFRESH_APP_DATA_RETRY = "Refresh App Data Retry";
    public static final String TRANSACTION_GET_SUBJECT_PROFILE = "Get Subject Profile";
    public static final String TRANSACTION_GET_PLAYER_PROFILE = "Get Player Profile";
    public static final String TRANSACTION_REGISTRATION_ONCREATE = "RegistrationActivity onCreate";

    /**
     * Highest attempt number for app data loading. onAppDataFail schedules another try only while
     * the failed attempt is below this value; a failure reported with attempt 9 or higher ends the
     * chain.
     */
    public static final int APP_DATA_MAX_ATTEMPTS = 9;

    public static final int ERROR_INVALID_GEO_ERROR = 601;
    public static final int ERROR_USER_NOT_ELIGIBLE = 602;
    public static final int ERROR_SYSTEM_DOWN = 603;
    public static final int ERROR_JUST_LOOK_DISABLED = 604;
    public static final int ERROR_BLACKLISTED = 605;

    // Subject profiles are cached by subject fbid
    private static final String SUBJECT_PROFILE_CACHE_KEY = "profile:%s";
    /**
     * Intro keys use a "match:" prefix and ":intro" suffix, so they never collide with the
     * "profile:" keys used for subject profiles in the same Reservoir cache.
     */
    private static final String MATCH_INTRO_CACHE_KEY = "match:%s:intro";
    /**
     * Passed to MatchQueryHandler.insertOrUpdateMatches when app data arrives. It is static, so it
     * is shared across instances, and getAppData sets it back to false once it has a usable access
     * token.
     */
    private static boolean sUpdate = false;

    /**
     * Registered below for both long and Long, so every numeric long field in a response accepts a
     * JSON boolean or a numeric string as well as a number.
     */
    private final TypeAdapter<Long> booleanAsIntAdapter = new TypeAdapter<Long>() {
        @Override public void write(JsonWriter out, Long value) throws IOException {
            // Nulls are written as JSON null and any other value as a plain number, so a field
            // that was read from true goes back out as 1, not as a boolean.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.longValue());
            }
        }
        // Reads by token type: true becomes 1 and false 0, a number is read as a long, and a
        // string such as "42" is parsed with Long.valueOf, which throws NumberFormatException on
        // text like "abc". Arrays, objects and other tokens raise IllegalStateException, which
        // aborts deserializing the whole response.
        @Override public Long read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    final boolean condition = in.nextBoolean();
                    return condition ? (long) 1 : (long) 0;

                case NULL:
                    // The null token has to be consumed before returning; otherwise the reader
                    // would stay on it and the next read in the enclosing object would fail.
                    in.nextNull();
                    return null;

                case NUMBER:
                    return in.nextLong();

                case STRING:
                    return Long.valueOf(in.nextString());

                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    /**
     * Shared by both Retrofit converters. Fields whose declared type is the DBFlow ModelAdapter or
     * ModelCache are skipped on read and write, so model objects carrying those helpers convert to
     * and from JSON without Gson descending into them; no class is skipped as a whole.
     */
    public Gson gsonBuilder = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getDeclaredClass().equals(ModelAdapter.class)
                    || fieldAttributes.getDeclaredClass().equals(ModelCache.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }).registerTypeAdapter(long.class, booleanAsIntAdapter)
            .registerTypeAdapter(Long.class, booleanAsIntAdapter)
            .create();


    /**
     * Each base URL gets its own Retrofit and its own OkHttpClient. mainService backs nearly every
     * call here, while profileService is reached only through getProfileService in
     * getSubjectProfile.
     */
    private Retrofit mainRetrofit;
    private Retrofit profileRetrofit;
    private HingeAPIService mainService;
    private HingeAPIService profileService;
    private BaseUrl hingeMainBaseUrl;
    private BaseUrl hingeProfileBaseUrl;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile HingeAPI sInstance;

    /**
     * Builds both Retrofit stacks the same way apart from the base URL. Both use the shared Gson
     * and HingeCallbackExecutor.EXECUTOR, so every onResponse and onFailure below runs on that
     * executor. validateEagerly makes create check every HingeAPIService method up front, so a bad
     * interface declaration fails here at construction rather than on its first call.
     */
    private HingeAPI(@NonNull BaseUrl hingeMainBaseUrl, @NonNull BaseUrl hingeProfileBaseUrl) {
        this.hingeMainBaseUrl = hingeMainBaseUrl;

        mainRetrofit = new Retrofit.Builder()
                .baseUrl(this.hingeMainBaseUrl)
                .client(generateNewOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder))
                .callbackExecutor(HingeCallbackExecutor.EXECUTOR)
                .validateEagerly()
                .build();

        mainService = mainRetrofit.create(HingeAPIService.class);

        this.hingeProfileBaseUrl = hingeProfileBaseUrl;

        profileRetrofit = new Retrofit.Builder()
                .baseUrl(this.hingeProfileBaseUrl)
                .client(generateNewOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder))
                .callbackExecutor(HingeCallbackExecutor.EXECUTOR)
                .validateEagerly()
                .build();

        profileService = profileRetrofit.create(HingeAPIService.class);
    }

    /**
     * Creates the instance on first use with the Main and Profile base URL types. The outer null
     * check avoids locking once it exists; the inner check stops two threads that both saw null
     * from each building one.
     */
    public static HingeAPI getInstance() {
        if (sInstance == null) {
            synchronized (HingeAPI.class) {
                if (sInstance == null) {
                    sInstance = new HingeAPI(new HingeBaseUrl(HingeBaseUrl.Type.Main),
                            new HingeBaseUrl(HingeBaseUrl.Type.Profile));
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the shared instance outright; getInstance then returns it without building a new
     * one, and the static getService reads its main service.
     */
    public static void setInstance(@NonNull  HingeAPI api) { sInstance = api; }

    /**
     * Each call creates a separate client with its own interceptor, so the main and profile stacks
     * share neither a client nor its call queue.
     */
    private OkHttpClient generateNewOkHttpClient() {
        final OkHttpClient okClient = new OkHttpClient();
        // Application interceptor run for each call on this client. With a valid Facebook access
        // token it adds the token, device type, client version and Facebook API version headers
        // and proceeds; otherwise it asks the client to cancel its calls and does not proceed with
        // this request.
        okClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                AccessToken accessToken = FacebookSdkManager.getInstance().getAccessToken();
                if (!FacebookSdkManager.getInstance().isAccessTokenValid(accessToken)) {
                    Timber.d("Not logged in. Canceling all scheduled or in-flight calls.");
                    okClient.cancel(null);
                    return null;
                } else {
                    Request.Builder builder = request.newBuilder();
                    builder.addHeader(HINGE_TOKEN_HEADER, accessToken.getToken());
                    builder.addHeader(HINGE_DEVICE_TYPE_HEADER, HINGE_DEVICE_TYPE_VALUE);
                    builder.addHeader(HINGE_APP_VERSION_HEADER, BuildConfigManager.getInstance().getClientVersion());
                    builder.addHeader(FACEBOOK_API_VERSION_HEADER, FacebookSdkManager.getInstance().getStrippedAPIVersion());
                    Request newRequest = builder.build();

                    System.nanoTime();
                    Response response = chain.proceed(newRequest);
                    System.nanoTime();

                    // string() reads the whole body and closes it, so the response is rebuilt with
                    // a new body holding the same text and content type; without that step the
                    // Gson converter downstream would find the body already consumed.
                    String bodyAsString = response.body().string();

                    return response.newBuilder()
                            .body(ResponseBody.create(response.body().contentType(), bodyAsString))
                            .build();
                }
            }
        });
        return okClient;
    }

    /**
     * Static access to the current instance's main service. sInstance is read without a null
     * check, so getInstance or setInstance must have run first.
     */
    public static HingeAPIService getService() {
        return sInstance.mainService;
    }

    /**
     * Service bound to the profile base URL; used for subject profile fetches.
     */
    public HingeAPIService getProfileService() {
        return profileService;
    }

    /**
     * Breadcrumb prefixes for the request, valid-response and error-response log lines; each log
     * line below starts with one of these followed by the method name as its path.
     */
    private static final Breadcrumbs.Type BR_TYPE = Breadcrumbs.Type.HINGE_API;
    private static final String BR_REQUEST_STRING = Breadcrumbs.getString(BR_TYPE, Breadcrumbs.Name.Request);
    private static final String BR_VALID_RESPONSE_STRING = Breadcrumbs.getString(BR_TYPE, Breadcrumbs.Name.ReceiveValidResponse);
    private static final String BR_ERROR_RESPONSE_STRING = Breadcrumbs.getString(BR_TYPE, Breadcrumbs.Name.ReceiveErrorResponse);

    // Return TRUE if playerFbid is valid
    public boolean validPlayerFbid(String playerFbid, String path) {
        // A blank id is logged as a warning carrying a MissingPlayerFbid named after the caller,
        // so path "getAppData" yields "HingeAPI.getAppData". Every caller then returns without
        // enqueuing a request and without posting an event.
        if (StringUtils.isBlank(playerFbid)) {
            Timber.w(new MissingPlayerFbid(String.format("HingeAPI.%s", path)), "%s: Path: %s. `fbid` is invalid.", BR_REQUEST_STRING, path);
            return false;
        }
        return true;
    }

    /**
     * Builds the intro cache key from the match id; matchId "42" gives "match:42:intro".
     */
    @NonNull private String getMatchIntroCacheKey(String matchId) {
        return String.format(MATCH_INTRO_CACHE_KEY, matchId);
    }

    /**
     * Returns from cache if possible
     * @param matchId Used to identify cache
     * @param subjectFbid Used to make API call if no cache exists
     * @param tag Tag used to differentiate the same request when they happen multiple times
     */
    public void getCachedMatchIntro(@NonNull final String matchId, @NonNull final String subjectFbid, final String tag) {
        // A cache hit is posted straight away with no age or success check on the stored intro.
        // Any failure of the asynchronous read falls through to getMatchIntro, which caches what
        // it fetches, so the second request for a match is normally served locally.
        String cacheKey = getMatchIntroCacheKey(matchId);
        ReservoirGetCallback<IntroResponse> callback = new ReservoirGetCallback<IntroResponse>() {

            @Override
            public void onSuccess(IntroResponse introResponse) {
                RetrievedMatchIntro.Builder builder = new RetrievedMatchIntro.Builder(introResponse, tag);
                EventBus.getDefault().post(builder.build());
            }

            @Override
            public void onFailure(Exception e) {
                Timber.v("Cache not found, continue with network call");
                getMatchIntro(matchId, subjectFbid, tag);
            }
        };

        Reservoir.getAsync(cacheKey, IntroResponse.class, callback);
    }

    /**
     * Writes in the background and ignores both outcomes; a failed write only means the next
     * getCachedMatchIntro goes to the network again.
     */
    public void setCachedMatchIntro(@NonNull IntroResponse introResponse, @NonNull String matchId) {
        String cacheKey = getMatchIntroCacheKey(matchId);
        Reservoir.putAsync(cacheKey, introResponse, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                // no-op
            }

            @Override
            public void onFailure(Exception e) {
                // no-op
            }
        });
    }

    /**
     * Network fetch behind getCachedMatchIntro. Without network it posts a failed
     * RetrievedMatchIntro carrying NetworkUnavailableException; when the player is not logged in
     * or has a blank id it returns without posting, so a subscriber waiting on the tag receives
     * nothing in those cases.
     */
    private void getMatchIntro(@NonNull final String matchId, @NonNull final String subjectFbid, final String tag) {

        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "getMatchIntro");

        if (!isNetworkAvailable()) {
            RetrievedMatchIntro.Builder builder = new RetrievedMatchIntro.Builder(new NetworkUnavailableException(), tag);
            EventBus.getDefault().post(builder.build());
            return;
        }

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();

            if (!validPlayerFbid(playerFbid, "getMatchIntro")) return;

            Timber.d("%s: Path: %s Params: `playerFbid`=%s `matchId`=%s `subjectFbid`=%s.", BR_REQUEST_STRING, "getMatchIntro", playerFbid, matchId, subjectFbid);

            getService().getIntro(playerFbid, matchId, subjectFbid).enqueue(new Callback<IntroResponse>() {
                @Override
                public void onResponse(retrofit.Response<IntroResponse> response, Retrofit retrofitInstance) {
                    RetrievedMatchIntro.Builder builder = new RetrievedMatchIntro.Builder(response, tag);
                    RetrievedMatchIntro retrievedMatchIntro = builder.build();

                    // Only a response whose built event reports success is cached, and its cache
                    // write is started before the event is posted; unsuccessful responses are
                    // still posted so the subscriber can react.
                    if (retrievedMatchIntro.getSuccess()) {
                        setCachedMatchIntro(response.body(), matchId);
                    }
                    EventBus.getDefault().post(retrievedMatchIntro);
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "getMatchIntro");
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport failure posts an event carrying the throwable; nothing is cached
                    // on this path.
                    RetrievedMatchIntro.Builder builder = new RetrievedMatchIntro.Builder(t, tag);
                    EventBus.getDefault().post(builder.build());
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "getMatchIntro");
                }
            });
        }
    }

    /**
     * Returns from cache if possible
     * @param tag Tag used to differentiate the same request when they happen multiple times
     */
    public void getCachedPlayerProfile(final String tag) {
        // Does nothing at all when not logged in or when the player id is blank. The key comes
        // from PlayerProfile.buildCacheKey with the logged-in player's id, so the cached profile
        // is tied to that player.
        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "getCachedPlayerProfile")) return;

            Timber.v("Getting cached player profile");

            Reservoir.getAsync(PlayerProfile.buildCacheKey(playerFbid), PlayerProfile.class,
                new ReservoirGetCallback<PlayerProfile>() {
                    @Override
                    public void onSuccess(PlayerProfile playerProfile) {
                        RetrievedPlayerProfile profile;
                        profile = new RetrievedPlayerProfile.Builder(playerProfile, tag).build();

                        // A cached profile is posted only when the event built from it reports
                        // success; otherwise the entry is ignored and the profile is fetched again
                        // over the network under the same tag.
                        if (profile.getSuccess()) {
                            Timber.v("Returning cached player profile if its still valid");
                            EventBus.getDefault().post(profile);
                        } else {
                            Timber.v("Cached player profile was no longer valid");
                            getPlayerProfile(tag);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Timber.v("Player profile is not cached.");
                        // A failed cache read is treated like a miss and goes to the network.
                        getPlayerProfile(tag);
                    }
                });
        }
    }

    /**
     * Stamps the cache time on the profile before writing, so the stored copy carries it. The
     * event is posted only after the write finishes, whether it succeeded or not, and this is
     * where the transaction begun in getPlayerProfile is ended or failed.
     */
    public void setCachedPlayerProfile(@NonNull final PlayerProfile playerProfile, @NonNull String playerFbid, final String tag) {
        playerProfile.setCachedTimestamp();

        Reservoir.putAsync(
            PlayerProfile.buildCacheKey(playerFbid),
            playerProfile,
            new ReservoirPutCallback() {
                @Override
                public void onSuccess() {
                    RetrievedPlayerProfile profile;
                    profile = new RetrievedPlayerProfile.Builder(playerProfile, tag).build();
                    // If the event built from the profile reports failure, the transaction is
                    // failed and getPlayerProfile runs again, which begins a fresh transaction and
                    // a new request.
                    if (profile.getSuccess()) {
                        // updateMainPicture runs before the event is posted, so anything it stores
                        // is in place when subscribers react.
                        PlayerInfoQueryHandler.updateMainPicture(playerProfile);
                        Crittercism.endTransaction(TRANSACTION_GET_PLAYER_PROFILE);
                        EventBus.getDefault().post(profile);
                    } else {
                        Crittercism.failTransaction(TRANSACTION_GET_PLAYER_PROFILE);
                        getPlayerProfile(tag);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed cache write is logged and fails the transaction, but the profile is
                    // still delivered through the same success check as the success path, so
                    // subscribers never see the cache error itself.
                    Timber.w(e, "Could not persist PlayerProfile to cache");
                    Crittercism.failTransaction(TRANSACTION_GET_PLAYER_PROFILE);

                    RetrievedPlayerProfile profile;
                    profile = new RetrievedPlayerProfile.Builder(playerProfile, tag).build();

                    if (profile.getSuccess()) {
                        PlayerInfoQueryHandler.updateMainPicture(playerProfile);
                        Crittercism.endTransaction(TRANSACTION_GET_PLAYER_PROFILE);
                        EventBus.getDefault().post(profile);
                    } else {
                        Crittercism.failTransaction(TRANSACTION_GET_PLAYER_PROFILE);
                        getPlayerProfile(tag);
                    }
                }
            }
        );
    }
    /**
     * Network fetch of the logged-in player's profile. Without network it posts a failed event;
     * when not logged in or with a blank id it returns without posting. It begins the transaction
     * that setCachedPlayerProfile later ends or fails.
     */
    public void getPlayerProfile(final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "getPlayerProfile");

        if (!isNetworkAvailable()) {
            RetrievedPlayerProfile retrievedProfile =
                new RetrievedPlayerProfile.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(retrievedProfile);
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) {
            return;
        }

        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "getPlayerProfile")) return;

        Timber.d("%s: Path: %s Params: `playerFbid`=%s.", BR_REQUEST_STRING, "getPlayerProfile", playerFbid);


        Crittercism.beginTransaction(TRANSACTION_GET_PLAYER_PROFILE);
        getService().getProfile(playerFbid).enqueue(new Callback<PlayerProfile>() {
            @Override
            public void onResponse(retrofit.Response<PlayerProfile> response, Retrofit retrofitInstance) {
                RetrievedPlayerProfile retrievedProfile =
                    new RetrievedPlayerProfile.Builder(response, tag).build();

                // A successful response is not posted here: setCachedPlayerProfile caches it and
                // posts the event once the write completes. An unsuccessful one fails the
                // transaction and is posted directly.
                if (retrievedProfile.getSuccess()) {
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "getPlayerProfile");

                    setCachedPlayerProfile(response.body(), playerFbid, tag);
                } else {
                    Crittercism.failTransaction(TRANSACTION_GET_PLAYER_PROFILE);
                    EventBus.getDefault().post(retrievedProfile);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure posts an event carrying the throwable, with nothing cached.
                RetrievedPlayerProfile retrievedProfile =
                    new RetrievedPlayerProfile.Builder(t, tag).build();
                EventBus.getDefault().post(retrievedProfile);
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "getPlayerProfile");
            }
        });
    }

    /**
     * Key from the subject's Facebook id; "123" gives "profile:123". The key ignores whether the
     * subject was reached as a potential or as a match.
     */
    @NonNull private String getSubjectProfileCacheKey(@NonNull String subjectFbid) {
        return String.format(SUBJECT_PROFILE_CACHE_KEY, subjectFbid);
    }

    /**
     * Same shape as setCachedPlayerProfile: stamps the cache time, writes the profile and posts
     * only after the write finishes. objectId and objectType are needed only to repeat the network
     * fetch when the event built from the profile reports failure.
     */
    public void setCachedSubjectProfile(
        @NonNull final String objectId,
        @NonNull final String objectType,
        @NonNull final String subjectFbid,
        @NonNull final SubjectProfile profile,
        final String tag
    ) {
        String cacheKey = getSubjectProfileCacheKey(subjectFbid);

        profile.setCachedTimestamp();

        Reservoir.putAsync(cacheKey, profile, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
                RetrievedSubjectProfile retrievedProfile =
                        new RetrievedSubjectProfile.Builder(profile, tag).build();

                if (retrievedProfile.getSuccess()) {
                    Crittercism.endTransaction(TRANSACTION_GET_SUBJECT_PROFILE);
                    EventBus.getDefault().post(retrievedProfile);
                } else {
                    Crittercism.failTransaction(TRANSACTION_GET_SUBJECT_PROFILE);
                    getSubjectProfile(objectId, objectType, subjectFbid, tag);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On a failed write the transaction is failed but the profile is still posted,
                // here without the success check made on the success path.
                Crittercism.failTransaction(TRANSACTION_GET_SUBJECT_PROFILE);
                EventBus.getDefault().post(new RetrievedSubjectProfile.Builder(profile, tag).build());
                }
            }
        );
    }

    /**
     * Returns from cache if possible
     * @param potentialId Potential ID used to make API call if no cache exists
     * @param subjectFbid Used to identify cache
     * @param tag Tag used to differentiate the same request when they happen multiple times
     */
    public void getCachedPotentialProfile(
        @NonNull final String potentialId,
        @NonNull final String subjectFbid,
        final String tag
    ) {
        // A hit is posted when its event reports success; an unsuccessful entry or a failed read
        // leads to a network fetch as a potential. Because the key depends only on the subject id,
        // a profile cached by getCachedMatchProfile for the same subject also answers this call.
        String cacheKey = getSubjectProfileCacheKey(subjectFbid);
        ReservoirGetCallback<SubjectProfile> callback = new ReservoirGetCallback<SubjectProfile>() {
            @Override
            public void onSuccess(SubjectProfile profile) {
                RetrievedSubjectProfile retrievedProfile =
                    new RetrievedSubjectProfile.Builder(profile, tag).build();

                if (retrievedProfile.getSuccess()) {
                    Timber.v("Cached subject profile");
                    EventBus.getDefault().post(retrievedProfile);
                } else {
                    Timber.v("Subject profile is no longer valid");
                    getSubjectProfile(potentialId, ProfileActivity.ARG_TYPE_POTENTIAL, subjectFbid, tag);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Timber.v("Subject profile is no longer cached");
                getSubjectProfile(potentialId, ProfileActivity.ARG_TYPE_POTENTIAL, subjectFbid, tag);
            }
        };

        Reservoir.getAsync(cacheKey, SubjectProfile.class, callback);
    }

    /**
     * Returns from cache if possible
     * @param matchId Match ID used to make API if no cache exists
     * @param subjectFbid Used to identify cache
     * @param tag Tag used to differentiate the same request when they happen multiple times
     */
    public void getCachedMatchProfile(
        @NonNull final String matchId,
        @NonNull final String subjectFbid,
        final String tag
    ) {
        // Same flow as getCachedPotentialProfile, except that a refetch asks for the subject as a
        // match, passing ProfileActivity.ARG_TYPE_MATCH with the match id.
        String cacheKey = getSubjectProfileCacheKey(subjectFbid);
        ReservoirGetCallback<SubjectProfile> callback = new ReservoirGetCallback<SubjectProfile>() {
            @Override
            public void onSuccess(SubjectProfile profile) {
                RetrievedSubjectProfile retrievedProfile =
                    new RetrievedSubjectProfile.Builder(profile, tag).build();

                if (retrievedProfile.getSuccess()) {
                    Timber.v("Subject profile was cached");
                    EventBus.getDefault().post(retrievedProfile);
                } else {
                    Timber.v("Subject profile is no longer valid");
                    getSubjectProfile(matchId, ProfileActivity.ARG_TYPE_MATCH, subjectFbid, tag);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Timber.v("Subject profile is no longer cached");
                getSubjectProfile(matchId, ProfileActivity.ARG_TYPE_MATCH, subjectFbid, tag);
            }
        };

        Reservoir.getAsync(cacheKey, SubjectProfile.class, callback);
    }

    /**
     * @param objectId Potential ID or Match ID
     * @param objectType ProfileActivity.ARG_TYPE_POTENTIAL or ProfileActivity.ARG_TYPE_MATCH
     * @param subjectFbid Facebook id of the profile's subject
     * @param tag Tag used to differentiate the same request when they happen multiple times
     */
    private void getSubjectProfile(
        @NonNull final String objectId,
        @NonNull final String objectType,
        @NonNull final String subjectFbid,
        final String tag
    ) {
        // Goes through the profile service rather than the main one. Without network it posts a
        // failed event; when not logged in or with a blank player id it returns without posting.
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "getSubjectProfile");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            RetrievedSubjectProfile retrievedProfile =
                new RetrievedSubjectProfile.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(retrievedProfile);
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) {
            return;
        }
        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "getSubjectProfile")) return;

        Timber.d("%s: Path: %s Params: `playerFbid`=%s `objectId`=%s `objectType`=%s `subjectFbid`=%s",
            BR_REQUEST_STRING, "getSubjectProfile",
            playerFbid, objectId, objectType, subjectFbid);

        Crittercism.beginTransaction(TRANSACTION_GET_SUBJECT_PROFILE);
        getProfileService().getProfile(playerFbid, objectId, objectType, subjectFbid).enqueue(new Callback<SubjectProfile>() {
            @Override
            public void onResponse(retrofit.Response<SubjectProfile> response, Retrofit retrofitInstance) {
                RetrievedSubjectProfile retrievedProfile =
                    new RetrievedSubjectProfile.Builder(response, tag).build();

                // On success the profile is cached and then posted by setCachedSubjectProfile,
                // which also ends the transaction; otherwise the transaction is failed and the
                // unsuccessful event is posted here.
                if (retrievedProfile.getSuccess()) {
                    setCachedSubjectProfile(objectId, objectType, subjectFbid, response.body(), tag);
                } else {
                    Crittercism.failTransaction(TRANSACTION_GET_SUBJECT_PROFILE);
                    EventBus.getDefault().post(retrievedProfile);
                }

                Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "getSubjectProfile");
            }

            @Override
            public void onFailure(Throwable t) {
                RetrievedSubjectProfile retrievedProfile =
                    new RetrievedSubjectProfile.Builder(t, tag).build();
                EventBus.getDefault().post(retrievedProfile);
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "getSubjectProfile");
            }
        });
    }

    /**
     * register takes precedence over refresh, and any attempt above 0 selects the retry form. For
     * example refresh=true, register=false, attempt=2 gives "Refresh App Data Retry", while
     * register=true with attempt 0 gives "Register App Data" whatever refresh is.
     */
    public String getAppDataTransaction(boolean refresh, boolean register, int attempt) {
        final String transaction;

        if (register) {
            transaction = (attempt > 0) ? TRANSACTION_REGISTER_APP_DATA_RETRY : TRANSACTION_REGISTER_APP_DATA;
        } else if (!refresh) {
            transaction = (attempt > 0) ? TRANSACTION_GET_APP_DATA_RETRY : TRANSACTION_GET_APP_DATA;
        } else {
            transaction = (attempt > 0) ? TRANSACTION_REFRESH_APP_DATA_RETRY : TRANSACTION_REFRESH_APP_DATA;
        }

        return transaction;
    }

    /**
     * Loads the user's app data and drives the retry loop. refresh sends the stored app data
     * timestamp as delta instead of 1, register makes success depend on the user existing with
     * pool status, and attempt counts earlier tries of the same load.
     */
    public void getAppData(final boolean refresh, final boolean register, final int attempt, final String tag) {
        Timber.d("%s: Path: %s attempt: %s.", BR_REQUEST_STRING, "getAppData", attempt);

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            RetrievedAppData retrievedAppData =
                new RetrievedAppData.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(retrievedAppData);
            return;
        }

        final AccessToken accessToken = FacebookSdkManager.getInstance().getCurrentAccessToken();
        // This call checks the current access token directly instead of isLoggedIn; a missing or
        // expired token ends it silently, with no event and no transaction.
        if (accessToken == null || accessToken.isExpired()) {
            Timber.d("Access token is missing or expired");
            return;
        } else {
            // If we've gotten to a valid place, reset sUpdate to false
            sUpdate = false;
        }

        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "getAppData")) return;

        // delta is 1 for a plain load or a registration; only a refresh replaces it with the
        // timestamp kept by Environment.
        long delta = 1;
        if (refresh) {
            delta = Environment.getInstance().getLastAppDataTimestamp();
        }

        long chat = 3;

        Timber.d("%s: %s: `playerFbid`=%s `delta`=%d `chat`=%d `attempt`=%s `tag`=%s",
            BR_REQUEST_STRING, "getAppData",
            playerFbid, delta, chat, attempt, tag);

        // The transaction is named from refresh, register and attempt, and onAppDataSuccess or
        // onAppDataFail closes the one with the same name.
        Crittercism.beginTransaction(getAppDataTransaction(refresh, register, attempt));
        getService().getAppData(playerFbid, delta, chat).enqueue(new Callback<AppData>() {
            @Override
            public void onResponse(retrofit.Response<AppData> response, Retrofit retrofitInstance) {
                // The sticky AppDataRequestedEvent is removed on every outcome, here and in
                // onFailure, so no sticky request marker outlives the answer.
                EventBus.getDefault().removeStickyEvent(AppDataRequestedEvent.class);

                RetrievedAppData retrievedAppData = new RetrievedAppData.Builder(response, register, tag).build();
                boolean success = retrievedAppData.getSuccess();
                boolean exists;
                // nextAttempt and attemptsLeft feed only the log line below; with attempt 3 they
                // are 4 and 5.
                int nextAttempt = attempt + 1;
                int attemptsLeft = APP_DATA_MAX_ATTEMPTS - nextAttempt;

                // An unsuccessful event goes to onAppDataFail, which posts it and may retry,
                // before the body is read.
                if (!success) {
                    onAppDataFail(retrievedAppData, refresh, register, attempt, tag);
                    return;
                }

                AppData rawData = response.body();
                exists = rawData.userExists();
                boolean poolStatusAvailable = rawData.isPoolStatusAvailable();

                // For Registration, check if user_exists = true. Retry if false.
                if (success && register) {
                    // Registration succeeds only with both user_exists and pool status. With
                    // attempt 3, an existing user and no pool status, the third branch logs 5
                    // attempts left and onAppDataFail schedules attempt 4. From attempt 9 on an
                    // existing user is accepted without pool status, and onAppDataSuccess is given
                    // 9 so the retry transaction name is ended.
                    Timber.d("User is attempting to register");
                    if (exists && poolStatusAvailable) {
                        // User exists, and we have pool status. Proceed.
                        onAppDataSuccess(retrievedAppData, rawData, refresh, register, attempt, tag);
                    } else if (exists && attempt >= APP_DATA_MAX_ATTEMPTS) {
                        Timber.d("User exists but has reached max AppData attempts during registration");
                        onAppDataSuccess(retrievedAppData, rawData, refresh, register, APP_DATA_MAX_ATTEMPTS, tag);
                    } else if (exists) {
                        Timber.d("User exists during registration, still have %s more attempts left", attemptsLeft);
                        onAppDataFail(retrievedAppData, refresh, register, attempt, tag);
                    } else {
                        // A user who does not exist yet is never accepted on the registration
                        // path; each try fails until onAppDataFail stops at the maximum.
                        Timber.d("User doesn't exist yet during registration");
                        onAppDataFail(retrievedAppData, refresh, register, attempt, tag);
                    }
                } else if (success && exists) {
                    // Outside registration an existing user is enough; pool status is not checked.
                    Timber.d("User already exists, not registering");
                    onAppDataSuccess(retrievedAppData, rawData, refresh, register, attempt, tag);
                } else if (success) {
                    Timber.d("Got successful response, but user doesn't exist yet.");
                    onAppDataFail(retrievedAppData, refresh, register, attempt, tag);
                } else {
                    onAppDataFail(retrievedAppData, refresh, register, attempt, tag);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure also clears the sticky request marker and counts as a failed
                // attempt, so it is retried in the same way as a bad response.
                EventBus.getDefault().removeStickyEvent(AppDataRequestedEvent.class);
                RetrievedAppData retrievedAppData =
                    new RetrievedAppData.Builder(t, tag).build();
                onAppDataFail(retrievedAppData, refresh, register, attempt, tag);
            }
        });
    }

    /**
     * Ends the transaction opened for this attempt, then stores the user data: preferences, the
     * player row with !refresh as its flag, the matches with sUpdate, the events and the shot
     * clock's shared data. It then calls LayerClientManager.connectAndAuthorize, records the
     * read-receipt setting and caches the RetrievedAppData.
     */
    private void onAppDataSuccess(@NonNull RetrievedAppData retrievedAppData, @NonNull AppData rawData, boolean refresh, boolean register, int attempt, String tag) {
        Crittercism.endTransaction(getAppDataTransaction(refresh, register, attempt));

        Timber.v(refresh ? "Refreshing Hinge AppData" : "Start Hinge");

        // Setup user preferences
        UserData userData = rawData.getUserData();
        if (userData != null) {
            // The preferences are saved again below whenever they are present, even when
            // updateUserPrefs skipped them because user was null.
            updateUserPrefs(userData);
            PlayerInfoQueryHandler.insertOrUpdateUser(userData, !refresh);
            MatchQueryHandler.insertOrUpdateMatches(userData, sUpdate);
            EventQueryHandler.insertEvents(userData);
            ShotClockManager.getInstance().setSharedUserData(userData);

            // Get user preferences
            UserData.Preferences preferences = userData.user_preferences;
            if (preferences != null) {
                Timber.v("Setting preferences");
                preferences.saveToPrefs();
            }
        }

        // Runs even when the response had no user data.
        LayerClientManager.getInstance().connectAndAuthorize();

        Environment.getInstance().setReadReceiptsEnabled(rawData.hasReadReceiptsEnabled());

        RetrievedAppData.cacheResponse(retrievedAppData);

        // no event posted here
        Timber.d("%s: %s: `chat`=%d `attempt`=%s `tag`=%s",
            BR_VALID_RESPONSE_STRING, "getAppData",
            3L, attempt, tag);
    }

    /**
     * Every failed attempt is marked as failed, stamped with its attempt count and posted before
     * the retry decision, so subscribers see each failure, including those about to be retried.
     */
    private void onAppDataFail(@NonNull RetrievedAppData retrievedAppData, boolean refresh, boolean register, int attempt, String tag) {
        retrievedAppData.setFailure();
        retrievedAppData.setAttemptCount(attempt);
        EventBus.getDefault().post(retrievedAppData);
        Timber.d("%s: %s: `chat`=%d `attempt`=%s `tag`=%s",
            BR_ERROR_RESPONSE_STRING, "getAppData",
            3L, attempt, tag);

        // At attempt 9 or more the transaction is failed and the chain ends. Below that the
        // current transaction is ended rather than failed, the next is begun under the retry name,
        // and a service intent carries nextAttempt; a plain load failing at attempt 0 begins "Get
        // App Data Retry" for attempt 1.
        if (attempt >= APP_DATA_MAX_ATTEMPTS) {
            Timber.w("No more attempts allowed");
            Crittercism.failTransaction(getAppDataTransaction(refresh, register, attempt));
            return;
        }

        // If we got a failure, try again.
        Crittercism.endTransaction(getAppDataTransaction(refresh, register, attempt));

        int nextAttempt = attempt + 1;
        Crittercism.beginTransaction(getAppDataTransaction(refresh, register, nextAttempt));
        Timber.v("Retrying HingeApi AppData after failure: refresh=%s", refresh);

        // The intent action follows the same precedence as the transaction name: register first,
        // then refresh, otherwise the plain get action.
        String intent = register ? "co.zenradex.mobile.android.REGISTER_APP_DATA"
                : refresh ? "co.zenradex.mobile.android.REFRESH_APP_DATA" : "co.zenradex.mobile.android.GET_APP_DATA";
        HingeApiIntentServiceHelper.sendServiceIntent(App.get(), intent, nextAttempt, tag);
    }

    /**
     * No event is posted on any outcome, and without network, login or a player id the metric is
     * dropped. Success means a non-null body whose getSuccess is true; any other response is only
     * logged.
     */
    public void postMatchMetric(@NonNull final String matchId, @NonNull final MatchMetric metric) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postMatchMetric");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            return;
        }

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "postMatchMetric")) return;

            Timber.d("%s: Path: %s Params: `playerFbid`=%s `matchId`=%s `metric=%s`",
                BR_REQUEST_STRING, "postMatchMetric",
                playerFbid, matchId, metric.toString());

            getService().postMatchMetric(playerFbid, matchId, metric).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse != null && baseResponse.getSuccess()) {
                        Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postMatchMetric");
                    } else {
                        Timber.w("%s: Path: %s. Failed to post match metric.", BR_ERROR_RESPONSE_STRING, "postMatchMetric");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postMetric");
                }
            });
        }
    }

    /**
     * Same pattern as postMatchMetric without a match id; a failed response is logged with the
     * metric's mName.
     */
    public void postMetric(@NonNull final Metric metric) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postMetric");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            return;
        }

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "postMetric")) return;

            Timber.d("%s: Path: %s Params: `playerFbid`=%s `metric`=%s",
                BR_REQUEST_STRING, "postMetric",
                playerFbid, metric.toString());

            getService().postMetric(playerFbid, metric).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse != null && baseResponse.getSuccess()) {
                        Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postMetric");
                    } else {
                        Timber.w("%s: Path: %s. Failed to post metric %s.", BR_ERROR_RESPONSE_STRING, "postMetric", metric.mName);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postMetric");
                }
            });
        }
    }

    /**
     * Posts a SavedSettings event for network loss, for any response and for a transport failure,
     * but none when not logged in or when the player id is blank. The event is built from the raw
     * response, so deciding success is left to SavedSettings.
     */
    public void postUserSettings(@NonNull final PostSettings settings, final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postUserSettings");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            SavedSettings savedSettings =
                new SavedSettings.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(savedSettings);
            return;
        }

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "postUserSettings")) return;

            Timber.d("%s: Path: %s Params: `playerFbid`=%s `settings`=%s",
                BR_REQUEST_STRING, "postUserSettings",
                playerFbid, settings.toString());

            getService().postSettings(playerFbid, settings).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                    SavedSettings savedSettings = new SavedSettings.Builder(response, tag).build();
                    EventBus.getDefault().post(savedSettings);
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postUserSettings");
                }

                @Override
                public void onFailure(Throwable t) {
                    SavedSettings savedSettings =
                        new SavedSettings.Builder(t, tag).build();
                    EventBus.getDefault().post(savedSettings);
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postUserSettings");
                }
            });
        }
    }

    /**
     * Same event pattern as postUserSettings, posting SavedProfile built from a
     * ProfileEditResponse; only the player id is logged, not the profile body.
     */
    public void postPlayerProfile(@NonNull SaveProfile post, final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postPlayerProfile");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            SavedProfile savedProfile =
                new SavedProfile.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(savedProfile);
            return;
        }

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "postPlayerProfile")) return;

            Timber.d("%s: Path: %s Params: `playerFbid`=%s",
                    BR_REQUEST_STRING, "postPlayerProfile",
                    playerFbid);

            getService().postProfile(playerFbid, post).enqueue(new Callback<ProfileEditResponse>() {
                @Override
                public void onResponse(retrofit.Response<ProfileEditResponse> response, Retrofit retrofitInstance) {
                    SavedProfile savedProfile =
                        new SavedProfile.Builder(response, tag).build();
                    EventBus.getDefault().post(savedProfile);
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postPlayerProfile");
                }

                @Override
                public void onFailure(Throwable t) {
                    SavedProfile savedProfile =
                        new SavedProfile.Builder(t, tag).build();
                    EventBus.getDefault().post(savedProfile);
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postPlayerProfile");
                }
            });
        }
    }

    /**
     * Same event pattern as postUserSettings, posting SavedPhotos; the PictureObject is logged
     * through its toString.
     */
    public void postPlayerPhotos(@NonNull final PictureObject pictureObject, final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postPlayerPhotos");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            SavedPhotos savedPhotos =
                new SavedPhotos.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(savedPhotos);
            return;
        }

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "postPlayerPhotos")) return;

            Timber.d("%s: Path: %s Params: `playerFbid`=%s `photos`=%s",
                BR_REQUEST_STRING, "postPlayerPhotos",
                playerFbid, pictureObject.toString());

            getService().postPlayerPhotos(playerFbid, pictureObject).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                    SavedPhotos savedPhotos = new SavedPhotos.Builder(response, tag).build();
                    EventBus.getDefault().post(savedPhotos);

                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postPlayerPhotos");
                }

                @Override
                public void onFailure(Throwable t) {
                    SavedPhotos savedPhotos =
                        new SavedPhotos.Builder(t, tag).build();
                    EventBus.getDefault().post(savedPhotos);
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postPlayerPhotos");
                }
            });
        }
    }

    /**
     * The player id comes from the caller rather than from the logged-in profile, yet a Facebook
     * login is still required and the id must not be blank. RegisteredEvent is posted for network
     * loss, any response and transport failures.
     */
    public void postRegistration(@NonNull final String playerFbid, @NonNull final NewProfile profile, final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postRegistration");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            RegisteredEvent registeredEvent =
                new RegisteredEvent.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(registeredEvent);
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) return;
        if (!validPlayerFbid(playerFbid, "postRegistration")) return;

        Timber.d("%s: Path: %s Params: `playerFbid`=%s `profile`=%s",
            BR_REQUEST_STRING, "postRegistration",
            playerFbid, profile.toString());

        getService().postRegistration(playerFbid, profile).enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(retrofit.Response<RegistrationResponse> response, Retrofit retrofitInstance) {
                RegisteredEvent registeredEvent =
                    new RegisteredEvent.Builder(response, tag).build();
                EventBus.getDefault().post(registeredEvent);
                Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postRegistration");
            }

            @Override
            public void onFailure(Throwable t) {
                RegisteredEvent registeredEvent = new RegisteredEvent.Builder(t, tag).build();
                EventBus.getDefault().post(registeredEvent);
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postRegistration");
            }
        });
    }

    /**
     * Exchanges a nonce for an EncryptedIdentity and reports the outcome to Challenger; nothing is
     * posted on the EventBus. Without network, login or a player id it returns without telling
     * Challenger anything.
     */
    public void postLayerNonce(@NonNull final String layerNonce) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postLayerNonce");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) return;

        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "postLayerNonce")) return;

        Timber.d("%s: Path: %s Params: `playerFbid`=%s", BR_REQUEST_STRING, "postLayerNonce", playerFbid);

        getService().postLayerNonce(playerFbid, new NonceRequest(layerNonce)).enqueue(new Callback<EncryptedIdentity>() {
            @Override
            public void onResponse(retrofit.Response<EncryptedIdentity> response, Retrofit retrofitInstance) {
                // A missing body is only logged and Challenger is not told; a body with success
                // false, or with a null token, goes to the failure callback together with the
                // identity; anything else goes to the success callback.
                EncryptedIdentity identity = response.body();
                if (identity == null) {
                    Timber.w("%s: Path: %s. No identity returned.", BR_ERROR_RESPONSE_STRING, "postLayerNonce");
                } else if (!identity.success) {
                    onEncryptedIdentityFailure(identity, null);
                    Timber.w("%s: Path: %s. Failed to get EncryptedIdentity for Layer.", BR_ERROR_RESPONSE_STRING, "postLayerNonce");
                } else if (identity.getToken() == null) {
                    onEncryptedIdentityFailure(identity, null);
                    Timber.w("%s: Path: %s. No JWT token received with identity.", BR_ERROR_RESPONSE_STRING, "postLayerNonce");
                } else {
                    onEncryptedIdentitySuccess(identity);
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postLayerNonce");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The message falls back to "Unknown error" only when t is null. A transport
                // failure is always recorded as a network error at the nonce step before the
                // failure callback receives the throwable with no identity.
                String eventMessage = "Unknown error";
                if (t != null) {
                    eventMessage = t.getLocalizedMessage();
                } else {
                    Timber.v("RetrofitError is null");
                }

                boolean wasNetworkException = true;

                Metrics.logLayerAuthError(Metrics.LayerErrorStep.NONCE, Metrics.LayerErrorType.NETWORK, wasNetworkException, 3L, 0, eventMessage);

                onEncryptedIdentityFailure(null, t);
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postLayerNonce");
            }
        });
    }

    /**
     * Blocks the match in local storage and in conversations before the request is sent, and
     * nothing reverts that if the request fails. A blank match id or subject fbid is only logged;
     * the request still goes out.
     */
    public void postBlock(@NonNull final Match match, @NonNull final BlockUser.Placement placement, @NonNull final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postBlock");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            UserBlocked userBlocked =
                new UserBlocked.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(userBlocked);
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) return;

        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "postBlock")) return;

        final String matchId = match.getId();
        if (StringUtils.isBlank(matchId)) Timber.w("%s: Path: %s. `matchId` is null.", BR_REQUEST_STRING, "postBlock");

        if (StringUtils.isBlank(match.getFbid())) Timber.w("%s: Path: %s. match fbid is null.", BR_REQUEST_STRING, "postBlock");

        // Block the match locally before the network call.
        blockMatchLocally(match);

        // The body names the blocked subject by fbid and carries the placement's wire value from
        // toValue().
        BlockUser remove = new BlockUser(match.getFbid(), placement.toValue());
        Timber.d("%s: Path: %s Params: `playerFbid`=%s, `matchId`=%s, `removeObject`=%s.",
            BR_REQUEST_STRING, "postBlock",
            playerFbid, matchId, remove.toString());

        getService().postBlock(playerFbid, matchId, remove).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                // A successful and an unsuccessful response both post a UserBlocked built with the
                // match, so subscribers must inspect the event; the block metric is logged only on
                // success. A transport failure posts one without the match.
                BaseResponse baseResponse = response.body();
                if (baseResponse != null && baseResponse.getSuccess()) {
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postBlock");
                    UserBlocked userBlocked =
                        new UserBlocked.Builder(response, match, tag).build();
                    Timber.v("Posting UserBlocked - did it get received by MatchFragment?");
                    EventBus.getDefault().post(userBlocked);
                    Metrics.logBlocked(placement);
                } else {
                    Timber.w("%s: Path: %s. Failed to block match.", BR_ERROR_RESPONSE_STRING, "postBlock");
                    UserBlocked userBlocked =
                        new UserBlocked.Builder(response, match, tag).build();
                    EventBus.getDefault().post(userBlocked);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                UserBlocked userBlocked = new UserBlocked.Builder(t, tag).build();
                EventBus.getDefault().post(userBlocked);
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postBlock");
            }
        });
    }

    /**
     * Same flow as postBlock, using a caller-built ShotClockRemove and posting UserClockBlocked;
     * only a blank match id is logged, and no metric is recorded.
     */
    public void postShotClockBlock(@NonNull final Match match, ShotClockRemove remove, final String tag) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postShotClockBlock");

        if (!isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            UserClockBlocked userBlocked =
                    new UserClockBlocked.Builder(new NetworkUnavailableException(), tag).build();
            EventBus.getDefault().post(userBlocked);
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) return;

        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "postShotClockBlock")) return;

        final String matchId = match.getId();
        if (StringUtils.isBlank(matchId)) Timber.w("%s: Path: %s. `matchId` is null.", BR_REQUEST_STRING, "postShotClockBlock");


        // Block the match locally before the network call.
        blockMatchLocally(match);

        Timber.d("%s: Path: %s Params: `playerFbid`=%s, `matchId`=%s, `removeObject`=%s.",
                BR_REQUEST_STRING, "postShotClockBlock",
                playerFbid, matchId, remove.toString());

        getService().postShotClockBlock(playerFbid, matchId, remove).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                BaseResponse baseResponse = response.body();
                if (baseResponse != null && baseResponse.getSuccess()) {
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postShotClockBlock");
                    UserClockBlocked userBlocked =
                            new UserClockBlocked.Builder(response, match, tag).build();
                    EventBus.getDefault().post(userBlocked);
                } else {
                    Timber.w("%s: Path: %s. Failed to block match.", BR_ERROR_RESPONSE_STRING, "postShotClockBlock");
                    UserClockBlocked userBlocked =
                            new UserClockBlocked.Builder(response, match, tag).build();
                    EventBus.getDefault().post(userBlocked);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                UserClockBlocked userBlocked = new UserClockBlocked.Builder(t, tag).build();
                EventBus.getDefault().post(userBlocked);
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postShotClockBlock");
            }
        });
    }


    /**
     * Marks the match blocked through MatchQueryHandler, then blocks the conversation side only
     * when both the conversation id and the subject fbid are present. Conversations.block is keyed
     * by the subject fbid, not by the conversation id.
     */
    public void blockMatchLocally(@NonNull Match match) {
        Timber.v("blockMatchLocally");
        MatchQueryHandler.blockMatch(match);

        if (StringUtils.isBlank(match.getConv_id())) {
            Timber.d("Blocked match had a blank Layer conversation id: %s", match);
        } else {
            String subjectFbid = match.getFbid();

            if (StringUtils.isBlank(subjectFbid)) {
                Timber.w("Blocked match had a blank subject Facebook id: %s", match);
            } else {
                Conversations.block(subjectFbid);
            }
        }
    }

    /**
     * Reports the offender with the logged-in player as reporter; the reported id appears both in
     * the call's arguments and in the body. Nothing is posted on the EventBus, and the abuse
     * metric is logged only for a successful response.
     */
    public void postReportAbuse(@NonNull final String offenderFbid, @NonNull final String objectId, @NonNull final ReportAbuse.Reason reason, @NonNull final ReportAbuse.Placement placement) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postReportAbuse");

        if (!isNetworkAvailable()) {
            return;
        }

        if (!FacebookSdkManager.getInstance().isLoggedIn()) return;
        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (!validPlayerFbid(playerFbid, "postReportAbuse")) return;

        ReportAbuse reportAbuse = new ReportAbuse();
        reportAbuse.reporter = playerFbid;
        reportAbuse.reported = offenderFbid;
        reportAbuse.objectId = objectId;
        reportAbuse.reason = reason.toValue();
        reportAbuse.type = placement.toValue();
        Timber.d("%s: Path: %s Params: `playerFbid`=%s, `reportAbuse`=%s.",
            BR_REQUEST_STRING, "postReportAbuse",
            playerFbid, reportAbuse.toString());

        getService().postReportAbuse(playerFbid, reportAbuse.reported, reportAbuse).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(retrofit.Response<BaseResponse> response, Retrofit retrofitInstance) {
                BaseResponse baseResponse = response.body();
                if (baseResponse != null && baseResponse.getSuccess()) {
                    Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postReportAbuse");
                    Metrics.logReportAbuse(placement, reason, playerFbid, offenderFbid);
                } else {
                    Timber.w("%s: Path: %s. Failed to report abuse.", BR_ERROR_RESPONSE_STRING, "postReportAbuse");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postReportAbuse");

            }
        });
    }

    /**
     * Both identity outcomes from postLayerNonce reach Challenger through this method and the
     * next, which forward their arguments unchanged.
     */
    private void onEncryptedIdentitySuccess(@NonNull EncryptedIdentity identity) {
        Challenger.onEncryptedIdentitySuccess(identity);
    }

    private void onEncryptedIdentityFailure(@Nullable EncryptedIdentity identity, @Nullable Throwable e) {
        Challenger.onEncryptedIdentityFailure(identity, e);
    }

    /**
     * Check if date is after 2 days before now
     * @param epochTime timeInSeconds(since January 1, 1970, midnight GMT.)
     * @return is event new
     */
    public boolean isTwoDaysNew(long epochTime) {
        // epochTime is in SECOND. Date is in MILLISECONDS
        Date eventStart = new Date(epochTime * 1000);

        // Two days back is measured as two calendar days in the default time zone from now, so
        // across a daylight-saving change it can differ from exactly 48 hours.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);

        Date twoDaysAgo = calendar.getTime();

        // after is strict, so a start exactly at the cutoff is not new. epochTime 1000 means
        // 1,000,000 ms after the epoch, far before the cutoff, so it returns false; a start one
        // hour ago returns true. Multiplying by 1000 overflows a long above about 9.2e15 seconds.
        return eventStart.after(twoDaysAgo);
    }

    /**
     * Saves preferences only when userData, its user_preferences and its user are all present;
     * otherwise it logs and does nothing.
     */
    private void updateUserPrefs(UserData userData) {
        if (userData == null
                || userData.user_preferences == null
                || userData.user == null) {
            Timber.v("Error setting preferences");
            return;
        }

        userData.user_preferences.saveToPrefs();
    }

    /**
     * Sends a first-time rating for a potential, with the doublecheck and redo flags false and the
     * rating passed through unchanged. It needs network, login, a player id, a subject fbid, a
     * potential id and rating enabled in Environment; each missing one returns with nothing
     * posted.
     */
    public void postPotentialRating(@NonNull Potential potential, int rating) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postPotentialRating");

        if (!Network.get().isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            return;
        }

        final String potentialId = potential.id;
        // potential.subject is read before any login or blank check, so the potential must carry a
        // subject.
        String subjectFbid = potential.subject.getFbid();

        RatePost rate = new RatePost();
        rate.subject_fbid = subjectFbid;
        rate.is_doublecheck = false;
        rate.is_redo_rating = false;
        rate.rating = rating;

        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
            if (!validPlayerFbid(playerFbid, "postPotentialRating")) return;

            if (StringUtils.isBlank(subjectFbid)) {
                Timber.w(new MissingSubjectFbid("HingeAPI.postPotentialRating"),
                    "%s: Path: %s. `subject fbid` is invalid.",
                    BR_REQUEST_STRING, "postPotentialRating");
                return;
            }

            if (StringUtils.isBlank(potentialId)) {
                Timber.w(new MissingPotentialId(),
                    "%s: Path: %s. `potentialId` is null.",
                    BR_REQUEST_STRING, "postPotentialRating");
                return;
            }

            if (!Environment.getInstance().getIsRatingEnabled()) {
                Timber.w("%s: Path: %s. Rating is disabled.",
                    BR_REQUEST_STRING, "postPotentialRating");
                return;
            }

            // The potential leaves the sticky app data before the request is sent, so it stays
            // removed locally even if the request later fails.
            onPotentialRated(potential);

            Timber.d("%s: Path: %s Params: `playerFbid`=%s `potentialId`=%s `rate`=%s",
                BR_REQUEST_STRING, "postPotentialRating",
                playerFbid, potentialId, rate.toString());

            getService().postPotentialRating(playerFbid, potentialId, rate).enqueue(new Callback<RateResponse>() {
                @Override
                public void onResponse(retrofit.Response<RateResponse> response, Retrofit retrofitInstance) {
                    // The answer is only logged; success needs a non-null body with success true.
                    RateResponse rateResponse = response.body();
                    if (rateResponse != null && rateResponse.success) {
                        Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postPotentialRating");
                    } else {
                        Timber.w("%s: Path: %s. Failed to rate potential.", BR_ERROR_RESPONSE_STRING, "postPotentialRating");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postPotentialRating");
                }
            });
        }
    }

    /**
     * Edits the sticky RetrievedAppData in place; when no sticky event exists there is nothing to
     * update.
     */
    private void onPotentialRated(Potential potential) {
        // Remove the rated potential from the sticky app data
        RetrievedAppData sticky = EventBus.getDefault().getStickyEvent(RetrievedAppData.class);
        if (sticky != null) {
            sticky.removePotential(potential);
        }
    }

    /**
     * Network loss, an unsuccessful response and a transport failure each post
     * FailedAfterPartyCheckIn; nothing is posted when not logged in or when the player id is
     * blank.
     */
    public void postEventCheckIn(@NonNull String eventId, @NonNull String checkInText) {
        Timber.d("%s: Path: %s.", BR_REQUEST_STRING, "postCheckIn");

        if (!Network.get().isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            EventBus.getDefault().post(new FailedAfterPartyCheckIn());
            return;
        }

        CheckIn checkIn = new CheckIn(eventId);

        // The profile id is read before the login check but used only after login is confirmed.
        final String playerFbid = FacebookSdkManager.getInstance().getProfileId();
        if (FacebookSdkManager.getInstance().isLoggedIn()) {
            if (!validPlayerFbid(playerFbid, "postEventCheckIn")) return;

            Timber.d("%s: Path: %s Params: `event`=%s `fbid`=%s `checkIn`=%s",
                    BR_REQUEST_STRING, "postEventCheckIn",
                    checkInText, playerFbid, checkIn);

            // checkInText is passed as the call's first argument, ahead of the player id and the
            // CheckIn body that holds the event id.
            getService().postCheckIn(checkInText, playerFbid, checkIn).enqueue(new Callback<RetrievedAfterPartyCheckIn>() {
                @Override
                public void onResponse(retrofit.Response<RetrievedAfterPartyCheckIn> response, Retrofit retrofitInstance) {
                    // The response body is itself the event type, so a successful body is posted
                    // as it is.
                    RetrievedAfterPartyCheckIn event = response.body();

                    if (event != null && event.getSuccess()) {
                        Timber.d("%s: Path: %s.", BR_VALID_RESPONSE_STRING, "postCheckIn");

                        EventBus.getDefault().post(event);
                    } else {
                        Timber.w("%s: Path: %s. Failed to post check in.", BR_ERROR_RESPONSE_STRING, "postCheckIn");
                        EventBus.getDefault().post(new FailedAfterPartyCheckIn());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.w(t, "%s: Path: %s.", BR_ERROR_RESPONSE_STRING, "postCheckIn");
                    EventBus.getDefault().post(new FailedAfterPartyCheckIn());
                }
            });
        }
    }

    /**
     * Swaps only the main service of the current instance, leaving profileService untouched;
     * sInstance must already exist.
     */
    public static void setService(HingeAPIService mainService) {
        sInstance.mainService = mainService;
    }

    /**
     * Wraps Network.get() and logs the refusal, so callers only add their own reaction, such as
     * posting a failure event.
     */
    public boolean isNetworkAvailable() {
        if (!Network.get().isNetworkAvailable()) {
            Timber.d("Network isn't available - prevent request");
            return false;
        }

        return true;
    }

    /**
     * Renders a request body as UTF-8 text by writing a rebuilt copy of the request into an okio
     * Buffer; the request must have a body. An IOException while writing returns a fixed message
     * instead of propagating.
     */
    public static String bodyToString(final Request request){

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
