/*
 * Shows a login screen whose single button posts InstagramLoginRequestedEvent to the default
 * EventBus. The fragment does no authentication itself; a subscriber elsewhere starts the login.
 * newInstance takes no arguments, and nothing is stored between calls.
 */
package co.zenradex.mobile.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.instagram.InstagramLoginRequestedEvent;

import de.greenrobot.event.EventBus;

public class InstagramAuthenticationFragment extends Fragment {

    public static final String TAG = "InstagramAuthenticationFragment";

    private TextView mLoginButton;

    public static InstagramAuthenticationFragment newInstance() {
        return new InstagramAuthenticationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_instagram_authentication, container, false);

        mLoginButton = (TextView) rootView.findViewById(R.id.login_button);

        // Must follow the findViewById lookup, since initUI dereferences mLoginButton.
        initUI();

        return rootView;
    }

    private void initUI() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap posts a fresh event with no guard, so repeated taps post repeated
                // requests.
                EventBus.getDefault().post(new InstagramLoginRequestedEvent());
            }
        });
    }
}
