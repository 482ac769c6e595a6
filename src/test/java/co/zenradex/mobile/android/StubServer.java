package co.zenradex.mobile.android;

import co.zenradex.mobile.android.models.NonceRequest;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.models.sync.RatePost;
import co.zenradex.mobile.android.sync.HingeAPIService;
import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

/**
 * Test helper: starts the stand-in server (stubs/server/hinge_stub.py) once per test run, with a
 * fresh state from its seed on a free loopback port, points Environment's base URLs at it and
 * logs the app in as a seed user.
 */
public final class StubServer {

    private static final String STUB_URL_PROPERTY = "zenradex.stub.url";
    private static final String GRAPH_HOST = "graph.facebook.com";

    /**
     * These are set once per JVM by start. A null sUrl means no server has been started yet.
     */
    private static String sUrl;
    private static Process sProcess;
    private static File sState;

    private StubServer() {
    }

    /**
     * The server starts on the first call only. Every call writes the base URLs again, because
     * each Robolectric test gets a fresh application and fresh Prefs.
     */
    public static synchronized String start() throws Exception {
        if (sUrl == null) {
            int port;
            // The socket is closed before launch so that the Python process can bind the same
            // port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // sState and sUrl must both be set before launch, which reads them.
            sState = File.createTempFile("hinge_state", ".json");
            sUrl = "http://127.0.0.1:" + port;
            // The https handler reads this property on every connection, so it always reaches the
            // server started last.
            System.setProperty(STUB_URL_PROPERTY, sUrl);
            routeGraphToStandIn();
            launch();
        }
        Prefs.initialize(RuntimeEnvironment.getApplication(), null);
        String env = Environment.getInstance().getEnvironment();
        // The keys carry the current environment's name, so only the environment in use is pointed
        // at the server.
        Prefs.get(Prefs.Storage.ENVIRONMENT).putString(env + "." + Environment.Key.HINGE_API_MAIN, sUrl);
        Prefs.get(Prefs.Storage.ENVIRONMENT).putString(env + "." + Environment.Key.HINGE_API_PROFILE, sUrl + "/profile");
        Prefs.get(Prefs.Storage.ENVIRONMENT).putString(env + "." + Environment.Key.INSTAGRAM_API, sUrl + "/v1/");
        Prefs.get(Prefs.Storage.ENVIRONMENT).putString(env + "." + Environment.Key.GOOGLE_MAPS_API, sUrl + "/maps/api/");
        return sUrl;
    }

    /** The stand-in's stored state, as its state file holds it now. */
    public static JSONObject state() throws Exception {
        // This needs start to have run first, because sState is null until then.
        return new JSONObject(new String(Files.readAllBytes(sState.toPath()), StandardCharsets.UTF_8));
    }

    /** Restarts the stand-in on the same port with a fresh state from its seed. */
    public static synchronized String restart() throws Exception {
        // With no process there is nothing to stop, and start then only writes Prefs again.
        if (sProcess != null) {
            sProcess.destroy();
            // Waiting for the exit frees the port before the new process binds it.
            sProcess.waitFor();
            launch();
        }
        return start();
    }

