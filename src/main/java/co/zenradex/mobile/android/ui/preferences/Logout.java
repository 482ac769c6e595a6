/*
 * Preference row that shows its title in the app's blue_hinge colour and, when tapped, records a
 * logout metric and posts the shared LogoutEvent on the default EventBus for any subscriber to act
 * on. The click listener is installed during binding, so it is only in place once the row has been
 * bound.
 */
package co.zenradex.mobile.android.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.facebook.LogoutEvent;
import co.zenradex.mobile.android.utils.Metrics;

import de.greenrobot.event.EventBus;

public class Logout extends Preference {
    public Logout(Context context) {
        super(context);
    }

    public Logout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Logout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextColor(view.getResources().getColor(R.color.blue_hinge));

        // Runs on every bind, and each call replaces the previous listener with a new instance.
        setOnPreferenceClickListener(new LogoutClicked());
    }

    static class LogoutClicked implements OnPreferenceClickListener {
        private LogoutClicked() {}

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Metrics.logFbLogout();

            EventBus.getDefault().post(LogoutEvent.INSTANCE);
            // Returning false reports the click as not handled, so the Preference's default click
            // handling still runs.
            return false;
        }
    }
}
