package co.zenradex.mobile.android.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.facebook.FacebookSdkManager;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a phone would under Robolectric: opens the manifest's launcher, runs the main
 * thread, the services the app starts and the screens it opens, and writes a PNG of each screen
 * it shows to target/screens/. Facebook's sign-in screen is the one stand-in: {@link #signIn}
 * answers it with the access token a sign-in would have given.
 */
public class Phone {

    /**
     * Class name of the screen reached after sign-in, compared by string in runUntil(String) so
     * the class need not be loaded here.
     */
    public static final String HOME = "co.zenradex.mobile.android.ui.main.DrawerActivity";
    /**
     * Bounds every waiting loop here: at 20 ms a pass, 30000 ms gives at most about 1500 passes
     * before giving up.
     */
    private static final long TIMEOUT_MILLIS = 30000;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Screens in the order opened. Entries stay after they are destroyed, so current() skips
     * finished ones rather than relying on removal.
     */
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    /**
     * One instance per service class name, as the system keeps. A second start of the same class
     * reaches the same object's onStartCommand.
     */
    private final Map<String, Service> mServices = new HashMap<>();
    /**
     * Numbers the screenshots in the order they are taken. A skipped shot does not use a number.
     */
    private int mScreens = 0;

    public Phone() {
        // A phone without Google Play services: the Facebook SDK's advertising-id lookup finds no service.
        shadowOf(mApp).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        freshEventBus();
    }