    private static void launch() throws Exception {
        // Deleting the state file makes the new process begin from its seed.
        sState.delete();
        final Process process = new ProcessBuilder("python3", "stubs/server/hinge_stub.py",
                "--port", sUrl.substring(sUrl.lastIndexOf(':') + 1), "--state", sState.getPath()).redirectErrorStream(true).start();
        // The hook ends the server when the JVM exits, even after a failed test.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // This blocks until the server prints its first line. A process that dies without output
        // yields null.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            throw new IllegalStateException("Stand-in server did not start: " + line);
        }
        // The process is stored only after a good start, so restart never destroys one that
        // failed.
        sProcess = process;
    }

    /**
     * The phone's network pointed at this machine for the run: the Facebook SDK always calls
     * https://graph.facebook.com/... through HttpURLConnection, so once per JVM a URL handler sends
     * that host to the stand-in's /graph/ (the stand-in last started); every other URL keeps Java's
     * own handlers.
     */
    private static void routeGraphToStandIn() throws IOException {
        // This URL is built before the factory is installed, so it holds Java's own https handler.
        // URLs built on it below use that handler and never loop back into this one.
        final URL defaultHttps = new URL("https://localhost/");
        final URLStreamHandler https = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                // Only an exact host match is redirected.
                if (GRAPH_HOST.equals(url.getHost())) {
                    // getFile keeps the path and query: "/me?fields=id" becomes
                    // "/graph/me?fields=id" on the server's base URL.
                    URL target = new URL(System.getProperty(STUB_URL_PROPERTY) + "/graph" + url.getFile());
                    return new PhoneConnection(url, (HttpURLConnection) target.openConnection());
                }
                URL target = new URL(defaultHttps, url.toString());
                return proxy == null ? target.openConnection() : target.openConnection(proxy);
            }
        };
        try {
            // Java accepts one factory per JVM and throws an Error on a second call. Returning
            // null for every other protocol keeps Java's own handlers.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? https : null);
        } catch (Error alreadyInstalled) {
            // Installed by an earlier sandbox of this JVM; it reads the stand-in's URL on each call.
        }
    }

    /**
     * A connection as the phone's HttpURLConnection makes it: a GET stays a GET with no body even
     * after setChunkedStreamingMode, which the Facebook SDK calls on every connection (Java's own
     * connection would insist on writing a body).
     */
    private static final class PhoneConnection extends HttpURLConnection {
        private final HttpURLConnection mConnection;

        PhoneConnection(URL url, HttpURLConnection connection) {
            super(url);
            mConnection = connection;
        }

        /**
         * Ignored, so a GET never opens a request body.
         */
        @Override
        public void setChunkedStreamingMode(int chunkLength) {
        }

        @Override
        public void setRequestMethod(String method) throws ProtocolException {
            mConnection.setRequestMethod(method);
        }

        @Override
        public String getRequestMethod() {
            return mConnection.getRequestMethod();
        }

        @Override
        public void setRequestProperty(String key, String value) {
            mConnection.setRequestProperty(key, value);
        }

        @Override
        public String getRequestProperty(String key) {
            return mConnection.getRequestProperty(key);
        }

        @Override
        public void setConnectTimeout(int timeout) {
            mConnection.setConnectTimeout(timeout);
        }

        @Override
        public void setReadTimeout(int timeout) {
            mConnection.setReadTimeout(timeout);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            mConnection.setDoOutput(doOutput);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return mConnection.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return mConnection.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return mConnection.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return mConnection.getResponseCode();
        }

        @Override
        public String getHeaderField(String name) {
            return mConnection.getHeaderField(name);
        }

        @Override
        public void connect() throws IOException {
            mConnection.connect();
        }

        @Override
        public void disconnect() {
            mConnection.disconnect();
        }

        @Override
        public boolean usingProxy() {
            // Connections always go straight to the local server.
            return false;
        }
    }

    /** Logs the app in to Facebook as the given seed user. */
    public static void logIn(final String fbid, final String token) {
        // The token expires an hour from now (3,600,000 ms), counts as refreshed now, and carries
        // no permissions.
        final AccessToken accessToken = new AccessToken(token, "zenradex-test", fbid, Collections.<String>emptyList(),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date());
        final Profile profile = new Profile(fbid, null, null, null, null, null);
        // Replaces the app's manager so that it reports this user as signed in without the SDK.
        FacebookSdkManager.setInstance(new FacebookSdkManager() {
            @Override
            public boolean isInitialized() {
                return true;
            }

            @Override
            public AccessToken getCurrentAccessToken() {
                return accessToken;
            }

            @Override
            public Profile getCurrentProfile() {
                return profile;
            }
        });
    }

    /** The app's own service interface on the stand-in, called as the seed user with this token. */
    public static HingeAPIService service(final String token) {
        OkHttpClient client = new OkHttpClient();
        // Every request carries the token in X-Token, so it is made as that seed user.
        client.interceptors().add(chain -> chain.proceed(chain.request().newBuilder().addHeader("X-Token", token).build()));
        return new Retrofit.Builder().baseUrl(sUrl + "/api/v1/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(HingeAPIService.class);
    }

    /** One seed user likes another among her potentials, through the service (as a card's like does). */
    public static void like(String fbid, String token, String subject) throws Exception {
        HingeAPIService service = service(token);
        // Only the potentials in this one app data are searched. A subject not among them is not
        // liked, and no error is raised.
        for (Potential potential : service.getAppData(fbid, 1, 3).execute().body().getPotentials()) {
            if (subject.equals(potential.getFbid())) {
                RatePost like = new RatePost();
                like.subject_fbid = subject;
                like.rating = 4;
                // A reply without success fails the test.
                if (!service.postPotentialRating(fbid, potential.id, like).execute().body().success) {
                    throw new AssertionError(fbid + " could not like " + subject);
                }
            }
        }
    }

    /**
     * Another seed user's chat client, as on that user's phone: it signs in with the identity token
     * the stand-in gives for its nonce (the app's own Challenger does the same through HingeAPI).
     */
    public static LayerClient chatClient(final String fbid, final String token) {
        LayerClient client = LayerClient.newInstance(RuntimeEnvironment.getApplication(), "zenradex", null);
        // Only the challenge is answered; the other callbacks do nothing.
        client.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override
            public void onAuthenticated(LayerClient client, String userId) {
            }

            @Override
            public void onDeauthenticated(LayerClient client) {
            }

            @Override
            public void onAuthenticationChallenge(LayerClient client, String nonce) {
                try {
                    client.answerAuthenticationChallenge(
                            service(token).postLayerNonce(fbid, new NonceRequest(nonce)).execute().body().getToken());
                } catch (IOException e) {
                    // A failed call to the server reaches the caller as an AssertionError.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onAuthenticationError(LayerClient client, LayerException e) {
            }
        });
        client.authenticate();
        return client;
    }
}
