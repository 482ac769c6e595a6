/*
 * Refreshes Network's availability state on a connectivity broadcast, then posts a
 * NetworkConnectivityChangedEvent.
 */
package co.zenradex.mobile.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.zenradex.mobile.android.Network;
import co.zenradex.mobile.android.events.NetworkConnectivityChangedEvent;

import de.greenrobot.event.EventBus;

public class NetworkConnectivityBroadcastReceiver extends BroadcastReceiver {

    /**
     * Network is updated before the event is posted, so the new state is already set when
     * subscribers receive it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // set network availability
        Network.get().setNetworkAvailable(context);

        // send out network changed event
        EventBus.getDefault().post(NetworkConnectivityChangedEvent.INSTANCE);
    }
}
