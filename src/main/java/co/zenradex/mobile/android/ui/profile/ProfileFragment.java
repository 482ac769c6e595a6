/*
 * Displays a single profile in a fragment. The arguments give a match id, an fbid and a type
 * string, and the type picks both the cached-profile request and how the screen is laid out. On
 * resume, a fragment with no profile yet asks HingeAPI for it under TAG and waits; the
 * RetrievedSubjectProfile event stores the Result in mProfile, and updateProfileUI fills every
 * section from its Subject, hiding sections whose data is missing. Views are bound in
 * onCreateView, so setScrollCallback must come before it and the UI setters only after it. An
 * OpenProfileGalleryEvent opens GalleryActivity, whose result is passed back to the hosting
 * ProfileActivity.
 */
package co.zenradex.mobile.android.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.activities.GalleryActivity;
import co.zenradex.mobile.android.events.OpenProfileGalleryEvent;
import co.zenradex.mobile.android.events.hinge.RetrievedSubjectProfile;
import co.zenradex.mobile.android.models.profile.Education;
import co.zenradex.mobile.android.models.profile.Friend;
import co.zenradex.mobile.android.models.profile.Height;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.ProfileInfo;
import co.zenradex.mobile.android.models.profile.ProfileType;
import co.zenradex.mobile.android.models.profile.Religion;
import co.zenradex.mobile.android.models.profile.Result;
import co.zenradex.mobile.android.models.profile.Subject;
import co.zenradex.mobile.android.models.profile.SubjectProfile;
import co.zenradex.mobile.android.ui.ObservableRecyclerView;
import co.zenradex.mobile.android.utils.ObservableScrollView;
import co.zenradex.mobile.android.utils.PhotoEvent;
import co.zenradex.mobile.android.utils.Sequence;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.utils.metrics.PerfTimersContainer;
import co.zenradex.mobile.android.widget.ProfileSection;

