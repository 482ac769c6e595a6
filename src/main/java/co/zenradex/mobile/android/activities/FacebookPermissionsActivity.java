package co.zenradex.mobile.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.events.facebook.DeniedPermissionsEvent;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Permissions;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

import timber.log.Timber;

/**
 * Lets the user either request the required Facebook read permissions again or log out of Facebook
 * and return to the login screen.
 */
public class FacebookPermissionsActivity extends PublicActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    // Weak references
    private static WeakReference<FacebookPermissionsActivity> sInstance;

    // Views
    Button mLogoutButton;
    Button mRetryButton;

    // Facebook
    CallbackManager mCallbackManager;

    /* Life Cycle Methods */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content for the view.
        setContentView(R.layout.activity_facebook_permissions);

        // Views
        mLogoutButton = (Button) findViewById(R.id.logout_button);
        mRetryButton = (Button) findViewById(R.id.accept_permissions_button);

        // Weak references
        sInstance = new WeakReference<>(this);

        // Add action listeners.
        mLogoutButton.setOnClickListener(onLogoutClicked);
        mRetryButton.setOnClickListener(onRetryClicked);

        // Handle the login callback from Facebook.
        mCallbackManager = CallbackManager.Factory.create();
        // Registered on the LoginManager singleton; it fires only when results are forwarded
        // through onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new LoginCallback(this));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null) {
            // This forwarding is what delivers the login dialog result to LoginCallback.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Event Bus Events */

    public void onEventMainThread(final DeniedPermissionsEvent event) {
        // Undoes the disable done in onRetryClicked once a retry is cancelled or fails.
        if (mRetryButton != null) {
            mRetryButton.setEnabled(true);
        }
    }

    /**
     * When the logout button is clicked, report denied permissions and log out of Facebook.
     */
    private View.OnClickListener onLogoutClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Timber.d("%s: Trying to logout.",
                    Breadcrumbs.getString(Breadcrumbs.Type.FACEBOOK, Breadcrumbs.Name.FacebookLogout));

            // Get the current roadblock count and approved permissions.
            final int count = Permissions.getRoadblockCount();
            final Set<String> approved = Permissions.getCachedPermissions();

            // Report denied permissions if any cause a roadblock.
            for (String denied : determineDeclinedRequiredPermissions(approved)) {
                final HashMap<String, Object> props = new HashMap<>();
                props.put("denied_fatal", denied);
                props.put("funnel_roadblock_count", count);
                props.put("funnel_logout", 1);
                props.put("Operating System", "Android");
                Metrics.trackInMixpanel(getBaseContext(), "FB Permissions", props);
            }

            // Logout from Facebook and show the login screen.
            FacebookPermissionsActivity activity = sInstance.get();
            if (activity != null) {
                Facebook.getInstance().logoutFromForeground(activity);
                Facebook.getInstance().startLoginScreen(activity);
            }
        }
    };
    /**
     * When the login retry button is clicked, ask Facebook for permissions again.
     */
    private View.OnClickListener onRetryClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Get the current roadblock count for reporting metrics.
            final int count = Permissions.getRoadblockCount();

            // Get the current roadblock user properties.
            final HashMap<String, Object> props = new HashMap<>();
            props.put("funnel_roadblock_count", count);

            // Report the retry in Mixpanel.
            Metrics.trackInMixpanel(getBaseContext(), "FB Permissions", props);

            // Don't enable the retry button until the new callback fires.
            FacebookPermissionsActivity activity = sInstance.get();
            if (activity != null) {
                // Disabled before the request so repeated taps cannot stack requests; a cancel or
                // error re-enables it through DeniedPermissionsEvent.
                mRetryButton.setEnabled(false);
                LoginManager.getInstance().logInWithReadPermissions(activity,
                        Facebook.PERMISSIONS_REQUIRED);
            }
        }
    };

    /* Private Classes */

    // CallbackManager used by Facebook SDK to propagate the login dialog results
    static class LoginCallback implements FacebookCallback<LoginResult> {

        /**
         * Weak so the registered callback does not keep the activity alive; if the activity has
         * been collected, success does nothing.
         */
        WeakReference<Activity> mActivity;

        public LoginCallback(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override public void onSuccess(final LoginResult loginResult) {
            // Double check the status of the session.
            Timber.i("User successfully logged in");

            Activity activity = mActivity.get();
            if (activity != null) {
                Facebook.getInstance().onActivityResume(activity);
            }
        }

        @Override public void onCancel() {
            Timber.d("User canceled login");
            // Cancel and error both post the same event, which re-enables the retry button.
            EventBus.getDefault().post(new DeniedPermissionsEvent());
        }

        @Override public void onError(final FacebookException exception) {
            Timber.w(exception, "Failed Facebook login");
            EventBus.getDefault().post(new DeniedPermissionsEvent());
        }
    }
}
