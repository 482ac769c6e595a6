/*
 * Tears down a signed-in session. logout stops the chat client, drops two sticky event-bus events
 * and cancels the app's posted notifications. It then wipes the database, the preference stores,
 * the Facebook cache and Picasso's image cache, and last signs out of Facebook unless told not to.
 * The one-argument overload always signs out of Facebook, and each logout is recorded as a
 * Crittercism "Logout" transaction.
 */
package co.zenradex.mobile.android.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.DatabaseModule;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.data.cache.FacebookCache;
import co.zenradex.mobile.android.events.hinge.AppDataRequestedEvent;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

import com.crittercism.app.Crittercism;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class AuthenticationModule {

    public static final int TRANSACTION_LOGOUT_VALUE = 0;

    public static void logout(@NonNull Activity currentActivity) {
        logout(currentActivity, true);
    }

    public static void logout(@NonNull Activity currentActivity, boolean clearNativeLogin) {
        Crittercism.beginTransaction("Logout");
        Crittercism.setTransactionValue("Logout", TRANSACTION_LOGOUT_VALUE);

        LayerClientManager.getInstance().logOut();
        clearStickyEvents();
        cancelSystemNotifications(currentActivity);

        DatabaseModule.clear(currentActivity);
        CacheModule.clearPreferences();
        FacebookCache.getInstance().clear();
        PicassoTools.clear(Picasso.with(currentActivity));

        // Passing false keeps the native Facebook login, so only the app's local state is cleared;
        // the Facebook sign-out runs after all local data is already gone.
        if (!clearNativeLogin) {
            Timber.v("Not clearing Facebook Token.");
        } else {
            Facebook.getInstance().logoutFromForeground(currentActivity);
        }
    }

    public static void clearStickyEvents() {
        // Removing these sticky events stops subscribers that register later from receiving the
        // last posted instances from the old session.
        EventBus.getDefault().removeStickyEvent(AppDataRequestedEvent.class);
        EventBus.getDefault().removeStickyEvent(RetrievedAppData.class);
    }

    public static void cancelSystemNotifications(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService may return null, in which case there is nothing to cancel and the
        // method returns quietly.
        if (notificationManager == null) {
            return;
        }

        notificationManager.cancelAll();
    }
}
