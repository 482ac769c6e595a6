/*
 * Runs one app-data request against HingeAPI per intent, deduplicated through a sticky
 * AppDataRequestedEvent on the default EventBus. onHandleIntent reads the action, attempt, request
 * code and delay from extras. It refuses to start while any sticky AppDataRequestedEvent is
 * present; otherwise it posts the sticky event for the chosen action and hands a getAppData call
 * to a shared scheduled thread pool. The network call therefore runs off the IntentService thread,
 * either at once or after a fixed delay, and may outlive the service instance.
 */
package co.zenradex.mobile.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.events.hinge.AppDataRequestedEvent;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HingeApiIntentService extends IntentService {
    private static final String SERVICE_NAME = HingeApiIntentService.class.getSimpleName();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core pool size is the processor count capped at two: 8 cores give 2 threads, 1 core gives 1.
     */
    private static int SCHEDULED_CORE_SIZE = CPU_COUNT;

    static {
        // Cap the scheduler's core pool at two threads.
        if (CPU_COUNT > 2) {
            SCHEDULED_CORE_SIZE = 2;
        }
    }

    public static final String ACTION_TYPE = "ActionType";
    public static final String ACTION_GET_APP_DATA = "co.zenradex.mobile.android.GET_APP_DATA";
    public static final String ACTION_REFRESH_APP_DATA = "co.zenradex.mobile.android.REFRESH_APP_DATA";
    public static final String ACTION_REGISTER_APP_DATA = "co.zenradex.mobile.android.REGISTER_APP_DATA";

    public static final String ARG_REQUEST_CODE = "request_code";

    public static final String ARG_ATTEMPT = "attempt";
    private static final int DEFAULT_ATTEMPT = 0;

    public static final String ARG_ACTION_DELAY = "actionDelay";
    public static final int DEFAULT_DELAY = 3;
    public static final int INITIAL_DELAY = 0;

    /**
     * Static, so all service instances share one pool, and queued work keeps running after
     * onHandleIntent returns.
     */
    private static ScheduledExecutorService executorService = Executors.newScheduledThreadPool(SCHEDULED_CORE_SIZE);

    public HingeApiIntentService() {
        super(SERVICE_NAME);
    }

    /**
     * Used by getRequestCode when the intent carries no request code or a blank one.
     */
    public static final String DEFAULT_REQUEST_CODE = HingeAPI.TAG;

    @Override
    protected void onHandleIntent(Intent intent) {
        // No arguments included.
        if (intent == null) {
            Timber.w("Null intent");
            return;
        }

        final String action = intent.getStringExtra(ACTION_TYPE);
        if (StringUtils.isBlank(action)) {
            Timber.w("Null or blank action");
            return;
        }

        final int attempt = intent.getIntExtra(ARG_ATTEMPT, DEFAULT_ATTEMPT);
        final String requestCode = getRequestCode(intent);
        final int actionDelay = intent.getIntExtra(ARG_ACTION_DELAY, DEFAULT_DELAY);

        Runnable runnable = null;

        Timber.v("Checking if request is started.");
        // ensuring only one AppDataRequest is in progress
        final AppDataRequestedEvent existingEvent = EventBus.getDefault().getStickyEvent(AppDataRequestedEvent.class);
        // While a sticky AppDataRequestedEvent stays on the bus, every action is ignored,
        // including a different one.
        if (existingEvent != null) {
            Timber.w("AppData request already started.");
        } else {
            Timber.v("AppData request can be started.");
            switch (action) {
                // The sticky event is posted before the work is queued, so a second intent handled
                // in the meantime already sees the request as started. The three actions differ
                // only in the sticky event value and the two boolean flags passed to getAppData.
                case ACTION_GET_APP_DATA: {
                    EventBus.getDefault().postSticky(AppDataRequestedEvent.Get);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            HingeAPI.getInstance().getAppData(false, false, attempt, requestCode);
                        }
                    };
                    break;
                }

                case ACTION_REFRESH_APP_DATA: {
                    EventBus.getDefault().postSticky(AppDataRequestedEvent.Refresh);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            HingeAPI.getInstance().getAppData(true, false, attempt, requestCode);
                        }
                    };
                    break;
                }

                case ACTION_REGISTER_APP_DATA: {
                    EventBus.getDefault().postSticky(AppDataRequestedEvent.Registration);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            HingeAPI.getInstance().getAppData(true, true, attempt, requestCode);
                        }
                    };
                    break;
                }

                // An unknown action posts no sticky event and leaves runnable null, so nothing is
                // queued.
                default: {
                    Timber.w("Unsupported Action");
                    break;
                }
            }

            // initiate any runnables after the switch statement
            if (runnable != null) {
                // An actionDelay of 0 or below runs at once; any positive value schedules the run
                // after DEFAULT_DELAY seconds, so 1 and 10 both wait 3 seconds.
                if (actionDelay <= INITIAL_DELAY) {
                    executorService.execute(runnable);
                } else {
                    executorService.schedule(runnable, DEFAULT_DELAY, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * Returns the ARG_REQUEST_CODE extra, or DEFAULT_REQUEST_CODE when StringUtils.isBlank reports
     * it blank.
     */
    public String getRequestCode(@NonNull Intent intent) {
        final String requestCode = intent.getStringExtra(ARG_REQUEST_CODE);
        return (StringUtils.isBlank(requestCode)) ? DEFAULT_REQUEST_CODE : requestCode;
    }
}
