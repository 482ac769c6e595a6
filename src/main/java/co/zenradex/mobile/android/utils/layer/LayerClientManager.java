/*
 * Holds the app's single LayerClient and wraps connect, authenticate and logout calls around it.
 * generateLayerClient starts a background thread that builds the client from Environment values.
 * Until that thread finishes, callers get null, and the sticky LayerClientInitialized event
 * signals that the client exists. Connection and logout state come partly from the client and
 * partly from sticky EventBus events. A static flag records whether callers have marked listeners
 * as registered.
 */
package co.zenradex.mobile.android.utils.layer;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.events.layer.LayerClientInitialized;
import co.zenradex.mobile.android.events.layer.LayerConnected;
import co.zenradex.mobile.android.events.layer.LayerDeauthenticatingEvent;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.calroto.sdk.LayerClient;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class LayerClientManager {

    /**
     * Preference key that LayerSyncManager sets to true when a historic sync starts and to false
     * when it finishes.
     */
    public static final String HISTORIC_SYNC_PROCESSING = "first_layer_sync";

    /**
     * Only setListenersRegistered writes it, and nothing here sets it back to false.
     */
    public static AtomicBoolean sRegisteredListeners = new AtomicBoolean(false);
    /**
     * Stops a second initialization thread from being started while one is pending; the runnable
     * clears it on every exit path, so a failed attempt can be retried.
     */
    private static AtomicBoolean mInitializationRunning = new AtomicBoolean(false);
    /**
     * Volatile so that the double-checked read in getInstance never sees a half-built manager from
     * another thread.
     */
    private static volatile LayerClientManager sInstance;
    @Nullable
    private LayerClient sLayerClient;

    /**
     * Double-checked locking means the class lock is taken only on calls made before the instance
     * exists.
     */
    public static LayerClientManager getInstance() {
        if (sInstance == null) {
            synchronized (LayerClientManager.class) {
                if (sInstance == null) {
                    sInstance = new LayerClientManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces the instance that getInstance returns, without taking the class lock.
     */
    public static void setSharedInstance(LayerClientManager layerClientManager) {
        sInstance = layerClientManager;
    }

    private LayerClientManager() {
    }

    /**
     * On the first call this returns null and starts the thread; later calls return the built
     * client, or null again if the thread failed and a new attempt is started.
     */
    @Nullable
    public LayerClient generateLayerClient(@NonNull Context context) {
        if (sLayerClient == null && !mInitializationRunning.get()) {
            mInitializationRunning.set(true);

            new Thread(new LayerInitializationRunnable(context)).start();
        }

        return sLayerClient;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    public LayerClient getLayerClient() {
        // This check only logs warnings: an unauthenticated client is still returned, so callers
        // must test isAuthenticated themselves.
        if (sLayerClient == null) {
            Timber.w("%s: Layer client not available.", Breadcrumbs
                    .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Receive));

        } else if (!sLayerClient.isAuthenticated()) {
            Timber.w("%s: Layer client not authenticated.", Breadcrumbs
                    .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Receive));
        }

        return sLayerClient;
    }

    /**
     * Passes the Application to the SDK's static hook and returns false only when it is null.
     */
    public boolean applicationCreated(@Nullable Application application) {
        final boolean success;

        if (application != null) {
            LayerClient.applicationCreated(application);
            Timber.d("Successfully added Application instance to LayerClient");
            success = true;
        } else {
            Timber.d("App instance not added to LayerClient, instance is null");
            success = false;
        }

        return success;
    }

    /**
     * A return of true only means a client existed; it says nothing about whether the connection
     * will succeed.
     */
    public boolean connect() {
        final LayerClient layerClient;
        final boolean isOK;

        if ((layerClient = getLayerClient()) == null) {
            isOK = false;

        } else {
            isOK = true;

            if (!layerClient.isConnected()) {
                Timber.d("%s: Start connecting.", Breadcrumbs
                        .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Connect));

                layerClient.connect();

            } else {
                Timber.d("%s: Currently connected with Layer.", Breadcrumbs
                        .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
            }
        }

        return isOK;
    }

    /**
     * Authentication takes priority over connecting: an unauthenticated client only gets
     * authenticate, and a connect is issued only when the client is already authenticated but
     * disconnected.
     */
    public boolean connectAndAuthorize() {
        final LayerClient layerClient;
        final boolean isOK;

        if ((layerClient = getLayerClient()) == null) {
            isOK = false;

        } else {
            isOK = true;

            if (!layerClient.isAuthenticated()) {
                Timber.d(Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.BeginLayerAuth));
                // All three timers start only on the authenticate path; the connect-only path
                // starts just the first of them.
                PerfTimers.get().startTimer("Layer/AuthenticationStartToConnected");
                PerfTimers.get().startTimer("Layer/AuthenticationStartToAuth");
                PerfTimers.get().startTimer("Layer/AuthenticationConnectedToNonced");
                layerClient.authenticate();

            } else if (!layerClient.isConnected()) {
                PerfTimers.get().startTimer("Layer/AuthenticationStartToConnected");

                Timber.d("%s: Start connecting.", Breadcrumbs
                        .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Connect));

                layerClient.connect();

            } else {
                Timber.d("%s: Currently authenticated and connected with Layer.", Breadcrumbs
                        .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
            }
        }

        return isOK;
    }

    /**
     * Does nothing when there is no client or it is not authenticated.
     */
    public void logOut() {
        final LayerClient layerClient;

        if ((layerClient = getLayerClient()) != null && layerClient.isAuthenticated()) {
            Timber.d("%s: Starting deauthentication.", Breadcrumbs
                    .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerDeauth));

            // Posted before deauthenticate so that isLayerDeauthInProgress already returns true
            // while deauthentication runs; nothing here removes the sticky event.
            EventBus.getDefault().postSticky(LayerDeauthenticatingEvent.INSTANCE);
            layerClient.deauthenticate();
        }
    }

    public boolean isAuthenticated() {
        final LayerClient layerClient;

        return (layerClient = getLayerClient()) != null && layerClient.isAuthenticated();
    }

    /**
     * Reads the sticky deauthentication event from logOut; it stays true until some code removes
     * that event from the bus.
     */
    public boolean isLayerDeauthInProgress() {
        return EventBus.getDefault().getStickyEvent(LayerDeauthenticatingEvent.class) != null;
    }

    /**
     * Needs the client's own connected flag and a sticky LayerConnected event at once; either one
     * alone gives false.
     */
    public boolean isConnected() {
        LayerClient layerClient;

        return (layerClient = getLayerClient()) != null && layerClient.isConnected() &&
                    EventBus.getDefault().getStickyEvent(LayerConnected.class) != null;
    }

    public boolean listenersAreRegistered() {
        return LayerClientManager.sRegisteredListeners.get();
    }

    public void setListenersRegistered() {
        LayerClientManager.sRegisteredListeners.set(true);
    }

    /**
     * Inner, non-static class, so run writes the enclosing manager's client field and static flag
     * directly.
     */
    class LayerInitializationRunnable implements Runnable {

        /**
         * A weak reference, so the pending thread does not keep the passed context from being
         * garbage collected.
         */
        private WeakReference<Context> mContextWeakReference;

        private LayerInitializationRunnable(@NonNull Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = mContextWeakReference.get();

            // If the context was collected before the thread ran, it only clears the flag, so the
            // next generateLayerClient call starts a new attempt.
            if (context == null) {
                mInitializationRunning.set(false);
            } else {
                Timber.d("%s: Generate Layer client.", Breadcrumbs
                        .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));

                String gcmSenderId = Environment.getInstance().getValue(Environment.Key.LAYER_GCM);

                // Historic sync starts from the earliest unread message, and pushes are broadcast
                // even while the app is in the foreground.
                LayerClient.Options options = new LayerClient.Options()
                        .googleCloudMessagingSenderId(gcmSenderId)
                        .historicSyncPolicy(LayerClient.Options.HistoricSyncPolicy.FROM_EARLIEST_UNREAD_MESSAGE)
                        .broadcastPushInForeground(true);

                String layerToken = Environment.getInstance().getValue(Environment.Key.LAYER);

                // A missing token leaves the client null and posts no event; only clearing the
                // flag lets a later call retry.
                if (layerToken == null) {
                    Timber.w("%s: `layerToken` is null.", Breadcrumbs
                            .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
                    mInitializationRunning.set(false);

                } else {
                    // Built on the application context, not the passed one, so the client does not
                    // tie itself to a shorter-lived context.
                    sLayerClient =
                            LayerClient.newInstance(context.getApplicationContext(), layerToken,
                                    options);

                    Timber.d("%s: Layer client created.", Breadcrumbs
                            .getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));

                    // The flag is cleared before the sticky event is posted, and the client is
                    // already assigned, so subscribers that call getLayerClient find it.
                    mInitializationRunning.set(false);
                    EventBus.getDefault().postSticky(LayerClientInitialized.INSTANCE);
                }
            }
        }
    }
}