import com.appsee.Appsee;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ProfileFragment extends Fragment {
    /**
     * Passed as the request tag in refreshProfile and checked on RetrievedSubjectProfile events,
     * so the fragment only accepts responses to its own requests.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Type values for which refreshProfile issues a request: a mutual save uses the cached match
     * profile and a potential match uses the cached potential profile; any other type sends
     * nothing.
     */
    public static final String MUTUAL_SAVE = "mutual_save";
    public static final String POTENTIAL_MATCH = "potential_match";

    /**
     * Request codes are drawn from the shared Sequence when the class loads; onActivityResult acts
     * only on the gallery code.
     */
    private static final int REQUEST_CODE_GALLERY = Sequence.get().nextInt();
    protected static final int REQUEST_CODE_EDIT_PROFILE = Sequence.get().nextInt();

    /**
     * Null until a successful RetrievedSubjectProfile arrives; onResume treats null as not yet
     * fetched and asks for it again.
     */
    @Nullable
    protected Result mProfile;
    @Nullable
    protected Menu mMenu;

    LinearLayout mMainWrapper;

    RecyclerView mFriendsView;
    PhotoAdapter mPhotoAdapter;
    ObservableRecyclerView mPhotoGallery;
    FriendAdapter mFriendAdapter;
    TextView mTextUsername;
    LinearLayout mTextAboutLine;
    LinearLayout mProfileSectionLine;
    ProfileSection mSectionSchool;
    ProfileSection mSectionWork;
    ProfileSection mSectionHometown;
    ProfileSection mSectionHeight;
    ProfileSection mSectionReligion;
    ProfileSection mSectionTags;
    ProfileSection mSectionOpenTo;
    ProfileSection mSectionFriends;
    LinearLayout mSectionWrapper;
    TextView mTextLocation;
    TextView mTextAbout;
    TextView mConnectedText;
    /**
     * Stored by setScrollCallback and handed to the scroll view only in onCreateView, so it must
     * be set before the view is created.
     */
    ObservableScrollView.Callbacks mScrollCallback;
    ObservableScrollView mObservableScrollView;

    LinearLayout mProgress;
    ProgressBar mProgressBar;

    /**
     * Filled from the fragment arguments in onCreate. refreshProfile needs all three non-null, and
     * mType also drives the menu, layout padding, name format and photo types.
     */
    @Nullable
    private String mType;
    @Nullable
    private String mFbid;
    @Nullable
    private String mMatchId;

    ImageView mCoverPhoto;
    /**
     * Keeps the cover-photo load target reachable, because Picasso holds targets only weakly and a
     * local variable could be collected before the image arrives.
     */
    PerfTimersContainer mCoverPhotoContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hook for subclasses; it does nothing here.
        onActivityAttached(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());

        // Must run before onCreateView, which reads mType through getProfileType when building the
        // photo adapter.
        parseArguments();

        // Without this call the framework never calls onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is checked first because EventBus throws when the same subscriber registers
        // twice. onPause undoes it, so events are only handled while the fragment is resumed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Only a fragment without a profile marks the screen in Appsee and starts a fetch; a
        // fragment resumed with data just reapplies padding and photos.
        if (mProfile == null) {
            Appsee.startScreen(getResources().getString(R.string.appsee_event_profile));
            refreshProfile();
        }
        validateSectionLayout();
        setPhotos();

        // Paired with the removal in onPause, so listeners do not pile up across resume cycles.
        mPhotoGallery.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        mPhotoGallery.removeOnScrollListener(onScrollListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipped once detached, since Picasso.with needs the activity.
        if (isAdded()) {
            Picasso picasso = Picasso.with(getActivity());
            // Cancels the cover-photo load started in setCover, which was tagged with this
            // fragment.
            picasso.cancelTag(this);

            Result profile = getProfile();
            if (profile != null) {
                PicassoTools.clear(picasso, profile);
            }

            if (getActivity() != null) {
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Only the user's own profile gets the selfprofile menu; other types show no extra items.
        if (ProfileUtils.isPlayer(mType)) {
            inflater.inflate(R.menu.selfprofile, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        mObservableScrollView = rootView.findViewById(R.id.scroller);
        mConnectedText = rootView.findViewById(R.id.connected_text);
        mMainWrapper = rootView.findViewById(R.id.main_wrapper);
        mSectionWrapper = rootView.findViewById(R.id.section_wrapper);

        mFriendsView = rootView.findViewById(R.id.friends_view);
        // Spacing between friend thumbnails in the horizontal list.
        int dividerWidth = ImageUtils.getDimensionPixelSize(getActivity(), R.dimen.profile_friend_list_item_divider_width);
        mFriendsView.addItemDecoration(new HorizontalDividerItemDecoration(dividerWidth));
        mFriendsView.setLayoutManager(new FriendLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL));

        mProgress = rootView.findViewById(R.id.progress);
        mProgressBar = rootView.findViewById(R.id.marker_progress);

        mTextUsername = rootView.findViewById(R.id.text_username);
        mTextLocation = rootView.findViewById(R.id.text_location);
        mTextAbout = rootView.findViewById(R.id.text_about);
        mSectionWork = rootView.findViewById(R.id.section_work);
        mSectionSchool = rootView.findViewById(R.id.section_school);
        mSectionHometown = rootView.findViewById(R.id.section_hometown);
        mSectionHeight = rootView.findViewById(R.id.section_height);
        mSectionReligion = rootView.findViewById(R.id.section_religion);
        mSectionTags = rootView.findViewById(R.id.section_tags);
        mSectionOpenTo = rootView.findViewById(R.id.section_open_to);
        mSectionFriends = rootView.findViewById(R.id.section_friends);

        mTextAboutLine = rootView.findViewById(R.id.text_about_line);
        mProfileSectionLine = rootView.findViewById(R.id.profile_section_line);

        mCoverPhoto = rootView.findViewById(R.id.profile_cover);

        mObservableScrollView.setCallbacks(mScrollCallback);

        // The adapter's type follows mType, so the arguments must already be parsed.
        mPhotoAdapter = new PhotoAdapter(getActivity(), getProfileType());
        mPhotoGallery = rootView.findViewById(R.id.photo_gallery);
        int photoItemDividerWidth = ImageUtils.getDimensionPixelSize(getActivity(), R.dimen.profile_carousel_item_divider_width);
        mPhotoGallery.addItemDecoration(new HorizontalDividerItemDecoration(photoItemDividerWidth));
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int photoItemWidth = ImageUtils.getDimensionPixelSize(getActivity(), R.dimen.profile_carousel_item_width);
        // Centers one carousel item and its divider on screen. With a 1080 px display, a 900 px
        // item and a 20 px divider, each side gets (1080 - 900 - 20) / 2 = 80 px; integer division
        // drops any odd pixel.
        int sidePadding = (point.x - photoItemWidth - photoItemDividerWidth) / 2;
        mPhotoGallery.setPadding(sidePadding, 0, sidePadding, 0);
        mPhotoGallery.setLayoutManager(new PhotoLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL));
        mPhotoGallery.setAdapter(mPhotoAdapter);

        return rootView;
    }

    private void validateSectionLayout() {
        int pushDown;
        // Own and matched profiles use the smaller bottom padding, and every other type, including
        // null, uses the regular one. Left, top and right padding are kept as they are.
        if (ProfileUtils.isPlayer(mType) || ProfileUtils.isMatch(mType)) {
            pushDown = getActivity().getResources().getDimensionPixelOffset(R.dimen.profile_fragment_section_wrapper_small_paddingBottom);
        } else {
            pushDown = getActivity().getResources().getDimensionPixelOffset(R.dimen.profile_fragment_section_wrapper_paddingBottom);
        }

        mSectionWrapper.setPadding(mSectionWrapper.getPaddingLeft(), mSectionWrapper.getPaddingTop(), mSectionWrapper.getPaddingRight(), pushDown);
    }

    protected void onActivityAttached(Activity activity) {
    }

    private void parseArguments() {
        // Missing arguments leave all three fields null, in which case refreshProfile requests
        // nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMatchId = bundle.getString(ProfileActivity.ARG_ID);
            mType = bundle.getString(ProfileActivity.ARG_TYPE);
            mFbid = bundle.getString(ProfileActivity.ARG_FBID);
        }
    }

    private void refreshProfile() {
        // The request completes asynchronously, and the answer comes back as a
        // RetrievedSubjectProfile event tagged with TAG.
        if ((mType != null) && (mMatchId != null) && (mFbid != null)) {
            switch (mType) {
                case MUTUAL_SAVE:
                    HingeAPI.getInstance().getCachedMatchProfile(mMatchId, mFbid, TAG);
                    break;
                case POTENTIAL_MATCH:
                    HingeAPI.getInstance().getCachedPotentialProfile(mMatchId, mFbid, TAG);
                    break;
            }
        }
    }

    public void setScrollCallback(ObservableScrollView.Callbacks callback) {
        mScrollCallback = callback;
    }

    /**
     * INVISIBLE keeps the progress view's space in the layout, unlike GONE.
     */
    public void hideProgress() {
        mProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Only valid after onCreateView has bound mCoverPhoto.
     */
    public void moveCoverPhoto(float translationY) {
        mCoverPhoto.setTranslationY(translationY);
    }

    protected void setPhotos() {
        // Does nothing before a profile has loaded or while detached.
        if (isAdded() && mProfile != null) {
            List<Photo> photos = mProfile.getPhotos();

            if (photos == null) {
                photos = new ArrayList<>();
            }

            // With no gallery photos, the profile's single picture is shown instead. When the
            // empty list came from the profile, that photo is added to the profile's own list.
            if (photos.isEmpty()) {
                photos.add(new Photo(mProfile.getPicture()));
            }

            mPhotoAdapter.setPhotos(photos);
            // Also posted to the bus, so other subscribers see the same list the adapter shows.
            EventBus.getDefault().post(new PhotoEvent(photos));
        }
    }

    /**
     * Maps mType to ProfileType; a null or unrecognized type logs a warning with a stack trace and
     * falls back to USER.
     */
    public ProfileType getProfileType() {
        if (ProfileUtils.isPlayer(mType)) {
            return ProfileType.USER;
        } else if (ProfileUtils.isMatch(mType)) {
            return ProfileType.MATCH;
        } else if (ProfileUtils.isPotential(mType)) {
            return ProfileType.POTENTIAL;
        }

        Timber.w(new Exception("Unexpected profile type."), "Unexpected profile type.");
        return ProfileType.USER;
    }

    protected void setHingeFriends() {
        if (getProfile() == null || getSubject() == null) {
            return;
        }

        int hingeFriendCount = getSubject().getHinge_friends_count();

        StringBuilder sb = new StringBuilder();

        // A count of 0 hides the section and leaves the text empty, so it is not shown again
        // below. A count of 1 gives "1 friend on Hinge", and any other count, such as 4, gives "4
        // friends on Hinge".
        switch (hingeFriendCount) {
            case 0: {
                mSectionFriends.setVisibility(View.GONE);
                break;
            }
            case 1: {
                sb.append(hingeFriendCount).append(" friend on Hinge");
                break;
            }
            default: {
                sb.append(hingeFriendCount).append(" friends on Hinge");
                break;
            }
        }

        String hingeFriendsString = sb.toString();

        if (StringUtils.isNotBlank(hingeFriendsString)) {
            mSectionFriends.setVisibility(View.VISIBLE);
            mSectionFriends.setText(hingeFriendsString);
        }
    }

    protected void setFriends() {
        ArrayList<Friend> friends = getProfile().getFriends();

        // The adapter is created once and reused on later updates.
        if (mFriendAdapter == null) {
            mFriendAdapter = new FriendAdapter(getActivity(), getProfileType());
            mFriendsView.setAdapter(mFriendAdapter);
        }

        // Sorting uses Friend's natural ordering and reorders the profile's own list in place.
        if (!friends.isEmpty()) {
            Collections.sort(friends);
            mFriendAdapter.setFriends(friends);
        }
    }

    protected void setWork() {
        String work = getWork();
        // Only hides the section and never sets it visible, so its visibility otherwise stays as
        // the layout or an earlier call left it.
        if (StringUtils.isNotBlank(work)) {
            mSectionWork.setText(work);
        } else {
            mSectionWork.setVisibility(View.GONE);
        }
    }

    protected void setEducation() {
        List<Education> educationList = getEducationHistory();

        if (!educationList.isEmpty()) {
            final String education = Subject.getEducationString(getEducationHistory());
            mSectionSchool.setText(education);
        } else {
            mSectionSchool.setVisibility(View.GONE);
        }
    }

    protected void setHometown() {
        String hometownString = getHometown();

        // Unlike work, the hometown section is made visible again when text exists, so it recovers
        // after an earlier hide.
        if (StringUtils.isNotBlank(hometownString)) {
            mSectionHometown.setText(hometownString);
            mSectionHometown.setVisibility(View.VISIBLE);
        } else {
            mSectionHometown.setVisibility(View.GONE);
        }
    }

    @Nullable
    public String getType() {
        return mType;
    }

    /**
     * Later calls read the new type, but the photo adapter built in onCreateView keeps the type it
     * was given.
     */
    public void setType(String type) {
        mType = type;
    }

    protected void setCover() {
        if (mProfile == null) {
            return;
        }

        String coverPhoto = mProfile.getCoverPhoto();

        // Presence is tested with getCover, but the URL loaded is getCoverPhoto.
        if (getProfile().getCover() != null) {
            String methodName = "";

            // The metric name depends on the type; an unrecognized type leaves it empty, so the id
            // is just the cover URL. For a match, the id is "PhotoDownload/MatchProfileCover"
            // followed by the URL.
            if (ProfileUtils.isPotential(mType)) {
                methodName = "PhotoDownload/PotentialProfileCover";
            } else if (ProfileUtils.isMatch(mType)) {
                methodName = "PhotoDownload/MatchProfileCover";
            } else if (ProfileUtils.isPlayer(mType)) {
                methodName = "PhotoDownload/MyProfileCover";
            }

            String id = String.format("%s%s", methodName, coverPhoto);

            mCoverPhotoContainer = new PerfTimersContainer(mCoverPhoto, id);
            // The timer is keyed by metric name and id, the same id given to the container that
            // receives the image.
            PerfTimers.get().startTimer(methodName, id);

            // Scales to the cover frame height and crops from the top center.
            SimpleTransformation transformation = new SimpleTransformation.Builder(getActivity())
                    .resizeDimen(0, R.dimen.cover_photo_frame_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();

            // Tagged with this fragment so onDestroy can cancel it.
            Picasso.with(getActivity())
                    .load(coverPhoto)
                    .tag(this)
                    .noFade()
                    .transform(transformation)
                    .into(mCoverPhotoContainer);
        } else {
            Timber.v("Cover photo empty");
        }
    }

    protected void setName() {
        mTextUsername.setText(getName());
    }

    @Nullable
    protected Result getProfile() {
        return mProfile;
    }

    protected void updateProfileUI() {
        // Does nothing while detached, though mProfile still keeps the new data.
        if (isAdded()) {
            mMainWrapper.setVisibility(View.VISIBLE);
            hideProgress();
            setCover();
            setPhotos();
            setReligion();
            setHeight();
            setHingeFriends();
            setWork();
            setEducation();
            setHometown();
            setAge();
            setAbout();
            setName();
            setTags();
            setOpenTo();
            setFriendConnection();
        }
    }

    private void setFriendConnection() {
        // Everything starts hidden, so friend views from an earlier update do not stay on screen.
        mConnectedText.setVisibility(View.GONE);
        mFriendsView.setVisibility(View.GONE);
        mProfileSectionLine.setVisibility(View.GONE);

        // The user's own profile never shows mutual friends.
        if (ProfileUtils.isPlayer(mType)) {
            return;
        }

        ArrayList<Friend> friends = getProfile().getFriends();

        if (friends == null || friends.isEmpty()) {
            return;
        }

        long degree = getProfile().degree;

        // Only second- and third-degree connections of potentials or matches show the friends
        // strip.
        if ((degree == 2 || degree == 3) && (ProfileUtils.isPotential(mType) || ProfileUtils.isMatch(mType))) {
            mConnectedText.setVisibility(View.VISIBLE);
            mFriendsView.setVisibility(View.VISIBLE);
            mProfileSectionLine.setVisibility(View.VISIBLE);

            mConnectedText.setText(getResources().getString(getConnectionText(degree)));
            setFriends();
        }
    }

    @StringRes
    public int getConnectionText(long degree) {
        // Degree 2 gets the friends text; any other degree, which here means 3, gets the
        // connected-through text.
        if (degree == 2) {
            return R.string.profile_friends_text;
        } else {
            return R.string.connected_through;
        }
    }

    protected void setAbout() {
        ProfileInfo profileInfo = getProfileInfo();

        if (profileInfo != null) {
            String about = profileInfo.getAboutMe();

            // Only null hides the about block; an empty string still shows it together with its
            // divider line.
            if (about != null) {
                mTextAbout.setVisibility(View.VISIBLE);
                mTextAboutLine.setVisibility(View.VISIBLE);
                mTextAbout.setText(about);
            } else {
                mTextAboutLine.setVisibility(View.GONE);
                mTextAbout.setVisibility(View.GONE);
                // The text is cleared on hide, so no earlier profile's text remains.
                mTextAbout.setText("");
            }
        } else {
            mTextAboutLine.setVisibility(View.GONE);
            mTextAbout.setVisibility(View.GONE);
            mTextAbout.setText("");
        }
    }

    protected void setAge() {
        int age = getAge();
        String location = getLocationString();

        // An age of 0 also stands for a missing subject. The location string is appended right
        // after the number with no separator added, so age 29 and location L shows "29"
        // immediately followed by L.
        if (age != 0) {
            mTextLocation.setText(age + location);
        } else {
            mTextLocation.setText(location);
        }
    }

    protected void setTags() {
        ProfileInfo profileInfo = getProfileInfo();

        if (profileInfo != null) {
            // Shown first, then hidden again if the tag list is empty.
            mSectionTags.setVisibility(View.VISIBLE);
            if (!profileInfo.getTags().isEmpty()) {
                final String tagString = profileInfo.getTagString();
                mSectionTags.setText(tagString);
            } else {
                mSectionTags.setVisibility(View.GONE);
            }
        } else {
            mSectionTags.setVisibility(View.GONE);
        }
    }

    protected void setOpenTo() {
        ProfileInfo profileInfo = getProfileInfo();

        if (profileInfo != null) {
            mSectionOpenTo.setVisibility(View.VISIBLE);
            if (!profileInfo.getOpenTo().isEmpty()) {
                String openTo = profileInfo.getOpenToString();
                // The option string is formatted into the open_to_selected resource.
                mSectionOpenTo.setText(getString(R.string.open_to_selected, openTo));
            } else {
                mSectionOpenTo.setVisibility(View.GONE);
            }
        } else {
            mSectionOpenTo.setVisibility(View.GONE);
        }
    }

    protected void setHeight() {
        Height height = getHeight();
        if (height != null) {
            mSectionHeight.setVisibility(View.VISIBLE);
            mSectionHeight.setText(height.getLabelString());
        } else {
            mSectionHeight.setVisibility(View.GONE);
        }
    }

    /**
     * Each getter from here on returns an empty list, empty string, zero or null (where marked
     * Nullable) when no profile has loaded.
     */
    @Nullable
    public Subject getSubject() {
        return mProfile == null ? null : mProfile.getSubject();
    }

    @NonNull
    public List<Religion> getReligions() {
        final Subject subject = getSubject();
        return subject == null ? new ArrayList<>() : subject.getReligion();
    }

    @NonNull
    public List<Education> getEducationHistory() {
        final Subject subject = getSubject();
        return subject == null ? new ArrayList<>() : subject.getEducation();
    }

    @Nullable
    public String getWork() {
        final Subject subject = getSubject();
        return subject == null ? null : subject.getWork();
    }

    @Nullable
    public String getHometown() {
        final Subject subject = getSubject();
        return subject == null ? null : subject.getHometown();
    }

    @Nullable
    public Height getHeight() {
        final Subject subject = getSubject();
        return subject == null ? null : subject.getHeight();
    }

    @Nullable
    public ProfileInfo getProfileInfo() {
        final Subject subject = getSubject();
        return subject == null ? null : subject.getProfile_info();
    }

    public int getAge() {
        final Subject subject = getSubject();
        return subject == null ? 0 : subject.getAge();
    }

    @NonNull
    public String getLocationString() {
        final Subject subject = getSubject();
        return subject == null ? "" : subject.getLocationStringForProfile();
    }

    @NonNull
    public String getFirstName() {
        final Subject subject = getSubject();
        return subject == null ? "" : subject.getFirst_name();
    }

    @NonNull
    public String getLastName() {
        final Subject subject = getSubject();
        return subject == null ? "" : subject.getLast_name();
    }

    @NonNull
    public String getLastInitial() {
        String lastName = getLastName();
        // A blank last name gives an empty string, and "Smith" gives "S.".
        return StringUtils.isBlank(lastName) || lastName.length() == 0 ? "" : lastName.substring(0, 1) + ".";
    }

    @NonNull
    public String getFullName() {
        // trim removes the space left when either part is empty, so first name "Ann" with no last
        // name gives "Ann".
        return String.format("%s %s", getFirstName(), getLastName()).trim();
    }

    @NonNull
    public String getShortName() {
        // "Ann" and "Smith" give "Ann S.".
        return String.format("%s %s", getFirstName(), getLastInitial()).trim();
    }

    @NonNull
    public String getName() {
        // Matches see the full name; everyone else, including the user's own profile, sees the
        // first name and last initial.
        return ProfileUtils.isMatch(mType) ? getFullName() : getShortName();
    }

    protected void setReligion() {
        List<Religion> religions = getReligions();
        if (!religions.isEmpty()) {
            mSectionReligion.setVisibility(View.VISIBLE);
            // List.toString joins items as "[A, B]", and removing the brackets leaves "A, B",
            // built from each Religion's toString. Brackets inside a religion's own text are
            // removed too.
            mSectionReligion.setText(religions.toString().replace("[", "").replace("]", ""));
        } else {
            mSectionReligion.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(RetrievedSubjectProfile event) {
        // Failed responses, and responses arriving while detached, are dropped without changing
        // mProfile.
        if (!isAdded() || !event.getSuccess()) return;
        // Compared by reference with TAG, the same constant passed when the request was made.
        if (event.getTag() != TAG) {
            Timber.d("Received SubjectProfile from a request not made on this fragment");
            return;
        }

        // A null response body leaves the previous profile and screen as they are.
        SubjectProfile subjectProfile = event.getApiResponse();
        if (subjectProfile != null) {
            mProfile = subjectProfile.getResult();
            updateProfileUI();
        }
    }

    public void onEventMainThread(OpenProfileGalleryEvent event) {
        if (isAdded()) {
            // The adapter remembers the chosen position, which is then passed to the gallery as
            // its start index. The cast requires getPhotos to return an ArrayList.
            mPhotoAdapter.setLastPosition(event.getPosition());
            startActivityForResult(GalleryActivity.getStartIntent(getActivity(), getProfileType(), (ArrayList<Photo>) mPhotoAdapter.getPhotos(), mPhotoAdapter.getLastPosition()), REQUEST_CODE_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result from the gallery request is handled.
        if (resultCode != Activity.RESULT_OK) {
            Timber.v("ActivityResult resultCode (%s) != OK", resultCode);
            return;
        }

        if (requestCode != REQUEST_CODE_GALLERY) {
            Timber.v("ActivityResult requestCode (%s) != REQUEST_CODE_GALLERY", requestCode);
            return;
        }

        final boolean shouldRate = intent.getBooleanExtra(ProfileActivity.PROFILE_ARG_RATE, false);
        final boolean shouldFinish = intent.getBooleanExtra(ProfileActivity.PROFILE_ARG_DISMISS, false);

        // The dismiss flag wins over the rate flag, leaving the activity open with nothing rated.
        // Otherwise the host, which must be a ProfileActivity, rates if asked and finishes.
        if (shouldFinish) {
            Timber.v("Profile was dismissed, don't remove potential from batch");
        } else {
            ((ProfileActivity) getActivity()).processRatingAndFinish(shouldRate);
        }
    }

    /**
     * Added in onResume and removed in onPause; its callbacks add no behavior of their own.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };
}
