/*
 * Static callbacks that carry the shared LayerClient through its authentication handshake and time
 * each stage with named PerfTimers. A challenge nonce is posted to the app's API singleton, the
 * token in the returned EncryptedIdentity is handed back to the client as the challenge answer,
 * and success or deauthentication is then broadcast on the default EventBus. Each stage stops the
 * timer of the stage before it and starts the next, so the callbacks must arrive in that order for
 * the timings to pair up. Failures cancel the open timers and log a metrics error.
 */
package co.zenradex.mobile.android.utils.layer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.events.layer.LayerAuthenticated;
import co.zenradex.mobile.android.events.layer.LayerDeauthenticatedEvent;
import co.zenradex.mobile.android.models.EncryptedIdentity;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class Challenger {

    public static void onEncryptedIdentitySuccess(@NonNull EncryptedIdentity encryptedIdentity) {
        // A response without a token is handled as a failure, so no answer is sent and the
        // nonce-to-token timer is cancelled.
        if (encryptedIdentity.getToken() == null) {
            onEncryptedIdentityFailure(encryptedIdentity, null);
        } else {
            PerfTimers.get().stopTimer("Layer/AuthenticationNoncedToTokened");
            PerfTimers.get().startTimer("Layer/AuthenticationTokenedToAuth");
            LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
            // If no client is available at this point, the token is not sent and the token-to-auth
            // timer stays running until a later deauthentication or error cancels it.
            if (layerClient != null) layerClient.answerAuthenticationChallenge(encryptedIdentity.getToken());
        }
    }

    public static void onEncryptedIdentityFailure(@Nullable EncryptedIdentity encryptedIdentity, @Nullable Throwable t) {
        // With no throwable the metric carries the placeholder text instead of a message.
        String error = "Unknown error";
        if (t != null) error = t.getLocalizedMessage();
        else Timber.v("RetrofitError is null");

        PerfTimers.get().cancelTimer("Layer/AuthenticationNoncedToTokened");
        Metrics.logLayerAuthError(Metrics.LayerErrorStep.TOKEN, Metrics.LayerErrorType.HINGE, true, 3L, 0, error);
    }

    public static void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
        Timber.v("Layer onAuthenticationChallenge with nonce");
        PerfTimers.get().stopTimer("Layer/AuthenticationConnectedToNonced");
        PerfTimers.get().startTimer("Layer/AuthenticationNoncedToTokened");

        HingeAPI.getInstance().postLayerNonce(nonce);
    }

    public static void onAuthenticated(LayerClient layerClient, String userId) {
        PerfTimers.get().stopTimer("Layer/AuthenticationTokenedToAuth");
        PerfTimers.get().stopTimer("Layer/AuthenticationStartToAuth");

        EventBus.getDefault().post(new LayerAuthenticated(userId));
        Timber.d(Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.SucceedLayerAuth));
    }

    public static void onDeauthenticated(LayerClient layerClient) {
        PerfTimers.get().cancelTimer("Layer/AuthenticationTokenedToAuth");
        PerfTimers.get().cancelTimer("Layer/AuthenticationStartToAuth");

        // Posted sticky, so subscribers that register later still receive the deauthenticated
        // state.
        EventBus.getDefault().postSticky(LayerDeauthenticatedEvent.INSTANCE);

        Timber.d("%s: Starting Deauthenticated.",
                Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerDeauth));
    }

    public static void onAuthenticationError(LayerClient layerClient, LayerException error) {
        PerfTimers.get().cancelTimer("Layer/AuthenticationTokenedToAuth");
        PerfTimers.get().cancelTimer("Layer/AuthenticationStartToAuth");

        String errorText = "Unknown error";
        if (error != null) errorText = error.getLocalizedMessage();
        Metrics.logLayerAuthError(Metrics.LayerErrorStep.AUTH, Metrics.LayerErrorType.LAYER, true, 3L, 0, errorText);
        Timber.w(error, Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.FailLayerAuth));
    }

}
