/*
 * Shows the player's profile photos in a drag-and-drop grid where they can be reordered, deleted
 * by dragging onto a trash icon, replaced or added through the photo picker, viewed in a swipeable
 * lightbox, and finally saved. Everything hangs off mPhotoList, which is padded with unset
 * placeholder photos up to DeleteUtils.MAXIMUM_AMOUNT_PHOTOS and shared with the grid adapter.
 * Profile load and save results, and grid and dialog actions, arrive as EventBus events, which are
 * only received between onResume and onPause. A back press either closes the lightbox, posts the
 * filtered photo list through HingeAPI, or finishes the activity when nothing changed. After a
 * successful save the profile is requested again, and the grid is rebuilt from the reply.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.activities.PhotoPickerActivity;
import co.zenradex.mobile.android.adapters.PictureGalleryDragAdapter;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.BlankPhotoId;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.DeleteDialogGridEvent;
import co.zenradex.mobile.android.events.DynamicGridViewActionDrop;
import co.zenradex.mobile.android.events.DynamicGridViewUpdateDeletionView;
import co.zenradex.mobile.android.events.GalleryDeletionRequested;
import co.zenradex.mobile.android.events.PictureBackPressEvent;
import co.zenradex.mobile.android.events.ProfileNeedRefresh;
import co.zenradex.mobile.android.events.hinge.RetrievedPlayerProfile;
import co.zenradex.mobile.android.events.hinge.SavedPhotos;
import co.zenradex.mobile.android.events.instagram.InstagramIdReceivedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramTokenReceivedEvent;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.sync.PictureObject;
import co.zenradex.mobile.android.ui.dynamicgrid.DynamicGridView;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Sequence;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.editprofile.DeleteUtils;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CurrentPhotoGridFragment extends Fragment {
    /**
     * The next two constants are the limits smallDisplayHack compares the window size in dp
     * against.
     */
    public static final double MIN_TALL_DEVICE_ASPECT_RATIO = 0.61;
    public static final int MIN_TALL_DEVICE_HEIGHT_DP = 550;
    public static final String TAG = "CurrentPhotoGridFragment";
    public static final int REQUEST_CODE_PHOTO_PICKER = Sequence.get().nextInt();
    /**
     * These PICTURE_* constants are the Intent extra keys that onActivityResult reads from the
     * photo picker's result.
     */
    public static final String PICTURE_ID = "id";
    public static final String PICTURE_URL = "url";
    public static final String PICTURE_WIDTH = "width";
    public static final String PICTURE_HEIGHT = "height";
    public static final String PICTURE_SERVICE = "service";
    public static final String PICTURE_POS = "pos";
    public static final String PICTURE_EMPTY = "empty";
    /**
     * Photos in grid order, including unset placeholders that updateGridMoveList appends. It is
     * replaced when a profile arrives, when the adapter order is read back, or when saved state is
     * restored.
     */
    List<Photo> mPhotoList;
    ViewGroup mainPlate;
    /**
     * True from showSavingMessage until showSavedMessage runs. While set, savePhotos does nothing
     * and grid taps are ignored, so a second save cannot be posted mid-flight.
     */
    private boolean mSaving = false;
    /**
     * Set by switchPhoto so that the next onStart closes the lightbox after the picker returns.
     */
    private boolean mHideFragment = false;
    private boolean mIsLightBox = false;
    private boolean mChanged = false;
    /**
     * Once set by a picker result, onStart stops requesting the cached profile. Only onCreate
     * clears it again.
     */
    private boolean mIsResulting = false;
    private boolean mWasEmpty;
    private DynamicGridView mGrid;
    private LinearLayout mProgress;
    private ImageButton mHelpButton;
    private ImageView mDeleteIcon;
    private GalleryViewSwipeFragment mGalleryViewSwipeFragment;
    private PictureGalleryDragAdapter mGalleryAdapter;
    private String mJsonPhotoList;
    private View helpText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters here: every view is looked up before smallDisplayHack and the help
        // check use them. The progress bar is shown until setPictureAdapter hides it once the
        // photos arrive.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_picture_grid_drag, container, false);

        mHelpButton = (ImageButton) rootView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        mGrid = (DynamicGridView) rootView.findViewById(R.id.grid);

        // Setup progress bar
        mProgress = (LinearLayout) rootView.findViewById(R.id.progress);
        mProgress.setVisibility(View.VISIBLE);

        mDeleteIcon = (ImageView) rootView.findViewById(R.id.delete_icon);
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrashDialog();
            }
        });

        mainPlate = (ViewGroup) rootView.findViewById(R.id.facebook_login_background);
        helpText = rootView.findViewById(R.id.help_text_container);

        smallDisplayHack();

        checkFirstTimeStart();

        return rootView;
    }

    private void smallDisplayHack() {
        // Hide the help text on wide or short displays
        Point point = ImageUtils.getWindowSizeDp(getContext());
        // Width over height in dp. For example, a 360x640 window gives 0.5625, which is not above
        // 0.61, and its height of 640 is not below 550, so the help text stays. A 400x640 window
        // gives 0.625 and hides it.
        double aspectRatio = ((float) point.x) / ((float) point.y);

        if ((aspectRatio > MIN_TALL_DEVICE_ASPECT_RATIO) || (point.y < MIN_TALL_DEVICE_HEIGHT_DP)) {
            helpText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUp runs before any view exists. It only enables the options menu and creates a first
        // lightbox fragment, so that onGridItemClick has a non-null instance to check.
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());

        setUp();

        // Set once a result has been received from the photo picker.
        mIsResulting = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mHideFragment is set by switchPhoto after a picker result. The lightbox is therefore
        // closed here, once the fragment is started again, rather than while the result is being
        // handled.
        if (mHideFragment) {
            hideSwipeFragment();
            mHideFragment = false;
        }

        // After a picker result the cached profile is not requested, so the locally switched photo
        // stays in the grid.
        if (!mIsResulting) {
            HingeAPI.getInstance().getCachedPlayerProfile(TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // With registerSticky, EventBus also delivers any current sticky events of the handled
        // types right away. Events posted while the fragment is paused are missed.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Posted as sticky, so a subscriber that registers later still sees that the profile
        // should be refreshed.
        EventBus.getDefault().postSticky(new ProfileNeedRefresh(true));

        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.DestroyFragment), getClass().getSimpleName());
    }

    /**
     * Sets up things like AdapterViews or instance variables.
     */
    private void setUp() {
        setHasOptionsMenu(true);
        mGalleryViewSwipeFragment = new GalleryViewSwipeFragment();
    }

    /**
     * Dispatch a crouton to the user that we're saving.
     */
    private void showSavingMessage() {
        Timber.v("showSavingMessage");
        mSaving = true;

        // Send a message that the player is saving.
        CroutonEvent croutonLoading = new CroutonEvent.Builder(getString(R.string.saving), CroutonEvent.ContentType.Loading).build();
        EventBus.getDefault().post(croutonLoading);
    }

    /**
     * Dispatch a crouton to the user that we've saved.
     */
    private void showSavedMessage() {
        Timber.v("showSavedMessage");
        mSaving = false;

        // Send a message that the player has been saved.
        CroutonEvent croutonSuccess = new CroutonEvent.Builder(getString(R.string.saved), CroutonEvent.ContentType.Saved).build();
        EventBus.getDefault().post(croutonSuccess);
    }

    /**
     * Dispatch a crouton to the user that we've encountered an error with message
     *
     * @param message The description of the error to the user
     */
    private void showErrorMessage(String message) {
        CroutonEvent croutonError = new CroutonEvent.Builder(message, CroutonEvent.ContentType.Failure).build();
        EventBus.getDefault().post(croutonError);
    }

    /**
     * Save the current instance with the list of photos
     *
     * @param outState A bundle that can be passed to
     *                 {@link #onCreate(android.os.Bundle)} if the activity needs to recreate
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Gson writes a null list as the JSON literal null, which onActivityResult's counterpart
        // onActivityCreated reads back as a null list.
        outState.putString("json", new Gson().toJson(mPhotoList));
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore the list of photos if we have some
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the list as an ArrayList of Photo under the same "json" key used on save. The
        // grid itself is still only built later, when setPictureAdapter runs.
        if (savedInstanceState != null) {
            Type photoType = new TypeToken<ArrayList<Photo>>() {
            }.getType();
            Gson gson = new Gson();
            mJsonPhotoList = savedInstanceState.getString("json");
            mPhotoList = gson.fromJson(mJsonPhotoList, photoType);
        }
    }

    /**
     * Generate a reasonably expected ID for a photo
     *
     * @param photo The photo whose source holds the ID between its first two underscores.
     */
    private static void setId(Photo photo) {
        // The source must not be null. For "abc_123_x.jpg", leftIdx is 4 and rightIdx is 7, giving
        // "123". With no underscore, leftIdx becomes 0 and rightIdx -1. With only one underscore,
        // rightIdx is -1. Both cases yield an empty id and the warning.
        String source = photo.getSource();
        int leftIdx = source.indexOf("_") + 1;
        int rightIdx = source.indexOf("_", leftIdx);
        String id = rightIdx < 0 ? "" : source.substring(leftIdx, rightIdx);

        if (StringUtils.isBlank(id)) {
            Timber.w(new BlankPhotoId(), "Photo %s did not fit normal pattern: %s", photo, source);
        }

        photo.setId(id);
    }

    /**
     * Generate a distinct cloned list of photos and filter only ones that are set
     *
     * @param list Original list (input)
     * @return returns a list of cloned & filtered photo objects
     */
    private static List<Photo> cloneList(final List<Photo> list) {
        List<Photo> result = new ArrayList<Photo>(list.size());
        for (Photo p : list) {
            // Only set photos are kept. Those with no service or service "fb" first get their id
            // rebuilt from the source on the original object, then are copied. Set photos with
            // service "ig" are copied with their id unchanged. Placeholders and any other service
            // are dropped.
            if (p.mIsSet && (p.getService() == null || StringUtils.equals(p.getService(), "fb"))) {
                setId(p);
                result.add(new Photo(p));
            } else if (p.mIsSet && StringUtils.equals(p.getService(), "ig")) {
                result.add(new Photo(p));
            }
        }

        return result;
    }

    public void onEventMainThread(SavedPhotos event) {
        Timber.v("SavedPhotos");
        // The fragment must be attached before getResources or HingeAPI are used. On success the
        // profile is fetched fresh, not from the cache, so the grid reflects the saved order.
        if (isAdded()) {
            if (!event.getSuccess()) {
                showErrorMessage(getResources().getString(R.string.load_fail));
            } else {
                HingeAPI.getInstance().getPlayerProfile(TAG);
            }
        }
    }

    public void onEvent(RetrievedPlayerProfile event) {
        Timber.v("RetrievedPlayerProfile");
        Timber.v("Event: %s", event);
        // A reply that arrives while the fragment is detached is treated as a failure.
        if (!event.getSuccess() || !isAdded()) {
            showErrorMessage(getResources().getString(R.string.load_fail));
        } else {
            Timber.v("Success and added");
            PlayerProfile updatedProfile = event.getApiResponse();
            if (updatedProfile != null) {
                Timber.v("Everything saved fine...");
                // Rebuilds the whole grid from the server list. When the reply ends a save,
                // showSavedMessage also clears mSaving, which lets taps and a new save through
                // again.
                setPictureAdapter(updatedProfile.getResult().getPhotos());
                if (mSaving) {
                    Timber.v("Still saving, so now we're going to show the message and exit");
                    Prefs.get(Prefs.Storage.USER_SETTINGS);
                    showSavedMessage();
                } else {
                    Timber.v("Not still saving wtf?");
                }
            } else {
                showErrorMessage(getResources().getString(R.string.load_fail));
            }
        }
    }

    public void onEvent(InstagramTokenReceivedEvent authToken) {
        Timber.v("onEvent InstagramTokenReceivedEvent");
    }

    public void onEvent(InstagramIdReceivedEvent id) {
        Timber.v("onEvent InstagramIdReceivedEvent");
    }

    public void onEvent(PictureBackPressEvent event) {
        if (isAdded()) {
            Timber.v("PictureBackPressEvent");
            // An open lightbox takes the back press first. Otherwise a changed grid is saved only
            // for a save event, and an unchanged one finishes the activity with RESULT_OK.
            if (mIsLightBox) {
                Timber.v("isLightBox");
                hideSwipeFragment();
            } else {
                if (mChanged) {
                    if (event.isSave()) {
                        Timber.v("Save event");
                        savePhotos();
                    } else {
                        Timber.v("Changed, but not a save event???");
                    }
                } else {
                    Timber.v("Not changed");
                    Intent resultIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            }
        }
    }

    public void onEvent(GalleryDeletionRequested event) {
        if (isAdded()) {
            if (mIsLightBox) {
                Timber.v("isLightBox");
                hideSwipeFragment();
            }

            // The position refers to the grid order, which deletePhotoFromList syncs from the
            // adapter before removing anything.
            deletePhotoFromList(event.mPosition);
        }
    }

    public void onEvent(DynamicGridViewUpdateDeletionView updateDeletionEvent) {
        if (isAdded()) {
            // Called while a dragged cell hovers over or leaves the trash icon, so the icon colour
            // can show whether a drop would delete.
            updateDeleteIcon(updateDeletionEvent.mCollisionOccurring);
        }
    }

    public void onEvent(DynamicGridViewActionDrop dropEvent) {
        if (isAdded() && mGrid != null) {
            // A drop outside the trash only commits the new order. A drop on it deletes unless
            // DeleteUtils refuses, in which case the grid is reset and a dialog explains why.
            if (!dropEvent.mShouldHandleDeletion) {
                handleGridInteraction();
            } else {
                if (!DeleteUtils.canDeletePhoto(mPhotoList)) {
                    doNotDeletePhotoFromList(dropEvent.mPosition);
                } else {
                    deletePhotoFromList(dropEvent.mPosition);
                }
            }
        }
    }

    public void onEventMainThread(DeleteDialogGridEvent event) {
        // Only the "replace" action with a real position opens the picker. It receives the whole
        // current list as JSON plus the slot index, the same extras pickEmptyPhoto sends.
        if (event.mPosition != -1) {
            String action = event.mAction;
            if ((action != null) && StringUtils.isNotBlank(action)) {
                if (action.equals("replace")) {
                    Intent pickIntent = new Intent(getActivity(), PhotoPickerActivity.class);
                    String json = Utils.gson.toJson(mPhotoList);
                    Bundle extraBundle = new Bundle();
                    extraBundle.putInt("position", event.mPosition);
                    extraBundle.putString("photojson", json);
                    pickIntent.putExtras(extraBundle);
                    startActivityForResult(pickIntent, REQUEST_CODE_PHOTO_PICKER);
                }
            }
        }
    }

    private void handleGridInteraction() {
        // Ends editing, copies the adapter's current order into mPhotoList and marks the grid
        // changed, so a later back press saves.
        mGrid.stopEditMode();
        updateListWithNewPositions();
        mChanged = true;
    }

    private void doNotDeletePhotoFromList(int position) {
        handleGridInteraction();
        resetDeleteIcon();
        mGrid.resetAfterFailedDelete();

        // A WeakReference is passed so the dialog helper does not keep the fragment's context
        // alive.
        DeleteUtils.showDeletionDialog(TAG, new WeakReference<Context>(getContext()), position);
    }

    private void deletePhotoFromList(int position) {
        handleGridInteraction();
        // The removal shrinks the list below the maximum, so updateGridMoveList appends one new
        // placeholder at the end and recomputes which indices may be dragged. The adapter is then
        // set again so the grid redraws the shortened list.
        mPhotoList.remove(position);
        PlayerProfile.updateCachedProfilePhotos(mPhotoList);
        updateGridMoveList();
        mGrid.resetAfterSuccessfulDelete();
        mGalleryAdapter.setPhotos(mPhotoList);
        mGrid.setAdapter(mGalleryAdapter);
        updateDeleteIcon(false);
        Metrics.logPhotoDelete(true);
    }

    private void updateDeleteIcon(boolean isCollisionOccurring) {
        if (isCollisionOccurring) {
            if (DeleteUtils.canDeletePhoto(mPhotoList)) {
                // Blue means a drop here would delete, red means DeleteUtils refuses, for example
                // when too few photos would remain.
                mDeleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trash_icon_blue));
            } else {
                mDeleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trash_icon_red));
            }
        } else {
            resetDeleteIcon();
        }
    }

    private void resetDeleteIcon() {
        mDeleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trash_icon));
    }

    /**
     * Save the adapter items (photos)
     */
    private void savePhotos() {
        // The saved list is filtered by cloneList, so placeholders and unsupported services are
        // never posted.
        if (!mSaving) {
            showSavingMessage();
            List<Photo> photos = cloneList(mPhotoList);
            PictureObject object = new PictureObject(photos);
            String id = getInstagramId();
            String token = getInstagramToken();

            // The Instagram id and token are attached only as a pair. If either is missing or
            // blank, neither is sent.
            if (token != null && id != null) {
                object.setInstagramId(id);
                object.setInstagramToken(token);
            }

            Timber.v("Posting player photos");
            HingeAPI.getInstance().postPlayerPhotos(object, TAG);
        }
    }

    /**
     * Get the Instagram ID from the sticky InstagramIdReceivedEvent.
     *
     * @return The instagram identification for this user if present.
     */
    @Nullable
    private String getInstagramId() {
        String originalId = null;
        // Reads the last sticky event directly from EventBus. This works even while the fragment
        // is unregistered, and a blank id is returned as null.
        InstagramIdReceivedEvent idToken = EventBus.getDefault().getStickyEvent(InstagramIdReceivedEvent.class);

        if (idToken != null && idToken.getId() != null) {
            if (StringUtils.isNotBlank(idToken.getId())) {
                originalId = idToken.getId();
            }
        }

        return originalId;
    }

    /**
     * Get the Instagram access token from the sticky InstagramTokenReceivedEvent.
     *
     * @return The instagram authentication token for this user if present.
     */
    @Nullable
    private String getInstagramToken() {
        String originalToken = null;
        // Same approach as getInstagramId: a missing event, a null token or a blank token all give
        // null.
        InstagramTokenReceivedEvent authToken = EventBus.getDefault().getStickyEvent(InstagramTokenReceivedEvent.class);

        if (authToken != null && authToken.getAccessToken() != null) {
            if (StringUtils.isNotBlank(authToken.getAccessToken())) {
                originalToken = authToken.getAccessToken();
            }
        }

        return originalToken;
    }

    /**
     * Resolve the activity as an AppCompatActivity to get the support action bar.
     *
     * @return The support action bar; null if the activity could not be resolved as an
     * AppCompatActivity.
     */
    private ActionBar getActionBar() {
        AppCompatActivity activity;

        try {
            // A host that is not an AppCompatActivity makes the cast throw ClassCastException,
            // which is caught and turned into a null result.
            activity = (AppCompatActivity) getActivity();
        } catch (Exception cause) {
            Timber.v(cause, "Could not resolve activity as AppCompatActivity");
            return null;
        }

        return activity.getSupportActionBar();
    }

    private void updateGridMoveList() {
        List<Long> moveable = new ArrayList<Long>();

        // Pads with unset placeholders up to MAXIMUM_AMOUNT_PHOTOS. For example, with a maximum of
        // 6 and four set photos, two placeholders are added and indices 0 to 3 become the only
        // moveable cells.
        if (mPhotoList.size() < DeleteUtils.MAXIMUM_AMOUNT_PHOTOS) {
            int addCount = DeleteUtils.MAXIMUM_AMOUNT_PHOTOS - mPhotoList.size();
            for (int i = 0; i < addCount; i++) {
                Photo placeholder = new Photo();
                placeholder.mIsSet = false;
                mPhotoList.add(placeholder);
            }
        }

        for (int i = 0; i < mPhotoList.size(); i++) {
            if (mPhotoList.get(i).mIsSet) {
                moveable.add((long) i);
            }
        }

        mGrid.setMoveable(moveable);
    }

    private void checkForInstagramLogout() {
        if (mPhotoList != null) {
            // Runs on every new list from setPictureAdapter, so "ig" photos disappear from the
            // grid once Instagram is no longer authenticated.
            boolean authenticated = PlayerInfoQueryHandler.isInstagramAuthenticated();
            validateInstagramPhotos(mPhotoList, authenticated);
        }
    }

    /**
     * Validate Instagram photos: if we are not authenticated, remove them.
     *
     * @param photos        The set of photos to validate.
     * @param authenticated Is the user authenticated for Instagram right now.
     */
    void validateInstagramPhotos(final List<Photo> photos, boolean authenticated) {
        if (!authenticated) {
            // Iterates over a copy so that removing from the original list does not break the loop
            // with a ConcurrentModificationException. The caller's list is changed in place.
            List<Photo> clone = new ArrayList<Photo>(photos);
            synchronized (clone) {
                for (Photo p : clone) {
                    if (p != null && StringUtils.equals(p.getService(), "ig")) {
                        photos.remove(p);
                    }
                }
            }
        }
    }

    protected void setPictureAdapter(List<Photo> photos) {
        Timber.v("Setting picture adapter");
        // Order matters here. The list is filtered before it is padded, so removed "ig" slots
        // become placeholders. setupMainPlate needs the new adapter for its cell size, so the
        // adapter is built first.
        mPhotoList = photos;
        checkForInstagramLogout();

        Timber.v("Progress is now visible");
        mProgress.setVisibility(View.GONE);
        Timber.v("Now invisible");

        updateGridMoveList();
        Timber.v("Fixed list");
        mGalleryAdapter = new PictureGalleryDragAdapter(getActivity(), mPhotoList);
        setupMainPlate();
        mGrid.setAdapter(mGalleryAdapter);
        mGrid.setWobbleInEditMode(false);
        mGrid.setDeletionView(mDeleteIcon);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Photo p = (Photo) mGalleryAdapter.getItem(position);
                Timber.v("Clicked photo at position %s", position);

                // While a save is running, taps are ignored. In edit mode a tap only ends editing.
                // Otherwise a set photo opens the lightbox and a placeholder opens the picker.
                if (mSaving) {
                    Timber.v("Currently saving photos, ignore click");
                } else if (mGrid.isEditMode()) {
                    mGrid.stopEditMode();
                } else {
                    if (p.mIsSet) {
                        onGridItemClick(position);
                    } else {
                        pickEmptyPhoto(position);
                    }
                }
            }
        });

        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long click, so AdapterView performs no further
                // long-click handling.
                return true;
            }
        });
    }

    protected void setupMainPlate() {
        int cellSize = mGalleryAdapter.getCellSize();

        mainPlate.setMinimumWidth(cellSize);

        // Adds 24 dp, converted to pixels for the current screen, to the cell size. For example, a
        // 300 px cell at a density factor of 2 gives a minimum height of 348 px.
        mainPlate.setMinimumHeight((int) (cellSize + ImageUtils.convertDpToPx(24f, getContext())));
    }

    private void updateListWithNewPositions() {
        try {
            // Any failure keeps the previous mPhotoList, so the grid and the list can then differ
            // in order.
            mPhotoList = mGalleryAdapter.getItems();
        } catch (Exception cause) {
            Timber.v(cause, "Failed to get adapter items as photos.");
        }

    }

    private void pickEmptyPhoto(int position) {
        Intent pickIntent = new Intent(getActivity(), PhotoPickerActivity.class);
        Bundle extraBundle = new Bundle();
        // The picker receives the full list including placeholders, plus the tapped slot. It
        // reports the chosen slot back as PICTURE_POS.
        String json = Utils.gson.toJson(mPhotoList);
        extraBundle.putInt("position", position);
        extraBundle.putString("photojson", json);
        pickIntent.putExtras(extraBundle);
        Timber.v("Starting activity for result");
        startActivityForResult(pickIntent, REQUEST_CODE_PHOTO_PICKER);
    }

    private void onGridItemClick(long position) {
        if (mGalleryViewSwipeFragment != null) {
            // The check guards against stacking a second lightbox while one is already visible.
            if (!mGalleryViewSwipeFragment.isVisible()) {
                showSwipeFragment(position);
            }
        }
    }

    private void showSwipeFragment(long position) {
        mIsLightBox = true;
        // A new lightbox is created on each open and given filtered copies, so nothing it changes
        // touches mPhotoList. It is added to the back stack under "chooser".
        String json = new Gson().toJson(cloneList(mPhotoList));
        mGalleryViewSwipeFragment = new GalleryViewSwipeFragment();
        mGalleryViewSwipeFragment.setPhotos(json);
        mGalleryViewSwipeFragment.setScroll(false);
        mGalleryViewSwipeFragment.setMode(GalleryViewSwipeFragment.PictureMode.PICTURE_VIEW);
        mGalleryViewSwipeFragment.setCurrent(position);
        mGalleryViewSwipeFragment.setPictures(getChildFragmentManager(), (ArrayList<Photo>) cloneList(mPhotoList));
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mGalleryViewSwipeFragment).addToBackStack("chooser").commit();
    }

    private void hideSwipeFragment() {
        mIsLightBox = false;
        if (mGalleryViewSwipeFragment != null) {
            // The fragment is removed first, and any back stack entry is then popped, so the
            // "chooser" entry added by showSwipeFragment is cleared as well.
            getChildFragmentManager().beginTransaction().remove(mGalleryViewSwipeFragment).commit();

            FragmentManager manager = getChildFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }

            mGalleryViewSwipeFragment.resetTitle();
        }
    }

    private int findFirstEmpty() {
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (!mPhotoList.get(i).mIsSet) return i;
        }

        // If no slot is empty, the result is 0, so a new photo would overwrite the first one.
        return 0;
    }

    private void switchPhoto(int position, Photo newPhoto) {
        Photo oldPhoto = mPhotoList.get(position);
        mChanged = true;
        int pos = position;

        // A set slot is replaced in place. A tapped placeholder instead fills the first empty
        // slot. For example, with [A, B, empty, empty] a pick at index 3 lands at index 2.
        if (oldPhoto.mIsSet) {
            mPhotoList.set(pos, newPhoto);
        } else {
            // An empty slot is filled at the first empty position instead
            pos = findFirstEmpty();
            mPhotoList.set(pos, newPhoto);
            newPhoto.mIsSet = true;
        }

        // Equal to min(size, maximum), like pastSize below. The adapter gets a subList view that
        // is backed by mPhotoList, not a copy.
        int maxSize = (mPhotoList.size() < DeleteUtils.MAXIMUM_AMOUNT_PHOTOS) ? mPhotoList.size() : DeleteUtils.MAXIMUM_AMOUNT_PHOTOS;

        if (oldPhoto.mIsSet) {
            mGalleryAdapter = new PictureGalleryDragAdapter(getActivity(), mPhotoList.subList(0, maxSize));

            // Perform the swap (or, in this case, set) on the level of the adapter
            mGalleryAdapter.setPosition(position);

            // Also set the original photo as the old one so we don't lose data
            mGalleryAdapter.setOldPhoto(oldPhoto);
        } else {
            int pastSize = Math.min(mPhotoList.size(), DeleteUtils.MAXIMUM_AMOUNT_PHOTOS);
            mGalleryAdapter = new PictureGalleryDragAdapter(getActivity(), mPhotoList.subList(0, pastSize));

            // Perform the swap (or, in this case, set) on the level of the adapter
            mGalleryAdapter.setPosition(pos);

            // Filling a placeholder makes one more slot moveable, so the moveable indices are
            // rebuilt here.
            List<Long> moveable = new ArrayList<Long>();

            for (int i = 0; i < mPhotoList.size(); i++) {
                if (mPhotoList.get(i).mIsSet) {
                    moveable.add((long) i);
                }
            }

            mGrid.setMoveable(moveable);
        }

        mGrid.setAdapter(mGalleryAdapter);
        // The lightbox is closed in the next onStart.
        mHideFragment = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A photo is only built when the picker returned RESULT_OK with data and an action bar
        // exists. Any other result simply rebuilds the grid from the current list.
        if (requestCode == REQUEST_CODE_PHOTO_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                mIsResulting = true;
                actionBar.setTitle(getResources().getString(R.string.photo_my_photos));

                Photo photo = new Photo();

                String url = data.getStringExtra(PICTURE_URL);
                // The width and height extras default to 0 when absent. They are read as ints,
                // widened to long, and then cast back to int for the Photo.
                long width = data.getIntExtra(PICTURE_WIDTH, 0);
                long height = data.getIntExtra(PICTURE_HEIGHT, 0);
                String id = data.getStringExtra(PICTURE_ID);
                String service = data.getStringExtra(PICTURE_SERVICE);

                int pos = data.getIntExtra(PICTURE_POS, 0);
                // PICTURE_POS defaults to 0 when absent, and switchPhoto relies on it being a
                // valid index into mPhotoList.
                mWasEmpty = data.getBooleanExtra(PICTURE_EMPTY, false);
                photo.setSource(url);
                photo.setPicture(url);
                photo.setId(id);
                photo.setHeight((int) height);
                photo.setWidth((int) width);
                photo.setService(service);

                switchPhoto(pos, photo);
            }
        } else {
            setPictureAdapter(mPhotoList);
            Timber.v("Photo package broken, %s", requestCode);
        }
    }

    private void checkFirstTimeStart() {
        Prefs prefs = Prefs.get(Prefs.Storage.OTHER);
        // The flag defaults to true, so the help dialog appears on the first creation and is never
        // shown automatically once "firstphoto" has been stored as false.
        boolean firstStart = prefs.getBoolean("firstphoto", true);

        if (firstStart) {
            showHelpDialog();
            prefs.putBoolean("firstphoto", false);
        }
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.photo_editor));
        builder.setMessage(getString(R.string.photo_welcome));

        builder.setPositiveButton(getString(R.string.ok_u), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showTrashDialog() {
        // Shown when the trash icon is tapped instead of dragged onto. The dialog only explains
        // the gesture and then dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.drag_to_delete));
        builder.setMessage(getString(R.string.trash_dialog_text));

        builder.setPositiveButton(getString(R.string.ok_u), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Returns null until setPictureAdapter has run for the first time.
     */
    public PictureGalleryDragAdapter getAdapter() {
        return mGalleryAdapter;
    }
}
