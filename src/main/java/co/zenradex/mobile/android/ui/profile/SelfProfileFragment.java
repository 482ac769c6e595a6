/*
 * Shows the signed-in user's own profile inside a drawer activity and lets them open the profile
 * editor. On each resume it asks HingeAPI for the profile under this fragment's TAG. It first asks
 * for the cached copy when a sticky ProfileNeedRefresh event requests an update. The answer comes
 * back on the main thread as a RetrievedPlayerProfile event, which stores the profile, rebuilds
 * the UI, keeps a JSON copy for editing and republishes the Instagram credentials as sticky
 * events. The edit menu item opens ProfileEditorActivity with that JSON, but only after a
 * successful load has set mIsLoaded.
 */
package co.zenradex.mobile.android.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.activities.ProfileEditorActivity;
import co.zenradex.mobile.android.events.ProfileNeedRefresh;
import co.zenradex.mobile.android.events.hinge.RetrievedPlayerProfile;
import co.zenradex.mobile.android.events.instagram.InstagramIdReceivedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramTokenReceivedEvent;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.sync.EditProfile;
import co.zenradex.mobile.android.ui.main.DrawerActivityProvider;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.appsee.Appsee;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SelfProfileFragment extends ProfileFragment {

    private static final String TAG = SelfProfileFragment.class.getSimpleName();

    /**
     * Weak so the fragment does not keep the host activity alive; resume and destroy dereference
     * it and log when the activity is gone.
     */
    WeakReference<DrawerActivityProvider> mActivityProvider;
    HingeAPI hingeAPI = HingeAPI.getInstance();

    /**
     * Editable copy of mProfile, rebuilt by buildProfile each time the profile UI is refreshed.
     */
    @Nullable
    private EditProfile mNewProfile;
    /**
     * Gson serialization of mNewProfile; this string is the "json" extra handed to the editor.
     */
    @Nullable
    private String mProfileJson;


    /**
     * True only after a successful RetrievedPlayerProfile; the edit action checks it before
     * opening the editor.
     */
    private boolean mIsLoaded;

    public static SelfProfileFragment newInstance() {
        return new SelfProfileFragment();
    }

    @Override
    protected void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
        try {
            // The cast throws ClassCastException when the host is not a DrawerActivityProvider;
            // the catch only logs it.
            mActivityProvider = new WeakReference<>((DrawerActivityProvider) activity);
        } catch (Exception e) {
            Timber.d(e, "SelfProfileFragment should always be made from the DrawerActivityProvider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS,
                Breadcrumbs.Name.CreateFragment), this.getClass().getSimpleName());
        // Puts the shared ProfileFragment into self-profile mode before any view is built.
        setType(ProfileActivity.ARG_TYPE_SELF);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Appsee.startScreen("My Profile");

        ProfileNeedRefresh event = getStickyEvent(ProfileNeedRefresh.class);
        // The sticky event is checked and then removed, so one refresh request causes exactly one
        // cached-profile fetch.
        if (event != null && event.isNeedUpdate()) {
            Timber.v("Got ProfileNeedRefresh event");
            hingeAPI.getCachedPlayerProfile(TAG);

            EventBus.getDefault().removeStickyEvent(ProfileNeedRefresh.class);
        } else {
            // Without a pending refresh, editing stays disabled until the fresh profile below
            // arrives.
            mIsLoaded = false;
        }

        // Runs on every resume. Both requests use TAG, so either response reaches
        // onEventMainThread.
        hingeAPI.getPlayerProfile(TAG);

        DrawerActivityProvider activityProvider = mActivityProvider.get();
        if(activityProvider == null){
            Timber.v("Context is null");
        }else {
            activityProvider.onOverlayFragmentResume();

            ActionBar actionBar = activityProvider.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                // A null indicator falls back to the theme's default up indicator.
                actionBar.setHomeAsUpIndicator(null);
                actionBar.setTitle(getResources().getString(R.string.profile));
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    <T> T getStickyEvent(Class<T> eventType) {
        return EventBus.getDefault().getStickyEvent(eventType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS,
                Breadcrumbs.Name.DestroyFragment), this.getClass().getSimpleName());

        DrawerActivityProvider activityProvider = mActivityProvider.get();
        if(activityProvider == null){
            Timber.v("Context is null");
        }else {
            activityProvider.onOverlayFragmentDestroy();
        }
    }

    @Override
    protected void updateProfileUI() {
        super.updateProfileUI();
        buildProfile();
    }

    private void buildProfile() {
        // mMenu can still be null if the options menu has not been created when the profile
        // arrives.
        if (mMenu != null) {
            MenuItem profileEdit = mMenu.findItem(R.id.menu_profile_edit);
            if(profileEdit != null) {
                profileEdit.setVisible(true);
            }
        }

        // The editor copy and its JSON are taken from whatever mProfile holds now, so they track
        // the latest loaded profile.
        mNewProfile = new EditProfile(mProfile);
        mProfileJson = new Gson().toJson(mNewProfile);
    }

    /**
     * EventBus calls methods with this name on the main thread, so UI work here is allowed.
     */
    public void onEventMainThread(RetrievedPlayerProfile event) {
        Timber.v("RetrievedPlayerProfile");

        // Skips responses that arrive after the fragment has left its activity, before resources
        // or views are touched.
        if(!isAdded()) {
            return;
        }

        PlayerProfile profile = event.getApiResponse();

        // Only responses whose tag is the same TAG object passed in onResume are handled.
        if (TAG == event.getTag()) {
            if (event.getSuccess() && profile != null) {
                Timber.v("Successfully loaded player profile");
                mIsLoaded = true;
                mProfile = profile.getResult();
                updateProfileUI();
                extractAndPostInstagramFields();
            } else {
                Timber.v("Failed to load profile");
            }
        }
    }

    private void extractAndPostInstagramFields() {
        if (mProfile != null) {
            String instagramToken = mProfile.getUser().getInstagramToken();
            String instagramId = mProfile.getUser().getInstagramId();
            // Both values must be non-blank; if either is missing, neither event is posted.
            if (StringUtils.isNotBlank(mProfile.getUser().getInstagramToken())
                && StringUtils.isNotBlank(mProfile.getUser().getInstagramId())) {
                // Sticky posting lets subscribers that register later still receive the
                // credentials.
                EventBus.getDefault().postSticky(new InstagramTokenReceivedEvent(instagramToken));
                EventBus.getDefault().postSticky(new InstagramIdReceivedEvent(instagramId));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Timber.v("Clicked menu %s: %s", id, item.getTitle());

        switch (id) {
            case R.id.menu_profile_edit:
                // Both checks are needed: mProfile can be set while mIsLoaded is still false after
                // a resume without a refresh.
                if (mProfile != null && mIsLoaded) {
                    Timber.v("Starting edit profile activity");
                    Intent intent = new Intent(getActivity(), ProfileEditorActivity.class);
                    intent.putExtra("json", mProfileJson);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
                } else {
                    Timber.v("Profile is null, can't open edit profile view");
                }

                break;
            default:
                Timber.v("Clicked on other");
                return super.onOptionsItemSelected(item);
        }

        // Reports the edit item as handled even when the editor was not opened.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.selfprofile, menu);
        Timber.v("Inflated self profile into menu");
        // Kept so buildProfile can show the edit item once a profile has loaded.
        mMenu = menu;

    }

}
