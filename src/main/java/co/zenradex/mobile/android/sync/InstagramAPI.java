/*
 * Lazily created singleton that fetches the signed-in user's recent Instagram media and reports
 * the outcome through the default EventBus. On creation it builds a Retrofit client with a
 * response-buffering OkHttp interceptor and delivers callbacks on HingeCallbackExecutor threads,
 * not the main thread. It also registers itself as a sticky subscriber so that onEvent stores the
 * access token. getRecentMedia only sends a request once a token is stored. Each response or
 * failure updates mMaxId, the pagination cursor read by the next call, and posts either
 * InstagramPhotos or an InstagramAPIErrorEvent.
 */
package co.zenradex.mobile.android.sync;

import co.zenradex.mobile.android.events.instagram.InstagramAPIErrorEvent;
import co.zenradex.mobile.android.events.instagram.InstagramIdReceivedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramTokenReceivedEvent;
import co.zenradex.mobile.android.models.instagram.InstagramBaseResponse;
import co.zenradex.mobile.android.models.instagram.InstagramPhotos;
import co.zenradex.mobile.android.models.instagram.RecentMediaResponse;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okio.Buffer;

import retrofit.BaseUrl;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import timber.log.Timber;

public class InstagramAPI {

    private static final String TOKEN_HEADER = "access_token";
    private static final String DEFAULT_RESPONSE_ERROR = "Error response from Instagram";

    public static final String TRANSACTION_GET_RECENT_MEDIA = "IG Get Recent Media";

    private static volatile InstagramAPI sInstance = null; //NOPMD Singleton
    private BaseUrl mainEndpoint; //NOPMD Singleton
    private Retrofit mainRetrofit; //NOPMD Singleton
    private InstagramAPIService mainService; //NOPMD Singleton
    private String mToken; //NOPMD Singleton

    /**
     * This Gson instance is handed to the converter factory, so changes to it affect how responses
     * are parsed.
     */
    public Gson gsonBuilder = new GsonBuilder().create(); //NOPMD Singleton

    /**
     * Cursor for the next page; a null value makes Retrofit omit max_id so the first page is
     * requested.
     */
    public String mMaxId;//NOPMD Singleton

    private InstagramAPI() {
    }

    /**
     * The class lock makes creation and initialization happen at most once; initSharedInstance
     * re-acquires the same lock, which Java allows because monitors are reentrant.
     */
    public static InstagramAPI getInstance() {
        synchronized (InstagramAPI.class) {
            if (sInstance == null) {
                sInstance = new InstagramAPI();
                initSharedInstance();
            }
        }
        return sInstance;
    }

    private static void initSharedInstance() {
        synchronized (InstagramAPI.class) {
            if (sInstance == null) {
                sInstance = new InstagramAPI();
            }

            sInstance.mainEndpoint = new InstagramBaseUrl();
            // registerSticky immediately delivers any token event already posted sticky, so a
            // token published before this singleton existed is still picked up.
            EventBus.getDefault().registerSticky(sInstance);

            sInstance.mainRetrofit = new Retrofit.Builder()
                    .baseUrl(sInstance.mainEndpoint)
                    .client(generateNewOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(sInstance.gsonBuilder))
                    .callbackExecutor(HingeCallbackExecutor.EXECUTOR)
                    .validateEagerly()
                    .build();

            sInstance.mainService = sInstance.mainRetrofit.create(InstagramAPIService.class);

        }

    }

    private static OkHttpClient generateNewOkHttpClient() {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request req = chain.request();

                System.nanoTime();

                Response res = chain.proceed(req);

                System.nanoTime();

                // The body can only be read once, so it is rebuilt from the consumed string.
                String responseString = res.body().string();

                // The rebuilt body keeps the original content type so the Gson converter can still
                // read it.
                return res.newBuilder()
                        .body(ResponseBody.create(res.body().contentType(), responseString))
                        .build();
            }
        });

        return okHttpClient;
    }

    /**
     * Copies the request, writes its body into an okio Buffer and decodes it as UTF-8; an
     * IOException yields the fixed text "did not work" instead of propagating.
     */
    public static String bodyToString(final Request request) {

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    public void getRecentMedia() {
        Timber.v("getRecentMedia");

        // With no usable token the call returns silently, with no request, error event or metric.
        if (mToken == null || StringUtils.isBlank(mToken)) {
            return;
        }

        // Every transaction begun here is ended in exactly one of the two callbacks below.
        Crittercism.beginTransaction(TRANSACTION_GET_RECENT_MEDIA);

        getMainService().getRecentMedia(mMaxId, mToken).enqueue(new Callback<RecentMediaResponse>() {
            @Override
            public void onResponse(retrofit.Response<RecentMediaResponse> response, Retrofit retrofit) {

                Crittercism.endTransaction(TRANSACTION_GET_RECENT_MEDIA);

                final RecentMediaResponse body = response.body();

                // An empty data list is treated as an error as well as a missing body, so a user
                // with no media receives an InstagramAPIErrorEvent.
                if (body == null || body.getData() == null || body.getData().size() <= 0) {

                    // When a body exists its toString() becomes the error text; otherwise the
                    // default message is used.
                    String err = (body != null) ? body.toString() :
                            DEFAULT_RESPONSE_ERROR;

                    EventBus.getDefault().post(new InstagramAPIErrorEvent(err));
                    Metrics.logInstagramGetRecentMedia(false);

                    // since we had an error wipe out any potential pagination id so we don't do anything silly.
                    InstagramAPI.this.mMaxId = null;

                } else {
                    // Built before the id and pagination handling, but posted only after mMaxId
                    // has been updated, so a listener that triggers the next fetch sees the new
                    // cursor.
                    InstagramPhotos instagramPhotos = new InstagramPhotos(body.getData());

                    // InstagramID
                    String id = body.getData().get(0).getUser().getId();
                    // The id is taken from the first media item's user and posted sticky, so
                    // subscribers that register later still receive it.
                    if (id != null && StringUtils.isNotBlank(id)) {
                        // post event for the id
                        EventBus.getDefault().postSticky(new InstagramIdReceivedEvent(id));
                    }

                    // Save Pagination id, if any
                    final InstagramBaseResponse.Pagination pagination = body.getPagination();
                    if (pagination != null && pagination.getNextMaxId() != null && StringUtils.isNotBlank(pagination.getNextMaxId())) {
                        InstagramAPI.this.mMaxId = pagination.getNextMaxId();
                    } else {
                        // With no next_max_id the cursor is cleared, so the next call starts again
                        // from the first page.
                        InstagramAPI.this.mMaxId = null;
                    }

                    EventBus.getDefault().post(instagramPhotos);
                    Metrics.logInstagramGetRecentMedia(true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Crittercism.endTransaction(TRANSACTION_GET_RECENT_MEDIA);

                // Failures also reset pagination, mirroring the empty-response branch.
                InstagramAPI.this.mMaxId = null;

                EventBus.getDefault().post(new InstagramAPIErrorEvent(DEFAULT_RESPONSE_ERROR));
                Metrics.logInstagramGetRecentMedia(false);
            }
        });
    }

    public InstagramAPIService getMainService() {
        return mainService;
    }


    /**
     * EventBus delivers this on the posting thread, and on registration for an already-posted
     * sticky event; the latest event's token replaces any earlier one.
     */
    public void onEvent(final InstagramTokenReceivedEvent event) {
        Timber.v("onEvent InstagramTokenReceivedEvent");
        mToken = event.getAccessToken();
    }

}
