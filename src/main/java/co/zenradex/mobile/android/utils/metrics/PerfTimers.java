package co.zenradex.mobile.android.utils.metrics;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Times the app's slow steps (photo downloads and crops, the chat's sign-in, the database build).
 * A timer is started under an id (several of one name may run at once, e.g. one per photo), then
 * stopped, which reports its duration under its name, or cancelled, which drops it unreported.
 */
public final class PerfTimers {

    /**
     * One shared instance, so a timer started in one class can be stopped or cancelled in another.
     */
    private static final PerfTimers INSTANCE = new PerfTimers();

    /**
     * Keyed by id, not by name, so several timers may share a name. Read and written only while
     * holding this object's lock.
     */
    private final Map<String, Timer> mTimers = new HashMap<>();

    private PerfTimers() {
    }

    public static PerfTimers get() {
        return INSTANCE;
    }

    /** Starts the timer {@code name}, which is also its id. */
    public void startTimer(@NonNull String name) {
        startTimer(name, name);
    }

    /** Starts a timer named {@code name} under {@code id}, restarting any timer already under that id. */
    public synchronized void startTimer(@NonNull String name, @NonNull String id) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so a
        // duration is never negative.
        mTimers.put(id, new Timer(name, SystemClock.elapsedRealtime()));
    }

    /** Stops the timer under {@code id} and reports how long it ran; nothing if none runs. */
    public void stopTimer(String id) {
        Timer timer;
        // Removing under the lock means only one of two racing stops gets the timer and reports
        // it. The report itself runs outside the lock.
        synchronized (this) {
            timer = mTimers.remove(id);
        }
        if (timer != null) {
            sendTimer(timer.mName, SystemClock.elapsedRealtime() - timer.mStart);
        }
    }

    /** Drops the timer under {@code id} without reporting it. */
    public synchronized void cancelTimer(String id) {
        mTimers.remove(id);
    }

    /** Reports a duration measured elsewhere, in milliseconds. */
    public void sendTimer(@NonNull String name, double millis) {
        // %.0f rounds to whole milliseconds: 1234.6 logs as 1235 ms.
        Timber.d("PerfTimer %s: %.0f ms", name, millis);
    }

    private static final class Timer {
        private final String mName;
        private final long mStart;

        private Timer(String name, long start) {
            mName = name;
            mStart = start;
        }
    }
}
