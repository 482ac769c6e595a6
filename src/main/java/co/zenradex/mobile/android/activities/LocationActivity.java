/*
 * Lets the user pick a location by panning a Google Map under a fixed pin, then returns that
 * location to the caller or saves it to the server. When Google Play services are present,
 * onResume either asks for location permission or starts the location client, the provider checker
 * and the geocoder, and onPause stops them; without those services, a panel with a store button
 * replaces the map. Each camera move past zoom 6 sends the map centre to the geocoder. The
 * geocoder's LocationFoundEvent then fills mLocationBundle with the found name and the camera
 * coordinates and enables Done. Done either returns the bundle as the activity result or, when
 * ARG_VAL is set, posts the settings and closes after the SavedSettings reply.
 */
package co.zenradex.mobile.android.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.errors.MissingGooglePlayStoreException;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.PictureBackPressEvent;
import co.zenradex.mobile.android.events.geocoder.LocationFoundEvent;
import co.zenradex.mobile.android.events.hinge.SavedSettings;
import co.zenradex.mobile.android.fragments.ConfirmSaveDialogFragment;
import co.zenradex.mobile.android.fragments.SimpleDialogFragment;
import co.zenradex.mobile.android.models.facebook.LocationBundle;
import co.zenradex.mobile.android.models.sync.PostSettings;
import co.zenradex.mobile.android.utils.SettingsUtils;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.location.LocationUtils;
import co.zenradex.mobile.android.utils.location.checker.LocationProviderChecker;
import co.zenradex.mobile.android.utils.location.client.GoogleLocationClient;
import co.zenradex.mobile.android.utils.location.geocoder.GeocoderHelper;
import co.zenradex.mobile.android.widget.crouton.Crouton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class LocationActivity extends AuthorizedActivity implements View.OnClickListener, GoogleLocationClient.Listener, OnMapReadyCallback, GoogleMap.OnCameraChangeListener {
	private static final String TAG = LocationActivity.class.getSimpleName();

	/**
	 * Shared key: it reads a LatLng from the incoming intent and carries a LocationBundle in the
	 * result intent.
	 */
	public static final String ARG_LOCATION = "location";
	/**
	 * Boolean extra; when true, Done and a confirmed save post the user settings instead of only
	 * returning a result.
	 */
	public static final String ARG_VAL = "val";

	private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

	/**
	 * Zoom level used by every animateCamera call in this activity.
	 */
	private static final int DEFAULT_ZOOM = 15;
	/**
	 * Delays in milliseconds before DoneRunnable closes the activity: short after a save, longer
	 * after a failure so the message can be read.
	 */
	private static final int CLOSE_VIEW_DELAY = 100;
	private static final int CLOSE_ON_ERROR_DELAY = 2000;

	FloatingActionButton mButtonGPS;

	ProgressBar mProgressBar;

	TextView mLocationText;

	RelativeLayout mLocationTextLayout;

	View mMapUnavailableLayout;

	ImageView mPinImage;

	Button mPlayServicesButton;

	MenuItem mDoneMenuItem;

	private final Handler mHandler = new Handler();

	private GoogleLocationClient mGoogleLocationClient;
	private GeocoderHelper mGeocoderHelper;

	private GoogleMap mMap;

	/**
	 * Location passed in by the caller, kept only if LocationUtils accepts it as valid, otherwise
	 * null.
	 */
	private LatLng mSettingsLatLng;
	/**
	 * Target of the first camera animation, used by onBackPressed as the baseline for detecting an
	 * unsaved change.
	 */
	private LatLng mFirstLatLng;
	private LocationBundle mLocationBundle;
	/**
	 * Stays true until the first automatic camera move, whether that move goes to the settings
	 * location or to a GPS fix.
	 */
	private boolean mFirstLoad = true;
	/**
	 * Set to false only by zoomToSettingsLocation, so once a settings location has been shown, GPS
	 * updates stop moving the camera.
	 */
	private boolean mReadyForGPSMove = true;
	/**
	 * Recomputed by updateGpsButton; true while the camera target equals the last GPS fix.
	 */
	private boolean mIsMapAtGpsLocation = false;
	private LocationProviderChecker mLocationProviderChecker;
	private boolean mForceValidate = false;
	/**
	 * Set from the permission result; while true, onResume neither asks again nor starts the
	 * location services.
	 */
	private boolean mIsPermissionAlreadyDenied = false;
	/**
	 * Camera position of the latest geocoder request; validateLocation takes its coordinates from
	 * here.
	 */
	CameraPosition mCameraPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mForceValidate = getIntent().getBooleanExtra(ARG_VAL, false);
		LatLng latLng = getIntent().getParcelableExtra(ARG_LOCATION);
		if (LocationUtils.isValidLocation(latLng)) {
			mSettingsLatLng = latLng;
		}
		// Starts empty; it receives coordinates from GPS fixes or geocoded camera positions and a
		// name from the geocoder.
		mLocationBundle = new LocationBundle();

		setContentView(R.layout.activity_location);

		mButtonGPS = (FloatingActionButton) findViewById(R.id.gps_button);
		mProgressBar = (ProgressBar) findViewById(R.id.marker_progress);
		mLocationText = (TextView) findViewById(R.id.locationText);
		mLocationTextLayout = (RelativeLayout) findViewById(R.id.locationTextLayout);
		mMapUnavailableLayout = findViewById(R.id.mapUnavailableLayout);
		mPinImage = (ImageView) findViewById(R.id.pinImage);
		mPlayServicesButton = (Button) findViewById(R.id.mPlayServicesButton);

		mGoogleLocationClient = new GoogleLocationClient(this);
		mLocationProviderChecker = new LocationProviderChecker(this);
		mGeocoderHelper = new GeocoderHelper(this);
	}

	/**
	 * The map arrives asynchronously in onMapReady. This runs on every resume, so the map callback
	 * is requested again each time.
	 */
	private void initUIWithMap() {
		((MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map))
				.getMapAsync(this);
		showMapRelatedUI();
	}

	private void initUIWithoutMap() {
		Timber.w(new MissingGooglePlayStoreException(), "Loading Google Maps but missing Google Play Store");
		hideMapRelatedUI();

		mPlayServicesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=en"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Checks that Google Play services report SUCCESS; any other status takes the path without a
	 * map.
	 */
	private boolean isPlayServicesInstalled() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS;
	}

	private void showGPSProgress() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void hideGPSProgress() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	private void showMapRelatedUI() {
		mLocationTextLayout.setVisibility(View.VISIBLE);
		mPinImage.setVisibility(View.VISIBLE);
		mButtonGPS.setVisibility(View.VISIBLE);
		mMapUnavailableLayout.setVisibility(View.INVISIBLE);
	}

	private void hideMapRelatedUI() {
		mLocationTextLayout.setVisibility(View.INVISIBLE);
		mPinImage.setVisibility(View.INVISIBLE);
		mButtonGPS.setVisibility(View.INVISIBLE);
		mMapUnavailableLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isPlayServicesInstalled()) {
			initUIWithMap();
			//GPS Button disabled by default.
			mButtonGPS.setOnClickListener(this);

			//First check for permission
			boolean hasLocationPermission = Utils.isUserGrantedLocationPermissions(this);

			//Update GPS Button to disabled state since location provider started to check
			setGpsButtonState(GpsButtonState.DISABLED);
			// Asks for permission only if it is missing and was not refused before; a refusal
			// leaves the GPS button disabled.
			if (!hasLocationPermission && !mIsPermissionAlreadyDenied) {
				Utils.requestLocationPermissions(this, REQUEST_CODE_LOCATION_PERMISSION);
			} else if (!mIsPermissionAlreadyDenied) {
				// The connect and disconnect guards keep the client from being connected or
				// disconnected twice across resume and pause.
				if (mGoogleLocationClient != null && mGoogleLocationClient.isCanBeConnected()) {
					mGoogleLocationClient.registerCallbacks();
					mGoogleLocationClient.setListener(this);
					mGoogleLocationClient.connect();
				}
				mLocationProviderChecker.start();
				//Start Geocoder
				mGeocoderHelper.register();
				// Replaces the DISABLED state set above once the providers are being checked.
				updateGpsButton();
			}
		} else {
			initUIWithoutMap();
		}
	}

	@Override
	public void onPause() {
		// Teardown uses the same Play services check as onResume, so it mirrors the branch that
		// started the listeners.
		if (isPlayServicesInstalled()) {
			mButtonGPS.setOnClickListener(null);
			mGeocoderHelper.unregister();
			mLocationProviderChecker.stop();

			if (mGoogleLocationClient != null && mGoogleLocationClient.isCanBeDisconnected()) {
				mGoogleLocationClient.unregisterCallbacks();
				mGoogleLocationClient.setListener(null);
				mGoogleLocationClient.disconnect();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending DoneRunnable so the activity is not finished after it has been
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location, menu);

		mDoneMenuItem = menu.findItem(R.id.action_complete);
		// Done stays disabled until updateLocationBox shows a valid geocoded name.
		mDoneMenuItem.setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		if (id == R.id.action_complete) {
			if (mForceValidate) {
				postSettings(SettingsUtils.getPostSettings());
			} else {
				finishActivity();
			}
		} else if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Compares the first animated target with the current bundle; if the user panned to a new
		// geocoded place, a save confirmation is shown instead of closing.
		if (!LocationUtils.isLocationsEquals(mFirstLatLng, mLocationBundle.toLatLng())) {
			// Open Confirmation Alert Dialog
			if (Utils.isWindowTokenValid(this)) {
				ConfirmSaveDialogFragment.show(getSupportFragmentManager());
			}
		} else {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_LOCATION_PERMISSION: {
				// An empty result, as when the request is interrupted, counts as a refusal.
				mIsPermissionAlreadyDenied = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED;
				return;
			}
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		if (!Utils.isUserGrantedLocationPermissions(this)) {
			setGpsButtonState(GpsButtonState.DISABLED);
			Utils.requestLocationPermissions(this, REQUEST_CODE_LOCATION_PERMISSION);
		} else {
			updateGpsButton();
			if (!LocationUtils.isLocationServicesEnabled(this)) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.location_disabled), Toast.LENGTH_SHORT).show();
			} else if (mGoogleLocationClient.getLastLatLng() != null) {
				mDoneMenuItem.setEnabled(false);
				animateCamera(mGoogleLocationClient.getLastLatLng(), DEFAULT_ZOOM);
			} else if (mSettingsLatLng != null) {
				mDoneMenuItem.setEnabled(false);
				animateCamera(mSettingsLatLng, DEFAULT_ZOOM);
			}
		}
	}

	@Override
	public void onLocationChanged(@NonNull Location location) {
		//Move on first load without a settings location, or while following GPS
		if ((mFirstLoad && !LocationUtils.isValidLocation(mSettingsLatLng))
				|| (mIsMapAtGpsLocation && mReadyForGPSMove)) {
			//Store the user's GPS location in the location bundle.
			mLocationBundle.setLongitude(location.getLongitude());
			mLocationBundle.setLatitude(location.getLatitude());
			mFirstLoad = false;
			// The first animation also sets mFirstLatLng, the baseline for onBackPressed.
			animateCamera(LocationUtils.locationToLatLng(location), DEFAULT_ZOOM);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// A null map is only logged; every later camera call checks mMap again.
		if (mMap == null) {
			Timber.w("%s: Google Map is missing.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
		} else {
			showMapRelatedUI();

			// Enable all gestures and disable the built-in zoom controls
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setRotateGesturesEnabled(false);

			// Watch for user input to show the progress bar or move to GPS on button press
			mMap.setOnCameraChangeListener(this);

			// If settings provide a location, zoom to it
			zoomToSettingsLocation();
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Check if vertical distance (zoom), is high enough to be able to validate user location
		if (isCloseEnough()) {
			// Shows the spinner and records the camera position before the lookup so the result
			// can be paired with coordinates.
			showGPSProgress();
			mCameraPosition = cameraPosition;
			mGeocoderHelper.findFromLocation(cameraPosition.target);
		} else {
			// When zoomed out too far, no lookup is made; the box shows the zoom-in message and
			// Done is disabled.
			updateLocationBox(null, false);
		}
		updateGpsButton();
	}

	/**
	 * Reacts to location provider changes only when permission is granted; otherwise the button
	 * keeps its disabled state.
	 */
	public void onEventMainThread(LocationProviderChecker.State state) {
		if (Utils.isUserGrantedLocationPermissions(this)) {
			boolean isEnabled = (state == LocationProviderChecker.State.ENABLED);
			updateGpsButton();

			if (!isEnabled) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.location_disabled), Toast.LENGTH_SHORT).show();
				mDoneMenuItem.setEnabled(false);
			} else if (mFirstLoad) {
				mFirstLoad = false;
				LatLng latLng = mGoogleLocationClient.getLastLatLng();

				// On first zoom, if device has lastKnownLocation set to GPS, zoom to it.
				if (LocationUtils.isValidLocation(latLng)) {
					animateCamera(latLng, DEFAULT_ZOOM);
				} else if (LocationUtils.isValidLocation(mSettingsLatLng)) {
					animateCamera(mSettingsLatLng, DEFAULT_ZOOM);
				}
			}
		}
	}

	@Override
	public void showCrouton(@NonNull CroutonEvent event) {
		// A Saved message is not shown here. Saved closes the activity with the bundle after 100
		// ms, Failure closes it with RESULT_CANCELED after 2000 ms, and other types only show the
		// message.
		if (event.getContentType() != CroutonEvent.ContentType.Saved) {
			super.showCrouton(event);
		}
		CroutonEvent.ContentType contentType = event.getContentType();
		//Close the activity shortly after a 'saved' message, or after a longer delay on failure.
		if (contentType == CroutonEvent.ContentType.Saved) {
			Intent intent = new Intent();
			intent.putExtra(ARG_LOCATION, mLocationBundle);
			delayedClose(false, intent);
		} else if (contentType == CroutonEvent.ContentType.Failure) {
			delayedClose(true, null);
		}
	}

	public void onEventMainThread(LocationFoundEvent event) {
		LocationBundle locationBundle = event.getLocationBundle();
		// A null bundle leaves the spinner and the text box as they are.
		if (locationBundle != null) {
			validateLocation(locationBundle, mCameraPosition);
			hideGPSProgress();
		}
	}

	// Confirmation Dialog Events
	public void onEventMainThread(PictureBackPressEvent event) {
		// Handles the back confirmation: save follows the same path as Done, while discard
		// finishes without setting a result.
		if (event.isSave()) {
			if (mForceValidate) {
				postSettings(SettingsUtils.getPostSettings());
			} else {
				finishActivity();
			}
		} else {
			finish();
		}
	}

	public void onEventMainThread(SavedSettings event) {
		if (event.getSuccess()) {
			showSavedMessage();
		} else if (event.getHingeErrorCode() == HingeAPI.ERROR_INVALID_GEO_ERROR) {
			if (Utils.isWindowTokenValid(this)) {
				Crouton.cancelAllCroutons();

				String name = mLocationBundle.getName();
				String message;
				if (name != null && !name.equals("")) {
					message = String.format(getString(R.string.error_location_map_save), name);
				} else {
					message = getString(R.string.error_location_map_save_default);
				}

				ErrorDialog dialog = new ErrorDialog();
				dialog.setMessage(message);
				dialog.show(getSupportFragmentManager(), getString(R.string.error));
			}
		} else {
			showErrorMessage(getString(R.string.try_again));
		}
	}

	/**
	 * Posts the user settings with the currently selected location.
	 *
	 * @param settings PostSettings model.
	 */
	private void postSettings(PostSettings settings) {
		// Posts the saving message first; the server reply comes back as a SavedSettings event.
		showSavingMessage();
		settings.lat = mLocationBundle.getLatitude();
		settings.lng = mLocationBundle.getLongitude();
		settings.location_string = mLocationBundle.getName();

		HingeAPI.getInstance().postUserSettings(settings, TAG);
	}

	protected void showSavingMessage() {
		CroutonEvent event = new CroutonEvent.Builder(getString(R.string.saving), CroutonEvent.ContentType.Loading).build();
		EventBus.getDefault().post(event);
	}

	protected void showSavedMessage() {
		CroutonEvent event = new CroutonEvent.Builder(getString(R.string.saved), CroutonEvent.ContentType.Saved).build();
		EventBus.getDefault().post(event);
	}

	public void showErrorMessage(String message) {
		CroutonEvent event = new CroutonEvent.Builder(message, CroutonEvent.ContentType.Failure).build();
		EventBus.getDefault().post(event);
	}

	private void zoomToSettingsLocation() {
		if (LocationUtils.isValidLocation(mSettingsLatLng)) {
			if (mMap == null) {
				Timber.w("%s: Google Map is missing.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
			} else {
				// Clearing both flags keeps later GPS updates from pulling the camera away from
				// the settings location.
				mFirstLoad = false;
				mReadyForGPSMove = false;
				animateCamera(mSettingsLatLng, DEFAULT_ZOOM);
			}
		}
	}

	private void animateCamera(@NonNull LatLng latLng, float zoom) {
		if (mMap == null) {
			Timber.w("%s: Google Map is missing.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
		} else {
			// Only the first successful animation is recorded; later moves leave the baseline
			// unchanged.
			if (mFirstLatLng == null) {
				mFirstLatLng = latLng;
			}
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		}
	}

	/**
	 * Helper Method to set GPS Button current state
	 *
	 * @param gpsButtonState GpsButtonState
	 */
	private void setGpsButtonState(@NonNull GpsButtonState gpsButtonState) {
		Timber.d("setGpsButtonState %s", gpsButtonState);
		// SEARCH falls through after choosing the active icon, so all three states share the code
		// that applies the icon. NOT_FIXED and DISABLED both show the not-fixed icon.
		int drawableId = R.drawable.ic_action_device_gps_not_fixed;
		switch (gpsButtonState) {
			case SEARCH:
				drawableId = R.drawable.ic_gps_active;
			case DISABLED:
			case NOT_FIXED:
				Resources resources = getResources();
				if (resources != null) {
					mButtonGPS.setColorFilter(resources.getColor(R.color.transparent));
					mButtonGPS.setImageDrawable(getGpsButtonDrawable(resources, drawableId));
				}
				break;
			default:
				Timber.w("Invalid GPS Button State: %s", gpsButtonState);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public Drawable getGpsButtonDrawable(@NonNull Resources res, @DrawableRes int resId) {
		// Lollipop and later use Context.getDrawable; older versions use the Resources overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return getDrawable(resId);
		} else {
			return res.getDrawable(resId);
		}
	}

	private boolean isCloseEnough() {
		// Lookups need a zoom strictly above 6, so zoom 15 qualifies while 6 does not; without a
		// map the result is false.
		return mMap != null && mMap.getCameraPosition().zoom > 6;
	}

	private void validateLocation(LocationBundle locationBundle, CameraPosition cameraPosition) {
		// Update location bundle
		if (LocationUtils.isValidLocation(locationBundle)) {
			mLocationBundle.setName(locationBundle.getName());
			mLocationBundle.setLongitude(cameraPosition.target.longitude);
			mLocationBundle.setLatitude(cameraPosition.target.latitude);
			updateLocationBox(locationBundle.getName(), true);
		} else {
			updateLocationBox(null, false);
		}
	}

	private void updateLocationBox(@Nullable String name, boolean isValid) {
		// A name still counts as invalid when it is null or empty; for example, (null, true) shows
		// the error text and disables Done.
		isValid = (isValid && name != null && !name.isEmpty());
		if (isValid) {
			mLocationText.setText(name);
		} else {
			// The error text depends on zoom: above 6 it reports that the place could not be
			// determined, otherwise it asks the user to zoom in.
			String message = getResources().getString(isCloseEnough() ? R.string.map_couldnt_determine : R.string.map_need_zoom);
			mLocationText.setText(message);
			hideGPSProgress();
		}
		mLocationText.setTextColor(getResources().getColor(isValid ? R.color.grey_text : R.color.red_error));

		mDoneMenuItem.setEnabled(isValid);
	}

	private void updateGpsButton() {
		if (LocationUtils.isLocationServicesEnabled(this) && mMap != null) {
			LatLng lastLatLng = mGoogleLocationClient.getLastLatLng();
			// Exact equality with the last fix decides between the active and not-fixed icons; the
			// button is disabled without location services or a map.
			mIsMapAtGpsLocation = (lastLatLng != null && LocationUtils.isLocationsEquals(lastLatLng, mMap.getCameraPosition().target));
			if (mIsMapAtGpsLocation) {
				setGpsButtonState(GpsButtonState.SEARCH);
			} else {
				setGpsButtonState(GpsButtonState.NOT_FIXED);
			}
		} else {
			setGpsButtonState(GpsButtonState.DISABLED);
		}
	}

	private void finishActivity() {
		// Returns the bundle only if it holds a valid location; otherwise the result is
		// RESULT_CANCELED.
		if (LocationUtils.isValidLocation(mLocationBundle)) {
			Intent intent = new Intent();
			intent.putExtra(ARG_LOCATION, mLocationBundle);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void delayedClose(boolean error, @Nullable Intent data) {
		// For example, error=true waits 2000 ms, and error=false waits 100 ms.
		long delay = error ? CLOSE_ON_ERROR_DELAY : CLOSE_VIEW_DELAY;
		mHandler.postDelayed(new DoneRunnable(this, data), delay);
	}

	/**
	 * Plain alert dialog; setMessage must be called before show, because onCreateDialog reads the
	 * field.
	 */
	public static final class ErrorDialog extends SimpleDialogFragment {
		private String mMessage;

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(mMessage);
			// A null listener means the button only dismisses the dialog.
			builder.setPositiveButton(getActivity().getString(R.string.ok_got_it), null);

			return builder.create();
		}

		public void setMessage(String message) {
			mMessage = message;
		}
	}

	/**
	 * Holds the activity weakly so a pending close does not keep it reachable; onDestroy also
	 * removes the pending runnable.
	 */
	static final class DoneRunnable implements Runnable {
		private final WeakReference<LocationActivity> mActivity;
		private Intent mResultIntent;

		protected DoneRunnable(LocationActivity activity, @Nullable Intent resultIntent) {
			mActivity = new WeakReference<>(activity);
			mResultIntent = resultIntent;
		}

		@Override
		public void run() {
			final LocationActivity activity = mActivity.get();
			if (activity != null) {
				if (mResultIntent != null) {
					// A non-null intent means a save succeeded and returns RESULT_OK; a null
					// intent means failure and returns RESULT_CANCELED.
					activity.setResult(RESULT_OK, mResultIntent);
				} else {
					activity.setResult(RESULT_CANCELED);
				}
				activity.finish();
			}
		}
	}

	/**
	 * The icon states used by setGpsButtonState.
	 */
	enum GpsButtonState {
		SEARCH, NOT_FIXED, DISABLED;
	}
}
