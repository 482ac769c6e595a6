/*
 * Static connection callbacks for the shared LayerClient that keep sticky EventBus state in step
 * with the link. On connect any stale sticky LayerException is cleared and a sticky LayerConnected
 * is posted, on disconnect both are removed, and on error the exception itself becomes the sticky
 * event. Each callback also ends the start-to-connected PerfTimer.
 */
package co.zenradex.mobile.android.utils.layer;

import co.zenradex.mobile.android.events.layer.LayerConnected;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class Connections {

    public static void onConnectionConnected(LayerClient layerClient) {
        PerfTimers.get().stopTimer("Layer/AuthenticationStartToConnected");
        EventBus.getDefault().removeStickyEvent(LayerException.class);
        EventBus.getDefault().postSticky(new LayerConnected());
        Timber.d("%s: Connected.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Connect));
    }

    public static void onConnectionDisconnected(LayerClient layerClient) {
        PerfTimers.get().cancelTimer("Layer/AuthenticationStartToConnected");
        EventBus.getDefault().removeStickyEvent(LayerConnected.class);
        EventBus.getDefault().removeStickyEvent(LayerException.class);
        Timber.d(Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Disconnect));
    }

    public static void onConnectionError(LayerClient layerClient, LayerException error) {
        PerfTimers.get().cancelTimer("Layer/AuthenticationStartToConnected");
        // The error stays sticky until the next connect or disconnect removes it.
        EventBus.getDefault().postSticky(error);
        Timber.w(error, Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.FailConnect));
    }

}
