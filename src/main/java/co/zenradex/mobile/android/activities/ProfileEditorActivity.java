/*
 * Lets the user edit their profile: photo, about-me text, height, ethnicity, religion, tags and
 * open-to choices. onCreate parses an EditProfile from the intent's JSON extra, copies the ids of
 * its current selections into a SaveProfile, and renders every field. The selection dialogs, the
 * height spinner and the about-me result each update both objects: EditProfile keeps the chosen
 * objects for display, and SaveProfile keeps their ids for upload. Pressing back with edits posts
 * the SaveProfile. A successful SavedProfile event triggers a fresh profile fetch, and the
 * resulting RetrievedPlayerProfile event posts a Saved crouton that marks the profile for refresh
 * and finishes the activity after a short delay. The mRequested, mLoaded and mIsEdited flags
 * decide whether a retrieval counts as confirming a save.
 */
package co.zenradex.mobile.android.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.adapters.SpinnerHintArrayAdapter;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.MissingIntentException;
import co.zenradex.mobile.android.errors.MissingIntentExtrasException;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.ProfileNeedRefresh;
import co.zenradex.mobile.android.events.hinge.RetrievedPlayerProfile;
import co.zenradex.mobile.android.events.hinge.SavedProfile;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.profile.Ethnicity;
import co.zenradex.mobile.android.models.profile.Height;
import co.zenradex.mobile.android.models.profile.OpenTo;
import co.zenradex.mobile.android.models.profile.Religion;
import co.zenradex.mobile.android.models.profile.Tag;
import co.zenradex.mobile.android.models.sync.EditProfile;
import co.zenradex.mobile.android.models.sync.SaveProfile;
import co.zenradex.mobile.android.utils.Sequence;
import co.zenradex.mobile.android.utils.SettingsUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.CropCircleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Overrides AuthorizedActivity's intentIsMissingExtras and showCrouton hooks to parse its own
 * input and to close itself after save results.
 */
public class ProfileEditorActivity extends AuthorizedActivity {
    /**
     * Passed as the caller tag to every HingeAPI request made here.
     */
    private static final String TAG = ProfileEditorActivity.class.getSimpleName();

    public static final String ACTIVITY_NAME = "Profile Editor";
    /**
     * Key of the required intent extra holding the EditProfile as JSON; a blank or unparsable
     * value makes onCreate finish at once.
     */
    public static final String ARG_JSON = "json";
    /**
     * Key used in both directions with AboutMeActivity: the current text goes out under it and the
     * edited text comes back under it.
     */
    public static final String ARG_MESSAGE = "message";

    /** Gap of time to wait before closing on success */
    public static final int CLOSE_VIEW_DELAY = 100;

    /** Gap of time to wait before closing on failure */
    public static final int CLOSE_ON_ERROR_DELAY = 2000;

    /**
     * Both request codes are drawn once, when the class loads, from the shared Sequence, so
     * onActivityResult can tell the two child activities apart.
     */
    private static final int REQUEST_CODE_ABOUT_ME = Sequence.get().nextInt();
    private static final int REQUEST_CODE_PICTURE_SELECTOR = Sequence.get().nextInt();

    private ImageView mProfileIcon;
    private Button mPictureButton;
    Button mAboutButton;
    private Button mTagButton;
    private Button mEthnicityButton;
    private Button mReligionButton;
    private Button mOpenToButton;
    private TextView mTagsTitle;
    private TextView mOpenToTitle;

    /** Profile values to be saved */
    SaveProfile mProfileNew;
    /**
     * Parsed from the intent in intentIsMissingExtras before any view is set up; holds the
     * selectable option lists plus the current selections as objects, which the label setters
     * render.
     */
    private EditProfile mEditProfile;
    /**
     * Becomes true on the first successful profile retrieval after onResume resets it, so only
     * later retrievals can confirm a save.
     */
    private boolean mLoaded = false;
    /**
     * Set in onResume when a profile fetch is requested; one of the three conditions that let a
     * retrieval show the saved message.
     */
    private boolean mRequested = false;

