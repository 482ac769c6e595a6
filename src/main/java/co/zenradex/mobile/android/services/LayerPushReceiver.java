/*
 * Turns an incoming broadcast into a LayerPush event on the default EventBus, letting
 * LayerPush.Builder decide from the intent whether it is usable.
 */
package co.zenradex.mobile.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.zenradex.mobile.android.events.push.LayerPush;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class LayerPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Add to bus and see if someone will handle it.
        LayerPush.Builder layerBuilder = new LayerPush.Builder(intent);
        // Only valid pushes reach subscribers; invalid ones are logged with a Layer breadcrumb and
        // dropped.
        if (layerBuilder.isValid()) {
            EventBus.getDefault().post(layerBuilder.build());
        } else {
            Timber.w("%s: LayerPush is invalid.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.ReceivePushNotification));
        }
    }
}
