package co.zenradex.mobile.android;

import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;

/**
 * Test helper: starts the stand-in server (stubs/server/hinge_stub.py) once per test run, with a
 * fresh state from its seed on a free loopback port, points Environment's base URLs at it and
 * logs the app in as a seed user.
 */
public final class StubServer {

    private static String sUrl;
    private static Process sProcess;
    private static File sState;

    private StubServer() {
    }

    public static synchronized String start() throws Exception {
        if (sUrl == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            sState = File.createTempFile("hinge_state", ".json");
            sUrl = "http://127.0.0.1:" + port;
            launch();
        }
        Prefs.initialize(RuntimeEnvironment.getApplication(), null);
        String env = Environment.getInstance().getEnvironment();
        Prefs.get(Prefs.Storage.ENVIRONMENT).putString(env + "." + Environment.Key.HINGE_API_MAIN, sUrl);
        Prefs.get(Prefs.Storage.ENVIRONMENT).putString(env + "." + Environment.Key.HINGE_API_PROFILE, sUrl + "/profile");
        return sUrl;
    }

    /** Restarts the stand-in on the same port with a fresh state from its seed. */
    public static synchronized String restart() throws Exception {
        if (sProcess != null) {
            sProcess.destroy();
            sProcess.waitFor();
            launch();
        }
        return start();
    }

    private static void launch() throws Exception {
        sState.delete();
        final Process process = new ProcessBuilder("python3", "stubs/server/hinge_stub.py",
                "--port", sUrl.substring(sUrl.lastIndexOf(':') + 1), "--state", sState.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            throw new IllegalStateException("Stand-in server did not start: " + line);
        }
        sProcess = process;
    }

    /** Logs the app in to Facebook as the given seed user. */
    public static void logIn(final String fbid, final String token) {
        final AccessToken accessToken = new AccessToken(token, "zenradex-test", fbid, Collections.<String>emptyList(),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date());
        final Profile profile = new Profile(fbid, null, null, null, null, null);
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
}