    /** Indicator that settings has been modified */
    private boolean mIsEdited = false;

    /** Delayed close handler */
    Handler mHandler = new Handler();

    /** Placeholder photo prior to the actual user photo being loaded */
    Drawable mPhotoPlaceholder;

    /**
     * The picture shown here is not set from this activity's result; it is reloaded by
     * setProfilePicture whenever a RetrievedPlayerProfile event arrives.
     */
    private View.OnClickListener onClickPictureEditor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), PictureSelectorActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PICTURE_SELECTOR);
        }
    };

    private View.OnClickListener onClickAboutEditor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String currentAbout = "";
            // When both the original and the pending about-me are null, the empty string is sent;
            // otherwise the button text is sent only if the pending value is non-empty, so the red
            // prompt text never reaches AboutMeActivity as a draft.
            if (!(mEditProfile.mCurrentAboutMe==null && mProfileNew.about_me==null)) {
                if (!mProfileNew.about_me.equals("")) {
                    currentAbout = mAboutButton.getText().toString();
                }
            }
            Intent intent = new Intent(getBaseContext(), AboutMeActivity.class);
            intent.putExtra(ARG_MESSAGE, currentAbout);
            startActivityForResult(intent, REQUEST_CODE_ABOUT_ME);
        }
    };

    /** Handles selecting properties of their ethnicity */
    private View.OnClickListener onCreateEthnicity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the dialog alone marks the profile as edited, so back will trigger a save
            // even if the dialog is then cancelled.
            setEdited();
            final String[] mItems = new String[mEditProfile.ethnicity.size()];
            final boolean[] checked = new boolean[mEditProfile.ethnicity.size()];

            // An option is pre-checked when some current ethnicity has id equal to its index plus
            // one, so ids are read as 1-based positions: an ethnicity with id 3 checks the item at
            // index 2; an empty current list leaves every box false.
            for (int i = 0; i < mEditProfile.ethnicity.size(); i++) {
                mItems[i] = mEditProfile.ethnicity.get(i).toString();

                boolean isFound = false;
                for (Ethnicity ethnicity: mEditProfile.mCurrentEthnicity) {
                    isFound = ethnicity.getId()-1 == i;

                    if (isFound) {
                        checked[i] = true;
                        break;
                    } else {
                        checked[i] = false;
                    }
                }
            }

            if (Utils.isWindowTokenValid(ProfileEditorActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditorActivity.this);

                builder.setTitle(getString(R.string.select));

                // The dialog shares the checked array, so each toggle is recorded there and read
                // back only when OK is pressed; cancelling leaves both profile objects untouched.
                builder.setMultiChoiceItems(mItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        Timber.d(mEditProfile.mCurrentEthnicity.toString());
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(getString(R.string.ok_u), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK, both lists are rebuilt from scratch in option order: the ids go
                        // into mProfileNew for saving, and the objects go into mEditProfile so
                        // setEthnicity renders the new choice.
                        mProfileNew.ethnicity = new ArrayList<>();
                        List<Ethnicity> current = new ArrayList<>();

                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                mProfileNew.ethnicity.add(mEditProfile.ethnicity.get(i).getId());
                                current.add(mEditProfile.ethnicity.get(i));
                            }
                        }

                        mEditProfile.mCurrentEthnicity = current;
                        setEthnicity();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    private View.OnClickListener onCreateReligion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the ethnicity dialog: opening marks the profile as edited, and
            // pre-checks use id minus one as the option index.
            setEdited();
            final String[] mItems = new String[mEditProfile.religion.size()];
            final boolean[] checked = new boolean[mEditProfile.religion.size()];

            for (int i = 0; i < mEditProfile.religion.size(); i++) {
                mItems[i] = mEditProfile.religion.get(i).toString();

                boolean isFound = false;
                for (Religion religion: mEditProfile.mCurrentReligion) {
                    isFound = religion.getId()-1 == i;

                    if (isFound) {
                        checked[i] = true;
                        break;
                    } else {
                        checked[i] = false;
                    }
                }
            }

            if (Utils.isWindowTokenValid(ProfileEditorActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditorActivity.this);

                builder.setTitle(getString(R.string.select));

                builder.setMultiChoiceItems(mItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(getString(R.string.ok_u), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the religion ids to save and the objects to display from the
                        // checked flags, then refreshes the button label.
                        mProfileNew.religion = new ArrayList<>();
                        List<Religion> current = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                mProfileNew.religion.add(mEditProfile.religion.get(i).getId());
                                current.add(mEditProfile.religion.get(i));
                            }
                        }

                        mEditProfile.mCurrentReligion = current;
                        setReligion();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    private View.OnClickListener onCreateTags = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the ethnicity, religion and open-to dialogs, tags are pre-checked by
            // comparing ids directly, not by treating the id as a position.
            setEdited();
            final String[] mItems = new String[mEditProfile.tags.size()];
            final boolean[] checked = new boolean[mEditProfile.tags.size()];

            for (int i = 0; i < mEditProfile.tags.size(); i++) {
                mItems[i] = mEditProfile.tags.get(i).toString();
                long tagId = mEditProfile.tags.get(i).getId();
                Timber.v("tag id=%s", mEditProfile.tags.get(i).getId());

                boolean isFound = false;

                // The loop stops at the first current tag with the same id; if none matches, the
                // flag stays false.
                for (Tag tag: mEditProfile.mCurrentTags) {
                    isFound = tag.getId() == tagId;

                    if (isFound) {
                        checked[i] = true;
                        break;
                    } else {
                        checked[i] = false;
                    }
                }
            }

            if (Utils.isWindowTokenValid(ProfileEditorActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditorActivity.this);

                builder.setTitle(getString(R.string.select));

                builder.setMultiChoiceItems(mItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(getString(R.string.ok_u), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the saved tag ids and the displayed tags with the checked
                        // options, then lets setTags update the label and the select-three prompt.
                        mProfileNew.tags = new ArrayList<>();
                        List<Tag> current = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                mProfileNew.tags.add(mEditProfile.tags.get(i).getId());
                                current.add(mEditProfile.tags.get(i));
                            }
                        }

                        mEditProfile.mCurrentTags = current;
                        setTags();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    private View.OnClickListener onCreateOpenTo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built from potentialOpenToValues and pre-checked by the same id-minus-one position
            // rule, so an open-to id of 1 checks the first option.
            setEdited();
            final String[] mItems = new String[mEditProfile.potentialOpenToValues.size()];
            final boolean[] checked = new boolean[mEditProfile.potentialOpenToValues.size()];

            for (int i = 0; i < mEditProfile.potentialOpenToValues.size(); i++) {
                mItems[i] = mEditProfile.potentialOpenToValues.get(i).toString();

                boolean isFound = false;
                for (OpenTo openTo: mEditProfile.mCurrentOpenTo) {
                    isFound = openTo.getId()-1 == i;

                    if (isFound) {
                        checked[i] = true;
                        break;
                    } else {
                        checked[i] = false;
                    }
                }
            }

            if (Utils.isWindowTokenValid(ProfileEditorActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditorActivity.this);

                builder.setTitle(getString(R.string.select));

                builder.setMultiChoiceItems(mItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(getString(R.string.ok_u), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the open-to ids to save and the objects to display; checking
                        // nothing yields empty lists, and setOpenTo then shows the select-one
                        // prompt.
                        mProfileNew.openTo = new ArrayList<>();
                        List<OpenTo> current = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                mProfileNew.openTo.add(mEditProfile.potentialOpenToValues.get(i).getId());
                                current.add(mEditProfile.potentialOpenToValues.get(i));
                            }
                        }

                        mEditProfile.mCurrentOpenTo = current;
                        setOpenTo();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // intentIsMissingExtras must run first because it fills mEditProfile, which every later
        // step reads; on failure the activity finishes without inflating a layout.
        if (intentIsMissingExtras(ACTIVITY_NAME, getIntent())) {
            finish();
        } else {
            // Builds mProfileNew before the views exist, so listeners such as the height spinner's
            // always find it non-null.
            initNewProfile();

            // Loaded before setProfilePicture so Picasso can show it while the photo downloads.
            mPhotoPlaceholder = getPhotoPlaceholder();

            setContentView(R.layout.activity_profile_editor);
            mProfileIcon = (ImageView) findViewById(R.id.profile_icon);
            mTagsTitle = (TextView) findViewById(R.id.tags_title);
            mOpenToTitle = (TextView) findViewById(R.id.open_to_title);
            mTagButton = (Button) findViewById(R.id.tag_button);
            mEthnicityButton = (Button) findViewById(R.id.ethnicity_button);
            mPictureButton = (Button) findViewById(R.id.picture_button);
            mAboutButton = (Button) findViewById(R.id.about_button);
            mReligionButton = (Button) findViewById(R.id.religion_button);
            mOpenToButton = (Button) findViewById(R.id.open_to_button);

            mPictureButton.setOnClickListener(onClickPictureEditor);
            mAboutButton.setOnClickListener(onClickAboutEditor);
            mEthnicityButton.setOnClickListener(onCreateEthnicity);
            mReligionButton.setOnClickListener(onCreateReligion);
            mTagButton.setOnClickListener(onCreateTags);
            mOpenToButton.setOnClickListener(onCreateOpenTo);

            // Each setter renders one field from mEditProfile; setHeight also installs the spinner
            // listener that writes into mProfileNew.
            setUpActionBar();
            setHeight();
            setEthnicity();
            setReligion();
            setTags();
            setOpenTo();
            setProfilePicture();
            setAboutButton();
            // Rebuilds mProfileNew again from mEditProfile, so the pending values once more equal
            // the parsed profile after all fields have been rendered.
            initNewProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending DoneRunnable so a delayed close does not run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels photo loads started by setProfilePicture, which tags each request with this
        // activity.
        Picasso.with(this).cancelTag(this);
    }

    /**
     * Returns true and calls failedToOpen when the intent, its extras or the JSON extra is
     * missing, or when Gson cannot parse the JSON; on success it leaves mEditProfile filled as a
     * side effect.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean intentIsMissingExtras(@NonNull String activityName, @Nullable Intent intent) {
        boolean isMissing = false;

        if (intent == null) {
            Timber.w(new MissingIntentException(), "Intent cannot be null for %s", activityName);
            failedToOpen(activityName);

            isMissing = true;
        } else {
            Bundle extras = intent.getExtras();

            if (extras == null) {
                Timber.w(new MissingIntentExtrasException(activityName), "Intent extras cannot be null for %s", activityName);
                failedToOpen(activityName);
                isMissing = true;
            } else {
                String json = extras.getString(ARG_JSON);

                if (StringUtils.isBlank(json)) {
                    Timber.w(new MissingIntentExtrasException(activityName), "Some intent extras are invalid for %s", activityName);
                    failedToOpen(activityName);
                    isMissing = true;
                } else {
                    try {
                        Gson gson = new Gson();
                        // Any exception from Gson is treated like a missing extra, so malformed
                        // JSON never reaches the rest of onCreate.
                        mEditProfile = gson.fromJson(json, EditProfile.class);
                    } catch (Exception ex) {
                        Timber.w(new MissingIntentExtrasException(activityName), "Some intent extras are invalid for %s", activityName);
                        failedToOpen(activityName);
                        return true;
                    }

                    // Gives open-to an empty list when the JSON lacks it, so initNewProfile and
                    // setOpenTo can iterate and call size without a null check.
                    if (mEditProfile.mCurrentOpenTo == null) {
                        mEditProfile.mCurrentOpenTo = new ArrayList<>();
                    }

                    // Photos are cleared from the parsed data before fixData runs.
                    mEditProfile.mCurrentPhotos = null;
                    mEditProfile.fixData();
                }
            }
        }

        return isMissing;
    }

    /**
     * Copies only ids, in the same order, from each current-selection list into a fresh
     * SaveProfile, plus the about-me text and the current height's id; mEditProfile must already
     * be parsed.
     */
    private void initNewProfile() {
        mProfileNew = new SaveProfile();
        mProfileNew.tags = new ArrayList<>();

        for (int i = 0; i < mEditProfile.mCurrentTags.size(); i++) {
            mProfileNew.tags.add(mEditProfile.mCurrentTags.get(i).getId());
        }

        mProfileNew.ethnicity = new ArrayList<>();
        for (int i = 0; i < mEditProfile.mCurrentEthnicity.size(); i++) {
            mProfileNew.ethnicity.add(mEditProfile.mCurrentEthnicity.get(i).getId());
        }

        mProfileNew.religion = new ArrayList<>();
        for (int i = 0; i < mEditProfile.mCurrentReligion.size(); i++) {
            mProfileNew.religion.add(mEditProfile.mCurrentReligion.get(i).getId());
        }

        mProfileNew.openTo = new ArrayList<>();
        for (int i = 0; i < mEditProfile.mCurrentOpenTo.size(); i++) {
            mProfileNew.openTo.add(mEditProfile.mCurrentOpenTo.get(i).getId());
        }

        mProfileNew.about_me = mEditProfile.mCurrentAboutMe;
        // A height id of 0 means no height has been set; setHeight relies on this to add its hint
        // entry.
        mProfileNew.height = mEditProfile.mCurrentHeight.getId();
    }

    private void setUpActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.edit_profile));
        }
    }

    /**
     * Called by EventBus when the player profile has been retrieved. Shows the saved message
     * if local changes have been saved, and reloads the profile picture.
     * @param event RetrievedPlayerProfile
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RetrievedPlayerProfile event) {
        Timber.v("RetrievedPlayerProfile");

        if (!event.getSuccess()) {
            Timber.v("Not successful RetrievedPlayerProfile");
        } else {
            PlayerProfile p = event.getApiResponse();

            if (p == null) {
                Timber.v("RetrievedPlayerProfile, but profile is null");
            } else {
                p.getResult();

                Timber.v("mIsEdited=%s", mIsEdited);

                // The saved message appears only when a fetch was requested, an earlier retrieval
                // already set mLoaded, and edits are pending. Trace: onResume resets mLoaded, the
                // first retrieval sets it, then back saves, and the retrieval that follows
                // SavedProfile meets all three conditions.
                if (mRequested && mLoaded && mIsEdited) {
                    Timber.v("Local changes have been saved to Hinge servers");
                    showSavedMessage();
                } else if (!mLoaded) {
                    Timber.v("Loaded profile for the first time");
                    mLoaded = true;
                }

                // Every successful, non-null retrieval reloads the photo, which also picks up a
                // picture changed in PictureSelectorActivity.
                setProfilePicture();
            }
        }
    }

    /**
     * Called by EventBus when saving the profile has finished. On success, calls
     * {@link HingeAPI#getCachedPlayerProfile(String)} to load new settings from Hinge API;
     * on failure, shows an error message.
     * @param event SavedProfile
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SavedProfile event) {
        Timber.v("SavedProfile");
        if (!event.getSuccess()) {
            Timber.v("SavedProfile indicates failure");
            showErrorMessage(getString(R.string.load_fail));
        } else {
            // Refetching the profile is what produces the RetrievedPlayerProfile event that leads
            // to showSavedMessage and the delayed close.
            HingeAPI.getInstance().getCachedPlayerProfile(TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sticky event is posted by showCrouton after a save, so it can already exist when the
        // editor is reopened; its presence marks the profile as edited.
        ProfileNeedRefresh profileNeedRefresh = EventBus.getDefault().getStickyEvent(ProfileNeedRefresh.class);
        if (profileNeedRefresh!=null) {
            Timber.v("Inform SelfProfileFragment there have been changes with ProfileNeedRefresh");
            setEdited();
        }

        Timber.v("Requesting getCachedPlayerProfile");
        // Resets mLoaded so the first retrieval after each resume counts as the initial load, not
        // as confirmation of a save.
        mRequested = true;
        mLoaded = false;
        HingeAPI.getInstance().getCachedPlayerProfile(TAG);
    }

    /**
     * A null or empty about-me shows the prompt in red; otherwise the text is shown and the color
     * set by the layout is left as is.
     */
    private void setAboutButton() {
        if (mEditProfile.mCurrentAboutMe == null || mEditProfile.mCurrentAboutMe.equals("")) {
            mAboutButton.setText(getString(R.string.say_something_about_yourself));
            mAboutButton.setTextColor(getResources().getColor(R.color.red));
        } else {
            mAboutButton.setText(mEditProfile.mCurrentAboutMe);
        }
    }

    private void setEthnicity() {
        // A list renders as "[a, b]", so cutting the first and last characters leaves "a, b"; an
        // empty list gives "[]", which becomes "" and is then replaced by the optional label.
        String currentEthnicity = mEditProfile.mCurrentEthnicity.toString();
        currentEthnicity = currentEthnicity.substring(1, currentEthnicity.length()-1);

        if (mEditProfile.mCurrentEthnicity.size() < 1) {
            currentEthnicity = getString(R.string.optional);
        }
        mEthnicityButton.setText(currentEthnicity);
    }

    private void setTags() {
        String tags = mEditProfile.mCurrentTags.toString();
        tags = tags.substring(1, tags.length()-1);
        if (mEditProfile.mCurrentTags.size() < 1 ) {
            tags = getString(R.string.select_3);
        }

        // Fewer than three tags switches the title to the select-three prompt; three or more shows
        // the plain title.
        if (mEditProfile.mCurrentTags.size() < 3) {
            mTagsTitle.setText(getString(R.string.tags_u_select_3));
        } else {
            mTagsTitle.setText(getString(R.string.tags_u));
        }

        mTagButton.setText(tags);
    }

    private void setOpenTo() {
        String openTo = mEditProfile.mCurrentOpenTo.toString();
        // Removes every square bracket, including any inside option labels, instead of trimming
        // only the outer pair.
        openTo = openTo.replace("[", "").replace("]", "");

        if (mEditProfile.mCurrentOpenTo.size() < 1) {
            openTo = getString(R.string.select_1);
            mOpenToTitle.setText(getString(R.string.open_to_u_select_1));
        } else {
            mOpenToTitle.setText(getString(R.string.open_to_u));
        }

        mOpenToButton.setText(openTo);
    }

    /**
     * Same rendering as setEthnicity: the list text without its brackets, or the optional label
     * when nothing is selected.
     */
    private void setReligion() {
        String currentReligion = mEditProfile.mCurrentReligion.toString();
        currentReligion = currentReligion.substring(1, currentReligion.length()-1);

        if (mEditProfile.mCurrentReligion.size() < 1) {
            currentReligion = getString(R.string.optional);
        }

        mReligionButton.setText(currentReligion);
    }

    /**
     * Records pending changes so onBackPressed saves instead of finishing, and asks the framework
     * to rebuild the options menu.
     */
    void setEdited() {
        mIsEdited = true;
        invalidateOptionsMenu();
    }

    /**
     * Fills the height spinner and selects the user's current height; adds a hint entry
     * when no height has been set yet.
     */
    public void setHeight() {
        final List<Height> heights = mEditProfile.height;
        long userHeight = mEditProfile.mCurrentHeight.getId();

        Spinner spinner = (Spinner) findViewById(R.id.height_spinner);
        // When no height is set, a hint entry with id 0 is appended to the end of the option list
        // itself. Example: with 10 heights, the hint becomes index 10.
        if (userHeight == 0) {
            Height defaultHeight = new Height();
            defaultHeight.setId(0);
            defaultHeight.setLabel(getString(R.string.enter_height));
            heights.add(defaultHeight);
        }

        // The values array is given to the adapter before it is filled and is filled in place by
        // the loop below.
        String[] values = new String[heights.size()];
        SpinnerHintArrayAdapter<String> adapter = new SpinnerHintArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values);
        // Fallback selection when no height id matches the user's; with the hint appended, id 0
        // matches it, so the hint is selected.
        long userHeightIndex = adapter.getCount();
        for (int i = 0; i < heights.size(); i++) {
            values[i] = heights.get(i).getLabelString();

            // No break, so if several heights share the id, the last one wins.
            if (heights.get(i).getId() == userHeight) {
                userHeightIndex = i;
            }
        }

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (heights != null) {
                    Height height = heights.get(position);
                    if (height != null && mProfileNew != null) {
                        long oldId = mProfileNew.height;
                        long newId = height.getId();

                        // Choosing the hint (id 0) or re-selecting the current height does not
                        // mark an edit, but the id is still stored, so mProfileNew.height can
                        // become 0.
                        if (newId != 0 && newId != oldId) {
                            setEdited();
                        }

                        // Stores the height id
                        mProfileNew.height = newId;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection is applied after the listener is attached, so the listener also sees it;
        // the checks above keep that from counting as an edit.
        spinner.setSelection((int) userHeightIndex);
    }

    /**
     * Does nothing when the stored picture URL is blank, leaving the layout's image in place.
     */
    private void setProfilePicture() {
        String profilePicture = PlayerInfoQueryHandler.getProfilePicture();
        if (StringUtils.isNotBlank(profilePicture)) {
            CropCircleTransformation transformation = new CropCircleTransformation.Builder(this)
                            .resizeDimen(R.dimen.profile_editor_icon_width,
                                    R.dimen.profile_editor_icon_height)
                            .crop(BaseTransformation.CropType.TOP_CENTER)
                            .build();

            // The result is not stored in Picasso's memory cache, and the request is tagged with
            // this activity so onDestroy can cancel it.
            RequestCreator requestCreator = Picasso.with(this)
                    .load(profilePicture)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .tag(this)
                    .transform(transformation);

            if (mPhotoPlaceholder != null) {
                requestCreator.placeholder(mPhotoPlaceholder);
            }

            requestCreator.into(mProfileIcon);
        }
    }

    /**
     * Placeholder shown until the profile photo has been loaded.
     *
     * @return Drawable (depending on the user's gender)
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Nullable
    public Drawable getPhotoPlaceholder() {
        // The gender preference defaults to "M" when it is unset, and SettingsUtils maps it to a
        // drawable resource.
        String gender = Prefs.get(Prefs.Storage.USER_SETTINGS).getString("gender", "M");
        // Context.getDrawable exists only from Lollipop on; older versions use the Resources
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawable(SettingsUtils.getPlaceHolder(gender));
        }
        return getResources().getDrawable(SettingsUtils.getPlaceHolder(gender));
    }

    /**
     * Posts the whole pending SaveProfile; the outcome arrives as a SavedProfile event.
     */
    private void saveChanges() {
        showSavingMessage();

        HingeAPI.getInstance().postPlayerProfile(mProfileNew, TAG);
    }

    /**
     * A null message changes nothing. An empty message marks an edit, clears the pending about-me
     * and shows the red prompt. Any other text is stored and shown in grey.
     */
    protected void setAboutMe(String message) {
        if (message!=null) {
            setEdited();
            if (message.length() > 0) {
                mAboutButton.setText(message);
                mAboutButton.setTextColor(getResources().getColor(R.color.grey_text));
                mProfileNew.about_me = message;
            } else {
                mProfileNew.about_me = message;
                mAboutButton.setText(getString(R.string.say_something_about_yourself));
                mAboutButton.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child activities are ignored, so the about-me text stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ABOUT_ME) {
                setAboutMe(data.getStringExtra(ARG_MESSAGE));
            } else if (requestCode == REQUEST_CODE_PICTURE_SELECTOR) {

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editprofile, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Without edits the activity closes at once; with edits it stays open until a save result
        // closes it through showCrouton and delayedClose.
        if (!mIsEdited) {
            Timber.v("Finishing activity");
            finish();
        } else {
            Timber.v("Saving changes");
            saveChanges();
        }
    }

    protected void showSavingMessage() {
        final ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            // Disables the action bar home button while the save is in flight.
            ab.setHomeButtonEnabled(false);
        }

        CroutonEvent croutonEvent = new CroutonEvent.Builder(getString(R.string.saving), CroutonEvent.ContentType.Loading).build();
        EventBus.getDefault().post(croutonEvent);
    }

    protected void showSavedMessage() {
        // Clears the edit flag before posting, so a later retrieval cannot show the saved message
        // twice.
        if (mIsEdited) {
            mIsEdited = false;

            CroutonEvent croutonEvent = new CroutonEvent.Builder(getString(R.string.saved), CroutonEvent.ContentType.Saved).build();
            EventBus.getDefault().post(croutonEvent);
        }
    }

    /**
     * Posting a Failure crouton leads showCrouton to close the activity after
     * CLOSE_ON_ERROR_DELAY.
     */
    public void showErrorMessage(String message) {
        CroutonEvent croutonEvent = new CroutonEvent.Builder(message, CroutonEvent.ContentType.Failure).build();
        EventBus.getDefault().post(croutonEvent);
    }

    @Override
    public void showCrouton(@NonNull CroutonEvent event) {
        CroutonEvent.ContentType contentType = event.getContentType();
        // Saved croutons are not shown by this activity; every other type goes to the base class
        // as usual.
        if (contentType != CroutonEvent.ContentType.Saved) {
            super.showCrouton(event);
        }

        // Saved marks the profile for refresh with a sticky event and closes after 100 ms; Failure
        // closes after 2000 ms, once the error has been visible; Loading and other types keep the
        // activity open.
        switch (contentType) {
            case Saved:
                EventBus.getDefault().postSticky(new ProfileNeedRefresh(true));
                delayedClose(false);
                break;
            case Failure:
                delayedClose(true);
                break;
        }
    }

    public void delayedClose(boolean error) {
        // error=true waits CLOSE_ON_ERROR_DELAY (2000 ms); error=false waits CLOSE_VIEW_DELAY (100
        // ms).
        long delay = error ? CLOSE_ON_ERROR_DELAY : CLOSE_VIEW_DELAY;
        mHandler.postDelayed(new DoneRunnable(this), delay);
    }

    /**
     * Finishes the activity if it still exists; holds only a weak reference to it.
     */
    static final class DoneRunnable implements Runnable {

        /**
         * The weak reference keeps a queued close from holding the activity in memory; onDestroy
         * also removes the queued runnable.
         */
        private final WeakReference<ProfileEditorActivity> mActivity;

        protected DoneRunnable(ProfileEditorActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ProfileEditorActivity editorActivity = mActivity.get();
            // Null means the activity has already been collected, so there is nothing to finish.
            if (editorActivity != null) {
                editorActivity.finish();
            }
        }
    }

}
