/*
 * Watches provider-change broadcasts and turns them into ENABLED or DISABLED states. A State is
 * posted on the default EventBus only when it differs from the last one seen. start() records the
 * current state as the baseline and registers the receiver; stop() unregisters it. The Context is
 * held weakly, so both calls silently do nothing once it has been collected.
 */
package co.zenradex.mobile.android.utils.location.checker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.location.LocationUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public final class LocationProviderChecker {
    /**
     * Weak so the checker does not keep an Activity alive. A cleared reference turns start and
     * stop into no-ops.
     */
    private final WeakReference<Context> mContextReference;

    private BroadcastReceiver mResultReceiver;
    private State mLastState;
    /**
     * stop() checks this together with the receiver reference, so calling stop without start, or
     * calling it twice, does not unregister anything.
     */
    boolean mIsRegistered = false;

    public enum State {
        UNDEFINED,
        ENABLED,
        DISABLED,
    }

    public LocationProviderChecker(@NonNull Context context) {
        mContextReference = new WeakReference<>(context);

        mResultReceiver = null;
    }

    public void start() {
        Context context = mContextReference.get();
        // The baseline is taken before registering, so a broadcast that leaves the state unchanged
        // does not produce a post.
        if (context != null) {
            // Init last state.
            mLastState = isLocationServicesEnabled(context);

            // Register receiver.
            mResultReceiver = new ResultReceiver();
            context.registerReceiver(mResultReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            mIsRegistered = true;
        }
    }

    public void stop() {
        Context context = mContextReference.get();
        if ((context != null) && (mResultReceiver != null) && mIsRegistered) {
            context.unregisterReceiver(mResultReceiver);
            mResultReceiver = null;
            mIsRegistered = false;
        }
    }

    /**
     * Only ENABLED or DISABLED is returned; UNDEFINED is never produced here.
     */
    private static @NonNull State isLocationServicesEnabled(@NonNull Context context) {
        return LocationUtils.isLocationServicesEnabled(context) ? State.ENABLED : State.DISABLED;
    }

    class ResultReceiver extends BroadcastReceiver {
        private ResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            State state = isLocationServicesEnabled(context);

            // Posts when there is no previous state or when the state has changed. ENABLED
            // followed by ENABLED is suppressed, while ENABLED followed by DISABLED is posted and
            // becomes the new baseline.
            boolean isNotified = true;
            if (mLastState != null) {
                if (mLastState == state) {
                    isNotified = false;
                }
            }

            if (isNotified) {
                mLastState = state;

                // The enum value itself is the event, so subscribers receive it through a method
                // taking LocationProviderChecker.State.
                EventBus.getDefault().post(mLastState);
            }
        }
    }
}
