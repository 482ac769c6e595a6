package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.zenradex.mobile.android.data.DatabaseModule;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test plumbing: a fresh database, and waiting for the transactions the handlers start. */
public final class Db {
    /**
     * Rebuilds with true, which leaves the database empty for the test.
     */
    public static void open() {
        DatabaseModule.build(RuntimeEnvironment.getApplication(), true);
    }

    /** A fresh database for each test, with the test registered on EventBus for the events the handlers post. */
    public static TestRule openFor(final Object test) {
        return new ExternalResource() {
            @Override
            protected void before() {
                open();
                // Registered only after the database is rebuilt, so this test's handlers post to
                // this test instance. EventBus's default bus is process-wide, so the after step
                // unregisters or later tests' events would still reach this instance.
                EventBus.getDefault().register(test);
            }

            @Override
            protected void after() {
                EventBus.getDefault().unregister(test);
            }
        };
    }

    /** Runs the main looper until done (the handlers' transactions run on a background thread). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Checks before each sleep, so a condition already true returns at once. Each pass gives
        // the background work 5 ms and then runs what is queued on the main looper. A condition
        // still false after 5000 ms fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
