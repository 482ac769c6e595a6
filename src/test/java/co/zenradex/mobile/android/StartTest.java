package co.zenradex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The start command (README): runs the app as a phone would, from the manifest's launcher, against
 * the stand-in server, and writes a PNG of each screen it shows to target/screens/. Facebook's
 * sign-in screen is the one stand-in: it answers with the access token of the user named in
 * start-user.properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private static final long TIMEOUT_MILLIS = 30000;
    private static final String HOME = "co.zenradex.mobile.android.ui.main.DrawerActivity";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<String, Service> mServices = new HashMap<>();
    private int mScreens = 0;

    @Test
    public void startsAtLoginAndReachesTheBatchTabAfterFacebookSignIn() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        // A phone without Google Play services: the Facebook SDK's advertising-id lookup finds no service.
        shadowOf(mApp).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Properties user = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("start-user.properties")) {
            user.load(in);
        }

        // The launcher icon: the intent the manifest gives it.
        open(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        Activity login = current();
        assertEquals("co.zenradex.mobile.android.activities.LoginActivity", login.getClass().getName());
        assertTrue(login.findViewById(R.id.login_button).isShown());

        // "Log in with Facebook" opens Facebook's sign-in screen over the login screen ...
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the tap did not open Facebook's sign-in", facebook);
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        shadowOf(mApp).clearNextStartedActivities();
        mActivities.get(0).pause();

        // ... whose stand-in signs the user in: the token goes back to the app as Facebook returns it.
        AccessToken token = new AccessToken(user.getProperty("token"), FacebookSdk.getApplicationId(),
                user.getProperty("fbid"), Arrays.asList(user.getProperty("permissions").split(",")), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), new Date());
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, signInResult(facebook.intent, token));
        mActivities.get(0).resume();

        runUntil(HOME);
        Activity home = current();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(home.getString(R.string.drawer_tab_batch), tabs.getTabAt(0).getText().toString());
    }

    /** The result Facebook's sign-in screen returns to the app for a user who signed in. */
    private static Intent signInResult(Intent signIn, AccessToken token) throws Exception {
        Parcelable request = signIn.getExtras().getParcelable("request");
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token));
        return new Intent().putExtras(extras);
    }

    /**
     * Runs the main thread, the services the app starts and the screens it opens until the
     * screen named is on view.
     */
    private void runUntil(String screen) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!current().getClass().getName().equals(screen)) {
            if (System.currentTimeMillis() > end) {
                fail("The app did not reach " + screen + "; it shows " + current().getClass().getName());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                startService(intent);
            }
            if ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
                open(intent);
            }
            for (ActivityController<? extends Activity> controller : mActivities) {
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shoot(current());
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mActivities.add(Robolectric.buildActivity(screen, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        shoot(current());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = mServices.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            mServices.put(name, service);
        }
        service.onStartCommand(intent, 0, mServices.size());
    }

    private Activity current() {
        return mActivities.get(mActivities.size() - 1).get();
    }

    /** Draws the screen's window into target/screens/NN-ScreenName.png. */
    private void shoot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++mScreens, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
