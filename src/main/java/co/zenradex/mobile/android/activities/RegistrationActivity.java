package co.zenradex.mobile.android.activities;

import android.os.Bundle;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.events.hinge.AppDataRequestedEvent;
import co.zenradex.mobile.android.events.hinge.RegisteredEvent;
import co.zenradex.mobile.android.fragments.RegistrationFragment;
import co.zenradex.mobile.android.fragments.RegistrationMessageFragment;
import co.zenradex.mobile.android.models.sync.NewProfile;
import co.zenradex.mobile.android.models.sync.RegistrationResponse;
import co.zenradex.mobile.android.services.HingeApiIntentService;
import co.zenradex.mobile.android.services.HingeApiIntentServiceHelper;
import co.zenradex.mobile.android.utils.AuthenticationModule;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * Holds {@link RegistrationFragment} for a Facebook user new to Hinge: posts the registration,
 * then asks for the registration app data that leads to the home screen. A registration the server
 * turns down (e.g. {@link HingeAPI#ERROR_INVALID_GEO_ERROR} outside Hinge's cities) shows its message
 * in {@link RegistrationMessageFragment}, from where the user invites friends or goes back to change city.
 */
public class RegistrationActivity extends PublicActivity implements RegistrationFragment.PageListener,
        RegistrationMessageFragment.OnMessageFragmentInteractionListener {

    public static final String TAG = RegistrationActivity.class.getSimpleName();

    private static final int CHANGE_CITY = 1;
    private static final int LOGOUT = 3;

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
            // As LoginActivity does: the registration's own app data request goes ahead of any pending one.
            EventBus.getDefault().removeStickyEvent(AppDataRequestedEvent.class);
            HingeApiIntentServiceHelper.sendServiceIntent(this, HingeApiIntentService.ACTION_REGISTER_APP_DATA, TAG);
        } else if (event.getApiResponse() != null) {
            RegistrationResponse.PostError error = event.getApiResponse().getError();
            Timber.w("Registration refused: %s", error.getErrorCode());
            RegistrationMessageFragment message = RegistrationMessageFragment.newInstance(error.getMessageText(),
                    error.getMessageTitle(), R.drawable.ic_stat_bar_icon,
                    error.getErrorCode() == HingeAPI.ERROR_INVALID_GEO_ERROR, getString(R.string.invite_chooser));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, message)
                    .addToBackStack(null)
                    .commit();
        } else {
            Timber.w("Registration failed");
            onHingeLoginFailure();
        }
    }

    @Override
    public void onFragmentInteraction(int id) {
        if (id == CHANGE_CITY) {
            getSupportFragmentManager().popBackStack();
        } else if (id == LOGOUT) {
            AuthenticationModule.logout(this);
            finish();
        } else {
            Utils.shareInvite(this);
        }
    }
}
