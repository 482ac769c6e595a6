/*
 * Reacts to app-data results only when their tag equals the runtime class's simple name, so each
 * subclass handles just its own requests. With data present, it reports login success and then
 * sends the user to the Facebook login screen, registration or home, checked in that order. If no
 * branch applies, it reports login failure and logs out of Facebook.
 */
package co.zenradex.mobile.android.activities;

import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.models.facebook.FacebookProfile;

import com.facebook.AccessToken;

import timber.log.Timber;

/**
 * Activity Class for everything public
 */
public class PublicActivity extends LifecycleActivity {


    /**
     * Method triggered after retrieving facebook information
     *
     * @param fbData profile from the facebook API
     */
    public void onEvent(FacebookProfile fbData) {
        // The request flag is cleared whenever any profile arrives, whatever its content.
        Timber.v("FacebookProfile received");
        // Reset the flag
        mRequestingFacebookProfile = false;
    }

    @Override
    public void onEventMainThread(RetrievedAppData appDataEvent) {
        Timber.v("RetrievedAppData for a public activity");

        AppData data = appDataEvent.getApiResponse();
        String tag = appDataEvent.getTag();

        if (!this.getClass().getSimpleName().equals(tag)) {
            Timber.v("RetrievedAppData was requested from another UI view: %s", tag);
        } else {
            Timber.v("RetrievedAppData valid request code %s", tag);

            if (data != null) {
                // Login success is reported before the token check, so it is signalled even when
                // the login screen is opened next.
                onHingeLoginSuccess();

                AccessToken token = AccessToken.getCurrentAccessToken();

                if (token == null || token.isExpired()) {
                    Timber.tag("Facebook").v("startLoginScreen onAppData in %s"
                            , this.getClass().getSimpleName());
                    Facebook.getInstance().startLoginScreen(this);
                    return;
                }
                if (!data.userExists()) {
                    Timber.tag("Facebook").v("startRegistrationScreen onAppData in %s"
                            , this.getClass().getSimpleName());
                    Facebook.getInstance().startRegistrationScreen(this);
                    return;
                }
                // Reaching here means the token is valid and the user exists; an inactive player
                // falls through to the failure path below.
                if (!token.isExpired() && PlayerInfoQueryHandler.isPlayerActive()) {
                    Timber.tag("Facebook").v("startHomeScreen onAppData in %s"
                            , this.getClass().getSimpleName());
                    Facebook.getInstance().startHomeScreen(this);
                    return;
                }
            }

            // Reached when data is null, or when a known user with a valid token is not an active
            // player.
            Timber.v("AppData failure, running onHingeLoginFailure");
            onHingeLoginFailure();
            Facebook.getInstance().logoutFromBackground(this);
        }
    }
}
