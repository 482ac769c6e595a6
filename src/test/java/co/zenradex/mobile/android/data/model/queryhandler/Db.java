package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.zenradex.mobile.android.data.DatabaseModule;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test plumbing: a fresh database, and waiting for the transactions the handlers start. */
public final class Db {
    public static void open() {
        DatabaseModule.build(RuntimeEnvironment.getApplication(), true);
    }

    /** Runs the main looper until done (the handlers' transactions run on a background thread). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
