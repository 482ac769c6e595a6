/*
 * Runs the sign-in screen: a tap on the login button starts a Facebook read-permission login, but
 * only after any authenticated Layer client session has been logged out. The click listener,
 * onResume and the LayerDeauthenticatedEvent handler share the mLoginWaitingForDeauth flag.
 * Whichever of them first finds the Layer client unauthenticated while the flag is set clears it
 * and calls loginToFacebook. The Facebook result comes back through onActivityResult, which
 * forwards it to the CallbackManager registered in onCreate and so to LoginCallback. On success
 * LoginCallback hands the activity to the Facebook data helper; on cancel or error it hides the
 * progress bar.
 */
package co.zenradex.mobile.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.events.hinge.AppDataRequestedEvent;
import co.zenradex.mobile.android.events.layer.LayerDeauthenticatedEvent;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

import com.crittercism.app.Crittercism;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import timber.log.Timber;

public class LoginActivity extends PublicActivity {

  /**
   * Set when a login tap had to log out of Layer first, and cleared only in onEventMainThread,
   * which then goes on to the Facebook login. While it is true, further taps do not start a second
   * logout.
   */
  private boolean mLoginWaitingForDeauth = false;

  public static final String TAG = LoginActivity.class.getSimpleName();
  /**
   * Static weak handle to the most recently created instance. loginToFacebook reads it to pass the
   * activity to the login manager, and the weak reference keeps the static field from holding a
   * destroyed activity.
   */
  private static WeakReference<LoginActivity> sInstance;

  private ImageView mBackground;
  private Button mLoginButton;
  private ProgressBar mProgressBar;

  private CallbackManager callbackManager;

  /**
   * Four cases by Layer state and waiting flag. Both true only logs. Authenticated alone starts a
   * logout and sets the flag. The flag alone means the logout finished without its event, so the
   * handler is called directly. Neither starts the Facebook login at once.
   */
  public View.OnClickListener mLoginClicked = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      boolean layerAuthenticated = LayerClientManager.getInstance().isAuthenticated();

