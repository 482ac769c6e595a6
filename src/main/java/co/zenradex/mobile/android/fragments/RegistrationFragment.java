/*
 * Collects the gender, orientation, email and location a new user needs before registering, and
 * builds the NewProfile that is handed to the hosting activity. The profile is seeded in onCreate
 * from the current Facebook access token and an email argument. The spinners, the email field, the
 * location screen's result and location-client events then fill it in. Each change re-runs
 * checkRegistrationFields, which enables the register button only once valid coordinates, a place
 * name and an acceptable email are present. Listeners and the EventBus subscription are attached
 * in onResume and removed in onPause, so input is only handled while the fragment is resumed.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.activities.LocationActivity;
import co.zenradex.mobile.android.activities.TermsActivity;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.models.sync.NewProfile;
import co.zenradex.mobile.android.ui.ProgressWheel;
import co.zenradex.mobile.android.utils.Sequence;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.location.LocationUtils;
import co.zenradex.mobile.android.utils.location.checker.LocationProviderChecker;
import co.zenradex.mobile.android.utils.location.client.RegistrationLocationClient;
import co.zenradex.mobile.android.utils.prefs.Prefs;
import co.zenradex.mobile.android.utils.prefs.transaction.SimpleTransaction;
import co.zenradex.mobile.android.widget.TextViewWithLinks;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class RegistrationFragment extends Fragment
    implements TextViewWithLinks.OnLinkClickListener {

  /**
   * Request code for LocationActivity; onActivityResult only handles a result carrying this code.
   */
  private static final int REQUEST_CODE_LOCATION = Sequence.get().nextInt();
  /**
   * Identifies this fragment's location client; location events carrying any other id are ignored
   * in onEventMainThread.
   */
  private static final int LOCATOR_ID = Sequence.get().nextInt();

  private RegistrationLocationClient mRegistrationLocationClient;

  public static final String ORIENTATION_STRAIGHT = "S";
  /**
   * Passed to Utils.requestLocationPermissions and matched in onRequestPermissionsResult.
   */
  private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

  Spinner spinnerOrientation;
  Spinner spinnerGender;
  EditText editTextEmail;
  Button hingeButton;
  Button mLocationButton;
  ImageButton mGPSButton;
  RelativeLayout emailHolder;
  TextViewWithLinks termsButton;
  ProgressWheel gpsProgress;

  private PageListener mListener;
  private String[] mOrientationTypeList;
  private String[] mGenderChoiceList;
  private String[] mGenderTypeList;
  private String[] gender;
  private String[] orientations;

  private ArrayList<String> orientationList = new ArrayList<>();
  private ArrayList<String> gender_list = new ArrayList<>();

  private boolean mGenderPicked = false;
  /**
   * Set from the permission dialog result; while true, onResume neither asks again nor starts the
   * location client.
   */
  private boolean mIsPermissionAlreadyDenied = false;

  /**
   * Profile under construction; created in onCreate and changed in place by the spinners, location
   * callbacks, token events and checkInput.
   */
  private NewProfile mNewProfile;

  /**
   * Starts as the Facebook email argument, then is overwritten with the email field's text
   * whenever the fields are validated or submitted.
   */
  private String mEmail = "";

  private String orientation = ORIENTATION_STRAIGHT;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement PageListener, or this cast throws ClassCastException on
    // attach.
    mListener = (PageListener) getActivity();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment),
        getClass().getSimpleName());

    Bundle args = getArguments();
    if (args != null) {
      // Missing arguments or a missing key leave the email as "", which fails Utils.isEmailValid,
      // so the email field is shown.
      mEmail = args.getString("ARG_FB_EMAIL", "");
    }

    Activity activity = getActivity();
    if (activity != null) {
      this.mGenderChoiceList = activity.getResources().getStringArray(R.array.gender_array_alt);
      this.mGenderTypeList = activity.getResources().getStringArray(R.array.gender_array);
      this.mOrientationTypeList = activity.getResources().getStringArray(R.array.orientation_array);
      String orientationArray[] = getResources().getStringArray(R.array.gender_array_alt);
      // The orientation spinner lists gender_array_alt, the same array as mGenderChoiceList, so
      // its positions run parallel to the gender choices.
      this.orientationList = new ArrayList<>(Arrays.asList(orientationArray));
      String genderArray[] = getResources().getStringArray(R.array.gender_array);
      this.gender_list = new ArrayList<>(Arrays.asList(genderArray));
      this.orientations = getResources().getStringArray(R.array.orientations);
      this.gender = getResources().getStringArray(R.array.genders);

      // The SDK is initialized before AccessToken.getCurrentAccessToken is read.
      if (!FacebookSdk.isInitialized()) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
      }
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      // A local "M" default that hides the gender array field inside this block; the gender
      // spinner replaces it on selection.
      String gender = "M";
      String token = "";
      if (accessToken != null) {
        token = accessToken.getToken();
      }
      // Expiry is stored in seconds: a token expiring at 1700000000000 ms gives 1700000000.
      // Without a token it is 0 and the token is "".
      mNewProfile = new NewProfile(gender, token, orientation, "", 1L,
          mEmail, accessToken != null ? accessToken.getExpires().getTime() / 1000L : 0L);

      mRegistrationLocationClient = new RegistrationLocationClient(getActivity(), LOCATOR_ID, true);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup viewGroup,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, viewGroup, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_welcome, viewGroup, false);
    spinnerOrientation = (Spinner) view.findViewById(R.id.spinnerOrientation);
    spinnerGender = (Spinner) view.findViewById(R.id.spinnerGender);
    editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
    emailHolder = (RelativeLayout) view.findViewById(R.id.emailHolder);
    hingeButton = (Button) view.findViewById(R.id.hingeButton);
    mLocationButton = (Button) view.findViewById(R.id.Button_Location);
    mGPSButton = (ImageButton) view.findViewById(R.id.Button_GPS);
    termsButton = (TextViewWithLinks) view.findViewById(R.id.termsButton);
    gpsProgress = (ProgressWheel) view.findViewById(R.id.gps_progress);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setUpTerms();
    setUpSpinners();
    setUpEmailView();
    setExistingGender();
  }

  @Override public void onResume() {
    super.onResume();
    // Guards against registering twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    hingeButton.setOnClickListener(onClickHinge);
    mLocationButton.setOnClickListener(onClickLocation);
    mGPSButton.setOnClickListener(onClickFindGPS);
    editTextEmail.addTextChangedListener(mTextWatcher);
    checkRegistrationFields();

    // Check the permission for GPS and ask for it
    boolean fineLocation = Utils.isUserGrantedLocationPermissions(getActivity());

    // Without permission, the dialog is shown on each resume until the user denies it once. With
    // permission, the client is registered and results arrive as RegistrationLocationClient.Event.
    if (!mIsPermissionAlreadyDenied && !fineLocation) {
      Utils.requestLocationPermissions(getActivity(), REQUEST_CODE_LOCATION_PERMISSION); // Trigger the dialog
    } else {
      if (!mIsPermissionAlreadyDenied) {

        // In automatic mode the GPS icon shows "not fixed" with a spinner until the client's first
        // event arrives.
        if (!mRegistrationLocationClient.isManualModeEnabled()) {
          showLocationDisabled();
          showLocationProgress();
        }

        mRegistrationLocationClient.register();
      }
    }
  }

  @Override public void onPause() {
    // Unregisters the client registered in onResume. It runs even if onResume skipped registering
    // because permission was denied.
    mRegistrationLocationClient.unregister();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    hideLocationProgress();

    hingeButton.setOnClickListener(null);
    mLocationButton.setOnClickListener(null);
    mGPSButton.setOnClickListener(null);
    editTextEmail.removeTextChangedListener(mTextWatcher);

    super.onPause();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    if (isAdded() && getActivity() != null) {
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE_LOCATION && resultCode == Activity.RESULT_OK) {
      // The location screen returns a LocationBundle under "location"; it becomes the client's
      // manual location only if LocationUtils accepts it.
      final LocationBundle locationBundle = data.getParcelableExtra("location");

      // Set the manual location data
      if (LocationUtils.isValidLocation(locationBundle)) {
        mRegistrationLocationClient.setManualLocation(locationBundle);
      }

      hideLocationProgress();
      setProfileLocation(locationBundle);
      checkRegistrationFields();

      // Persists the chosen place to user settings asynchronously. Coordinates are narrowed to
      // float, e.g. 51.507351 is stored as about 51.50735.
      Prefs.asyncTransaction(Prefs.Storage.USER_SETTINGS, new SimpleTransaction() {
        @Override
        public void onExecute(@NonNull Prefs prefs) {
          prefs.putString("location_string", locationBundle.getName());
          prefs.putFloat("lat", (float) locationBundle.getLatitude());
          prefs.putFloat("lng", (float) locationBundle.getLongitude());
        }
      });
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[],
                                         int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CODE_LOCATION_PERMISSION:
        // An empty result leaves the previous flag as it was. A grant clears the flag, so the next
        // onResume starts the location client.
        if (grantResults.length > 0) {
          mIsPermissionAlreadyDenied = grantResults[0] == PackageManager.PERMISSION_DENIED;
        }
        break;
    }
  }

  @Override public void onLinkClick(String url) {
    Intent intent = new Intent(getActivity(), TermsActivity.class);
    intent.putExtra("ARG_CURRENT_TAB",
        (url.equals("http://www.exampleapp.example/terms/")) ? 1 : 0);
    startActivity(intent);
  }

  private void setEmptyLocation() {
    if (isAdded()) {
      setLocationButtonText(getActivity().getResources().getString(R.string.location));
    }
  }

  private void setProfileLocation(@Nullable LocationBundle locationBundle) {
    if (isAdded()) {
      // On an invalid bundle, only the button text is reset; the previous lat, lng and place name
      // in mNewProfile stay as they were.
      if (LocationUtils.isValidLocation(locationBundle)) {
        Timber.d("Set Lat: %s", locationBundle.getLatitude());
        Timber.d("Set Long: %s", locationBundle.getLongitude());
        Timber.d("Set Place: %s", locationBundle.getName());
        mNewProfile.lat = locationBundle.getLatitude();
        mNewProfile.lng = locationBundle.getLongitude();
        mNewProfile.location_string = locationBundle.getName();

        setLocationButtonText(locationBundle.getName());
      } else {
        setEmptyLocation();
      }

      checkRegistrationFields();
    }
  }

  void showLocationProgress() {
    gpsProgress.setVisibility(View.VISIBLE);
  }

  void hideLocationProgress() {
    gpsProgress.setVisibility(View.INVISIBLE);
  }

  void showLocationEnabled() {
    mGPSButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_device_gps_fixed));
  }

  void showLocationDisabled() {
    mGPSButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_device_gps_not_fixed));
  }

  /**
   * Checks run in order: coordinates, then place name, then email. The button is enabled only if
   * all three pass, and an address ending in .edu counts as invalid. As a side effect, mEmail is
   * refreshed from the field when the location checks pass.
   */
  private void checkRegistrationFields() {
    if (!LocationUtils.isValidLocation(mNewProfile.lat, mNewProfile.lng)) {
      Timber.v("Latitude & longitude haven't been set");
      hingeButton.setEnabled(false);
    } else if (StringUtils.isBlank(mNewProfile.location_string)) {
      Timber.v("Location name haven't been set");
      hingeButton.setEnabled(false);
    } else {
      Timber.v("Validating email address");
      mEmail = editTextEmail.getText().toString();
      if (!Utils.isEmailValid(mEmail) || Utils.isEmailEndsWithEdu(mEmail)) {
        Timber.v("Email address invalid");
        hingeButton.setEnabled(false);
      } else {
        Timber.v("Email address valid");
        hingeButton.setEnabled(true);
      }
    }
  }

  void setUpTerms() {
    termsButton.setOnLinkClickListener(this);
    termsButton.setTextHtml("<p>By connecting to ExampleApp, you accept our <a href=\"http://www.exampleapp.example/terms/\">Terms of Service</a> and <a href=\"http://www.exampleapp.example/privacy/\">Privacy Policy</a>.</p>");
  }

  void setUpEmailView() {
    // A valid, non-.edu Facebook email hides the email row and pre-fills the field so validation
    // can read it. Otherwise the row is shown with an empty field for the user to type into.
    boolean showEmail = Utils.isEmailValid(mEmail) && !Utils.isEmailEndsWithEdu(mEmail);
    emailHolder.setVisibility(showEmail ? View.GONE : View.VISIBLE);
    editTextEmail.setText(showEmail ? mEmail : "");
  }

  /**
   * Defaults are gender position 0 with orientation position 1. A stored female value flips these
   * to 1 and 0; any value other than the two known long names leaves mGenderPicked false.
   */
  void setExistingGender() {
    spinnerGender.setSelection(0);
    spinnerOrientation.setSelection(1);
    String value = Prefs.get(Prefs.Storage.USER_SETTINGS).getString("gender", "");
    if (value.equals("")) {
      mGenderPicked = false;
    } else if (value.equals(getActivity().getResources().getString(R.string.gender_male_long))) {
      mGenderPicked = true;
    } else if (value.equals(getActivity().getResources().getString(R.string.gender_female_long))) {
      spinnerGender.setSelection(1);
      spinnerOrientation.setSelection(0);
      mGenderPicked = true;
    } else {
      mGenderPicked = false;
    }
  }

  void setUpSpinners() {
    ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(),
        R.layout.list_item_blue, gender_list);
    spinnerGender.setAdapter(genderAdapter);
    spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> adapterView,
                                           View view,
                                           int position,
                                           long id) {
        // Validation runs before the new gender is applied; gender does not affect the button
        // state.
        checkRegistrationFields();
        mGenderPicked = true;
        mNewProfile.gender = gender[position];
        // Orientation is recomputed against the orientation spinner's current position, so
        // changing gender alone can flip it.
        updateOrientation(spinnerOrientation.getSelectedItemPosition());
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
    ArrayAdapter<String> orientationAdapter = new ArrayAdapter<>(getActivity(),
        R.layout.list_item_blue, orientationList);
    spinnerOrientation.setAdapter(orientationAdapter);
    spinnerOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> adapterView,
                                           View view,
                                           int position,
                                           long id) {
        checkRegistrationFields();
        // The orientation spinner's position is used only to derive mNewProfile.orientation.
        updateOrientation(position);
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
  }

  void setLocationButtonText(String locationString) {
    // Ignores a null text and calls made before the view exists.
    if (mLocationButton != null && locationString != null) {
      mLocationButton.setText(locationString);
    }
  }

  // Derives the orientation from the chosen gender and the gender the user is interested in
  private void updateOrientation(int position) {
    // Position 2 maps directly to orientations[2]. Otherwise the interested-in position is looked
    // up in the same genders array as the user's gender: same value gives orientations[1],
    // different gives orientations[0]. For example, gender[0] with position 0 gives
    // orientations[1], and with position 1 gives orientations[0].
    if (position == 2) {
      mNewProfile.orientation = orientations[2];
    } else {
      if (mNewProfile.gender.equals(gender[position])) {
        mNewProfile.orientation = orientations[1];
      } else {
        mNewProfile.orientation = orientations[0];
      }
    }
  }

  void checkInput() {
    if (isAdded()) {
      String fbId = PlayerInfoQueryHandler.getPlayerFbid();

      String token = null;
      long expires = 0L;
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      if (accessToken != null) {
        Timber.d("AccessToken is not null");
        token = accessToken.getToken();
        expires = accessToken.getExpires().getTime() / 1000L;
      } else {
        Timber.d("AccessToken is null");
      }
      mEmail = editTextEmail.getText().toString();
      // A .edu address is reported with its own message before any other check runs.
      boolean emailAlreadyExists = Utils.isEmailEndsWithEdu(mEmail);

      Context context = getActivity().getBaseContext();
      if (emailAlreadyExists) {
        Toast.makeText(context, getResources().getString(R.string.reg_email_edu_long),
            Toast.LENGTH_SHORT).show();
      } else {
        // Submission needs a valid email, a gender selection and a current access token. The
        // token, its expiry in seconds and the email are read now, replacing the values set in
        // onCreate.
        if (!Utils.isEmailValid(mEmail) || !mGenderPicked || token == null) {
          CharSequence text = getResources().getString(R.string.please_check_input);
          Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
          mNewProfile.token = token;
          mNewProfile.expires = expires;
          // chat_enabled is set to 2 on every submitted profile.
          mNewProfile.chat_enabled = 2L;
          mNewProfile.email = mEmail;

          // Registration itself is done by the host activity through PageListener.
          mListener.registerUser(fbId, mNewProfile);
          Utils.hideKeyboard(context, editTextEmail);
        }
      }
    }
  }

  /**
   * EventBus delivers a new AccessToken here, which refreshes the profile's token and expiry in
   * seconds. These are overwritten again from the current token when checkInput submits.
   */
  public void onEvent(AccessToken accessToken) {
    mNewProfile.token = accessToken.getToken();
    mNewProfile.expires = accessToken.getExpires().getTime() / 1000L;
  }

  public void onEventMainThread(LocationProviderChecker.State event) {
    // If location services aren't fully enabled
    if (event != LocationProviderChecker.State.ENABLED) {
      showLocationDisabled();
    }
  }

  public void onEventMainThread(RegistrationLocationClient.Event event) {
    // If we're receiving an event for the correct locator
    if (event.getId() == LOCATOR_ID) {
      // Hide the progress indicator
      hideLocationProgress();

      // Set the correct location mode indicator
      if (event.isProviderLocation()) {
        showLocationEnabled();
      } else {
        showLocationDisabled();
      }

      // Update the profile location and any UI elements
      setProfileLocation(event.getLocationBundle());
    }
  }

  /**
   * Switches the client out of manual mode and asks it for the last location name. The answer
   * arrives later as a RegistrationLocationClient.Event, and the spinner stays visible until then
   * unless location services are off.
   */
  private View.OnClickListener onClickFindGPS = new View.OnClickListener() {
    @Override public void onClick(View view) {
      if (getActivity() == null) {
        return;
      }

      // If the user hasn't granted the app location permissions
      if (!Utils.isUserGrantedLocationPermissions(getActivity())) {
        Utils.requestLocationPermissions(getActivity(), REQUEST_CODE_LOCATION_PERMISSION);
      } else {
        // Show GPS disabled indicator (until we get one)
        showLocationDisabled();
        // Show the progress indicator
        showLocationProgress();
        mRegistrationLocationClient.setManualModeEnabled(false);

        // If location services are off, tell the user
        if (!LocationUtils.isLocationServicesEnabled(getActivity())) {
          Toast.makeText(getActivity().getApplicationContext(),
              getResources().getString(R.string.location_disabled),
              Toast.LENGTH_SHORT).show();
          hideLocationProgress();
        } else {
          // Look for the last location name
          mRegistrationLocationClient.findLastLocationName();
        }
      }
    }
  };

  private View.OnClickListener onClickLocation = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Intent intent = new Intent(getActivity(), LocationActivity.class);
      // The current coordinates, 0/0 or whatever onCreate's NewProfile holds before any location
      // is set, are passed to the location screen as its starting point.
      intent.putExtra("location", new LatLng(mNewProfile.lat, mNewProfile.lng));
      startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }
  };

  /**
   * Re-validates on every keystroke so the register button follows the email field.
   */
  TextWatcher mTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      checkRegistrationFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * The register button only triggers checkInput, which re-validates everything and shows a toast
   * instead of registering when input is incomplete.
   */
  private View.OnClickListener onClickHinge = new View.OnClickListener() {
    @Override public void onClick(View view) {
      checkInput();
    }
  };

  /**
   * Implemented by the host activity and called once per successful submission with the Facebook
   * id from PlayerInfoQueryHandler and the filled profile.
   */
  public interface PageListener {
    void registerUser(String fbId, NewProfile newProfile);
  }
}
