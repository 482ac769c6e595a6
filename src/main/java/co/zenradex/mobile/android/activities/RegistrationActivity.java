package co.zenradex.mobile.android.activities;

import android.os.Bundle;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.events.hinge.RegisteredEvent;
import co.zenradex.mobile.android.fragments.RegistrationFragment;
import co.zenradex.mobile.android.models.sync.NewProfile;
import co.zenradex.mobile.android.services.HingeApiIntentService;
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;

import timber.log.Timber;

/**
 * Holds {@link RegistrationFragment} for a Facebook user new to Hinge: posts the registration,
 * then asks for the registration app data that leads to the home screen.
 */
public class RegistrationActivity extends PublicActivity implements RegistrationFragment.PageListener {

    public static final String TAG = RegistrationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RegistrationFragment())
                    .commit();
        }
    }

    @Override
    public void registerUser(String fbId, NewProfile newProfile) {
        HingeAPI.getInstance().postRegistration(fbId, newProfile, TAG);
    }

    public void onEventMainThread(RegisteredEvent event) {
        if (!TAG.equals(event.getTag())) {
            return;
        }
        if (event.getSuccess()) {
            HingeApiIntentServiceHelper.sendServiceIntent(this, HingeApiIntentService.ACTION_REGISTER_APP_DATA, TAG);
        } else {
            Timber.w("Registration failed");
            onHingeLoginFailure();
        }
    }
}