      if (layerAuthenticated && mLoginWaitingForDeauth)
      {
        Timber.d("Logging out in progress");
      }
      else if (layerAuthenticated)
      {
        // Log out of Layer first; login continues once deauthenticated
        Timber.d("Layer client is authenticated - need logout");
        mLoginWaitingForDeauth = true;
        mProgressBar.setVisibility(View.VISIBLE);
        LayerClientManager.getInstance().logOut();
      }
      else if (mLoginWaitingForDeauth)
      {
        // Logout is completed but onEvent doesn't fired for some reason, call manually
        Timber.d("Logging out is completed, but LayerDeauthenticated event is not fired");
        onEventMainThread(LayerDeauthenticatedEvent.INSTANCE);
      }
      else
      {
        loginToFacebook();
      }
    }
  };

  private View.OnClickListener mOnTermsClicked = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Intent startIntent = new Intent(getBaseContext(), TermsActivity.class);
      startActivity(startIntent);
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Called before super.onCreate, so the flag is already set when the base class's onCreate
    // runs.
    super.setShouldLog(false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    // Initialises the Facebook SDK once per process, before CallbackManager and LoginManager are
    // used below.
    if (!FacebookSdk.isInitialized())
    {
      FacebookSdk.sdkInitialize(getApplicationContext());
    }

    Bitmap login_image = BitmapFactory.decodeResource(getResources(), R.drawable.login_image);
    mBackground = ((ImageView) findViewById(R.id.background));
    mBackground.setImageBitmap(login_image);

    mLoginButton = ((Button) findViewById(R.id.login_button));
    mLoginButton.setOnClickListener(mLoginClicked);

    sInstance = new WeakReference<>(this);

    mProgressBar = ((ProgressBar) findViewById(R.id.login_progress));

    Button mTerms = ((Button) findViewById(R.id.termsButton));
    mTerms.setOnClickListener(mOnTermsClicked);

    // Must exist before any activity result arrives. onActivityResult null-checks it, then
    // forwards every result so LoginCallback receives the outcome.
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(this));

    Crittercism.sendAppLoadData();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Facebook.getInstance().onShowLogin(this);
    // A logout is pending. The login resumes here only if the Layer client is now unauthenticated;
    // otherwise the activity keeps waiting for the event.
    if (mLoginWaitingForDeauth)
    {
      // Logout is completed but onEvent doesn't fired for some reason, call manually
      Timber.d("Logging out is completed, but LayerDeauthenticated event is not fired");

      if (!LayerClientManager.getInstance().isAuthenticated())
      {
        onEventMainThread(LayerDeauthenticatedEvent.INSTANCE);
      }
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // Detaches the decoded background bitmap from the view when the activity is destroyed.
    mBackground.setImageBitmap(null);
  }

  private void loginToFacebook()
  {
    // The bar may already be visible from the logout branch of the click listener.
    if (mProgressBar.getVisibility() != View.VISIBLE)
    {
      mProgressBar.setVisibility(View.VISIBLE);
    }

    HashMap<String, Object> mixpanelMap = new HashMap<>();
    mixpanelMap.put("funnel_facebook_login_tapped", 1);
    mixpanelMap.put("Operating System", "Android");
    Metrics.trackInMixpanel(getBaseContext(), "FB Permissions", mixpanelMap);

    // The reference is null only if no instance is reachable; in that case the login request is
    // skipped with no feedback, and the progress bar stays visible.
    LoginActivity activity = sInstance.get();
    if (activity != null) LoginManager.getInstance().logInWithReadPermissions(activity, Facebook.PERMISSIONS_REQUESTED);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Clears any sticky AppDataRequestedEvent on every activity result, before the result is
    // examined.
    EventBus.getDefault().removeStickyEvent(AppDataRequestedEvent.class);

    // Only a RESULT_OK result with non-null extras goes to the Facebook dialog helper. Every
    // result, whatever its code, is then passed to the callback manager.
    if (resultCode == RESULT_OK && data != null)
    {
      final Bundle extras = data.getExtras();

      if (extras != null)
        Facebook.getInstance().onFacebookDialogResult(this, extras);
    }

    if (callbackManager != null)
    {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void onEventMainThread(LayerDeauthenticatedEvent layerDeauthenticatedEvent)
  {
    // Events that arrive with no login pending are ignored. The flag is cleared before the login
    // starts, so a second event or onResume cannot start it twice.
    if (mLoginWaitingForDeauth)
    {
      mLoginWaitingForDeauth = false;
      loginToFacebook();
    }
  }

  /**
   * Static nested class that holds the activity weakly, so the callback registered with the login
   * manager does not keep it alive. Each outcome checks the reference before touching the
   * activity.
   */
  static class LoginCallback implements FacebookCallback<LoginResult>
  {
    WeakReference<LoginActivity> mActivity;

    public LoginCallback(LoginActivity activity)
    {
      mActivity = new WeakReference<LoginActivity>(activity);
    }

    @Override
    public void onSuccess(LoginResult loginResult)
    {
      Timber.i("User successfully logged in");

      LoginActivity activity = mActivity.get();
      if (activity != null)
      {
        Timber.v("onActivityResume Login success callback");
        Facebook.getInstance().onActivityResume(activity);
      }
    }

    @Override
    public void onCancel()
    {
      Timber.d("User canceled login");
      LoginActivity activity = mActivity.get();
      if (activity != null && activity.mProgressBar != null)
      {
        activity.mProgressBar.setVisibility(View.GONE);
      }
    }

    @Override
    public void onError(FacebookException error)
    {
      Timber.w(error, "Failed Facebook login");
      LoginActivity activity = mActivity.get();
      if (activity != null && activity.mProgressBar != null)
      {
        activity.mProgressBar.setVisibility(View.GONE);
      }
    }
  }
}
