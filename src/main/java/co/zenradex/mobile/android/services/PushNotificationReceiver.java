/*
 * Filters push broadcasts: only intents with the C2DM RECEIVE action and non-null extras are
 * considered. Those whose extras contain the mp_message key are turned into a MixpanelPush posted
 * on the default EventBus. Other RECEIVE pushes get RESULT_OK set and are left for other
 * receivers.
 */
package co.zenradex.mobile.android.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.events.push.MixpanelPush;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String ACTION_PUSH_RECEIVED = "com.google.android.c2dm.intent.RECEIVE";
    private static final String MIXPANEL_MESSAGE_KEY = "mp_message";

    public static final String TYPE_KEY = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.ReceivePushNotification);
        Timber.d("%s: Receive push notification.", msg);

        if (intent == null) {
            // Impossible case. Push did not work.
            Timber.w("%s: Push had no intent (should be impossible).", msg);
            return;
        }

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (extras == null) {
            Timber.w("%s: Push had no extras.", msg);
            return;
        }

        boolean isPushReceived = ACTION_PUSH_RECEIVED.equals(action);
        // Only the presence of the key is checked here; its value is read and null-checked in
        // handleMixpanelPushNotification.
        boolean isMixpanelMessage = extras.containsKey(MIXPANEL_MESSAGE_KEY);

        if (isPushReceived) {
            if (isMixpanelMessage) {
                handleMixpanelPushNotification(extras);
            } else {
                Timber.d("%s: Not a Mixpanel push notification, passing on to other receivers.", msg);
                // For an ordered broadcast, the result code set here is handed on to the next
                // receiver.
                setResultCode(Activity.RESULT_OK);
            }
        } else {
            Timber.w("%s: Action was not push received: %s.", msg, action);
        }
    }

    private void handleMixpanelPushNotification(@NonNull Bundle extras) {
        // A key mapped to null or to a non-String value yields null, and then no event is posted.
        String message = extras.getString(MIXPANEL_MESSAGE_KEY, null);
        if (message != null) {
            MixpanelPush.Builder pushBuilder = new MixpanelPush.Builder(message);
            EventBus.getDefault().post(pushBuilder.build());
        }
    }
}