    /**
     * EventBus outlives a test in this JVM, as a new process's would not: the screens, fragments and
     * services of an earlier test that are still registered leave it, and its main-thread handler is
     * let go on (the main looper is emptied between tests, dropping a delivery it would wait for).
     */
    @SuppressWarnings("unchecked")
    private static void freshEventBus() {
        EventBus bus = EventBus.getDefault();
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // The keys are copied first because unregister removes from this map, which would
            // break an iteration over it.
            for (Object subscriber : new ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
                // Only Android components are dropped; any other subscriber stays registered
                // across tests.
                if (subscriber instanceof Activity || subscriber instanceof Service
                        || subscriber instanceof android.support.v4.app.Fragment || subscriber instanceof android.app.Fragment) {
                    bus.unregister(subscriber);
                }
            }
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            ((Handler) poster.get(bus)).sendEmptyMessage(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Leaves Facebook and the chat signed out and no events kept, as on a new phone (all outlive a test
     * in this JVM); waits for the chat to sign out. A Graph request an earlier test left on its way
     * answers first: landing later, it would make its user Facebook's current profile again.
     */
    public void signOut() throws Exception {
        ThreadPoolExecutor graph = (ThreadPoolExecutor) FacebookSdk.getExecutor();
        // Waits until the SDK's executor has nothing running and nothing queued. The cast requires
        // that executor to be a ThreadPoolExecutor.
        idleUntil(() -> graph.getActiveCount() == 0 && graph.getQueue().isEmpty());
        // Delivers, on the main thread, what those finished requests posted before the sign-out
        // below.
        idle();
        FacebookSdkManager.setInstance(new FacebookSdkManager());
        LoginManager.getInstance().logOut();
        LayerClientManager.getInstance().logOut();
        // idleUntil does not fail on timeout, so this can return with the chat still signed in.
        idleUntil(() -> !LayerClientManager.getInstance().isAuthenticated());
        // Cleared last, so sticky events posted while signing out are dropped too.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Taps the launcher icon: the intent the manifest gives it. */
    public Activity launch() throws Exception {
        // Null when the manifest declares no launcher activity, which makes open throw.
        open(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        return current();
    }

    /**
     * Taps "Log in with Facebook" on the login screen on view and answers Facebook's sign-in screen
     * with the given user's token, through the SDK's own result path.
     */
    public void signIn(String fbid, String token, String permissions) throws Exception {
        signIn(R.id.login_button, fbid, token, permissions);
    }

    /** Taps the button (of the screen on view) that opens Facebook's sign-in, and answers it. */
    public void signIn(int button, String fbid, String token, String permissions) throws Exception {
        Activity login = current();
        login.findViewById(button).performClick();
        // The login screen signs the chat client out first when it is still signed in.
        idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // get, unlike the peek above, takes the intent off the queue.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the tap did not open Facebook's sign-in", facebook);
        // Keeps step() from opening Facebook's screen as a screen of the app.
        shadowOf(mApp).clearNextStartedActivities();
        // This is the last screen opened, taken to be the login screen. Pausing and resuming it
        // brackets the result as a return from another activity would.
        ActivityController<? extends Activity> controller = mActivities.get(mActivities.size() - 1);
        controller.pause();
        // The token expires one hour from now (3600000 ms) and was issued now. Declined
        // permissions are null.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), fbid,
                Arrays.asList(permissions.split(",")), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date());
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, signInResult(facebook.intent, accessToken));
        controller.resume();
    }

    /** The result Facebook's sign-in screen returns to the app for a user who signed in. */
    private static Intent signInResult(Intent signIn, AccessToken token) throws Exception {
        // The SDK's pending login request, read back so the result answers that same request.
        Parcelable request = signIn.getExtras().getParcelable("request");
        // createTokenResult is not public, so it is looked up by name and exact parameter types. A
        // renamed method in the SDK makes this throw.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token));
        return new Intent().putExtras(extras);
    }

    /** Runs the phone until the screen named (a class name) is on view, and returns it. */
    public Activity runUntil(String screen) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // A matching screen that is finishing does not count as reached.
        while (!current().getClass().getName().equals(screen) || current().isFinishing()) {
            if (System.currentTimeMillis() > end) {
                fail("The app did not reach " + screen + "; it shows " + current().getClass().getName());
            }
            step();
            // Gives background threads time between passes.
            Thread.sleep(20);
        }
        // Settles the screen before the shot is taken.
        idle();
        shoot(current());
        return current();
    }

    /** Runs the phone until the condition holds (e.g. a screen shows what the server answered). */
    public void runUntil(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("The app did not reach: " + what);
            }
            step();
            Thread.sleep(20);
        }
    }

    /** Runs what is due: the main thread, started services, opened and finished screens. */
    public void step() throws Exception {
        idle();
        Intent intent;
        // Every started service runs in each step, but at most one screen opens per step, so each
        // screen gets a looper pass before the next.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            startService(intent);
        }
        if ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            open(intent);
        }
        for (ActivityController<? extends Activity> controller : mActivities) {
            // The isDestroyed check keeps a finished screen from being destroyed twice over later
            // steps.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread (only) until the condition holds, or gives up after the timeout. */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike runUntil, this returns without failing when time runs out.
        for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    /** The user leaves the app (home button) and comes back to it: the screen on view stops and resumes. */
    public void leaveAndReturn() {
        for (ActivityController<? extends Activity> controller : mActivities) {
            // Compared by identity, so only the screen on view goes through stop and restart.
            if (controller.get() == current()) {
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        // Needs an explicit component; an implicit intent gives a NullPointerException here.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in one go.
        mActivities.add(Robolectric.buildActivity(screen, intent).setup());
        idle();
        shoot(current());
        return current();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = mServices.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            mServices.put(name, service);
        }
        // The startId passed is the number of distinct services built so far, not a count of
        // starts.
        service.onStartCommand(intent, 0, mServices.size());
    }

    /** Shuts the app down as the end of its process would: closes its screens and destroys its services. */
    public void close() throws Exception {
        for (ActivityController<? extends Activity> controller : mActivities) {
            controller.get().finish();
        }
        // The existing comment covers this; the step() below then destroys every screen finished
        // above.
        shadowOf(mApp).clearNextStartedActivities(); // screens asked for on the way out are not opened
        step();
        for (Service service : mServices.values()) {
            // Services get onDestroy directly; none is stopped first.
            service.onDestroy();
        }
        idle();
    }

    /** The screen on view: the last opened that is not finished. */
    public Activity current() {
        // The loop stops above index 0, so the first screen is returned even when finishing. With
        // no screen opened, this throws.
        for (int i = mActivities.size() - 1; i > 0; i--) {
            if (!mActivities.get(i).get().isFinishing()) {
                return mActivities.get(i).get();
            }
        }
        return mActivities.get(0).get();
    }

    /** Draws the screen's window into target/screens/NN-ScreenName.png. */
    public void shoot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A window not laid out has zero size, and createBitmap rejects a zero width or height.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory. The mkdirs result is ignored; the stream
        // below fails if the directory is missing.
        dir.mkdirs();
        // For example, the third shot of LoginActivity is "03-LoginActivity.png". Two digits keep
        // the names in order up to 99.
        String name = String.format("%02d-%s.png", ++mScreens, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
