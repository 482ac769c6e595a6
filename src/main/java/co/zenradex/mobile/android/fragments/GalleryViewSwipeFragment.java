/*
 * Full-screen swipeable photo gallery: a ViewPager over a PictureEditGalleryAdapter, plus a custom
 * toolbar with cancel, done and delete. The caller configures it before it is attached and shown:
 * setMode, setPictures, then optionally setPhotos, setCurrent and setScroll. onAttach reads the
 * mode, and onCreateView reads the adapter, scroll flag and position. In PICTURE_VIEW mode the
 * title tracks the page, delete is available, and done opens PhotoPickerActivity for a result via
 * the parent fragment. In PICTURE_CHANGE mode the title is the action bar title captured in
 * onCreate, delete is hidden, and done calls the OnConfirmListener. Cancel and delete go out over
 * EventBus, and a DeleteDialogGalleryEvent "replace" is handled only while the fragment is
 * resumed.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.activities.PhotoPickerActivity;
import co.zenradex.mobile.android.adapters.PictureEditGalleryAdapter;
import co.zenradex.mobile.android.events.DeleteDialogGalleryEvent;
import co.zenradex.mobile.android.events.GalleryDeletionRequested;
import co.zenradex.mobile.android.events.PictureBackPressEvent;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.editprofile.DeleteUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class GalleryViewSwipeFragment extends Fragment {

    public static final String ARG_PICTURE_JSON = "photojson";
    public static final String ARG_PICTURE_POSITION = "position";

    public enum PictureMode {
        PICTURE_CHANGE,
        PICTURE_VIEW
    }

    public String picture;
    public int resId;


    /**
     * Zero-based index of the shown page. It is seeded by setCurrent, updated on every page
     * change, and cast to int wherever it is used.
     */
    private long position = 0;
    private ViewPager mViewPager;
    public static final String TAG = "GalleryViewSwipeFragment";
    /**
     * Photo count from setPictures; it is the denominator of the "n/size" title.
     */
    private int size;
    /**
     * Action bar title as it was in onCreate. It is the fixed title in PICTURE_CHANGE mode and
     * what resetTitle restores.
     */
    private String text = "";
    private PictureEditGalleryAdapter mPictureAdapter;
    private PhotoGridFragment.OnImageSelectedListener mCallback;
    /**
     * When false, onCreateView installs a touch listener that swallows all swipes.
     */
    private boolean mScroll = true;
    /**
     * Only assigned in PICTURE_CHANGE mode, where the host must implement IFragActivity.
     */
    private IFragActivity mActivity;

    private PictureMode mMode;
    /**
     * Raw photo JSON forwarded unchanged to PhotoPickerActivity under ARG_PICTURE_JSON.
     */
    private String jsonPhotos;
    /**
     * Consulted through DeleteUtils.canDeletePhoto to decide whether delete is enabled.
     */
    private List<Photo> mPhotoList;
    private FragmentManager mManager;

    private OnConfirmListener mConfirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Captured before this fragment sets any page title, so resetTitle can put back the host's
        // title; a blank or null title leaves text as "".
        String title = getTitle();
        if(StringUtils.isNotBlank(title))
            text = title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so DeleteDialogGalleryEvent posted while
        // paused is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.DestroyFragment), getClass().getSimpleName());
    }

    public interface OnConfirmListener {
        void onConfirm(int position);
    }

    public void setConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
    }

    /**
     * Must run before onCreateView, since the adapter built here is what the pager receives; the
     * adapter also takes the given FragmentManager.
     */
    public void setPictures(FragmentManager mFragmentManager, List<Photo> photos){
        mPhotoList = photos;
        mManager = mFragmentManager;
        size = photos.size();
        mPictureAdapter = new PictureEditGalleryAdapter(mFragmentManager, getActivity(), photos, 1);
    }

    private String getActionBarTitle(int currentPage){
        String title;
        if(mMode == PictureMode.PICTURE_CHANGE) {
            title = text;
        } else {
            // Example: page 0 shows the main_picture string; page 2 with 5 photos shows "3/5",
            // since the display is one-based.
            title = currentPage == 0 ? getResources().getString(R.string.main_picture) : ((currentPage + 1) + "/" + size);
        }
        return title;
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    //
    // ACTION BAR HANDLING
    //

    private String getTitle() {
        String title = null;

        if (isAdded()) {
            ActionBar mActionBar = getActionBar();
            if (mActionBar != null)
                title = (String) mActionBar.getTitle();
        }

        return title;
    }


    @Nullable
    private ActionBar getActionBar() {
        AppCompatActivity mAppCompatActivity;

        // If the host is not an AppCompatActivity the cast throws, the failure is logged, and
        // title reads and writes quietly do nothing.
        try {
            mAppCompatActivity = (AppCompatActivity) getActivity();
        } catch (Exception e) {
            Timber.v(e, "Could not resolve activity as AppCompatActivity");
            return null;
        }

        return mAppCompatActivity.getSupportActionBar();
    }

    private void setTitle(String title) {
        if (isAdded()) {
            ActionBar mActionBar = getActionBar();
            if (mActionBar != null)
                mActionBar.setTitle(title);
        }
    }

    public void resetTitle() {
        setTitle(text);
    }

    private void setUpToolBar(LayoutInflater inflater, View layout){

        RelativeLayout layoutBar = (RelativeLayout)layout.findViewById(R.id.drawer_toolbar);

        LayoutInflater toolbarInflater = inflater;
        // Inflating against a throwaway LinearLayout with attach=false gives the buttons layout
        // params without adding them anywhere; they are added to drawer_toolbar at the end.
        View mToolbarView = toolbarInflater.inflate(R.layout.photo_picker_gallery_buttons, new LinearLayout(getActivity()), false);

        TextView mCancelButton = (TextView) mToolbarView.findViewById(R.id.action_cancel);
        TextView mDoneButton = (TextView) mToolbarView.findViewById(R.id.action_done);
        TextView mDeleteButton = (TextView) mToolbarView.findViewById(R.id.action_delete);
        View mDividerView = mToolbarView.findViewById(R.id.button_divider_2);

        // In change mode the done button reads confirm, and delete and its divider are removed
        // from the layout.
        if (mMode == PictureMode.PICTURE_CHANGE) {
            mDoneButton.setText(getResources().getString(R.string.confirm));
            mDeleteButton.setVisibility(View.GONE);
            mDividerView.setVisibility(View.GONE);
        }

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConfirm();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Cancel posts the same PictureBackPressEvent(false) as the discard choice in
                // ConfirmSaveDialogFragment, so one subscriber handles both.
                EventBus.getDefault().post(new PictureBackPressEvent(false));
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Deletion is requested for the current page index; when the list does not allow
                // deletion, DeleteUtils shows its explanatory dialog instead.
                if (DeleteUtils.canDeletePhoto(mPhotoList)) {
                    EventBus.getDefault().post(new GalleryDeletionRequested((int)position));
                } else {
                    DeleteUtils.showDeletionDialog(TAG, new WeakReference<Context>(getContext()), -1);
                }
            }
        });

        // The button is only dimmed, not disabled, so tapping it still reaches the explanatory
        // dialog.
        if (!DeleteUtils.canDeletePhoto(mPhotoList)) {
            mDeleteButton.setAlpha(.5f);
        }

        layoutBar.addView(mToolbarView);

    }

    /**
     * EventBus delivers this on the main thread by method-name convention. Only the "replace"
     * action is handled, and it goes through the same doConfirm path as the done button.
     */
    public void onEventMainThread(DeleteDialogGalleryEvent event) {
        String action = event.mAction;
        if (null != action && StringUtils.isNotBlank(action)) {
            if (action.equals("replace")) {
                doConfirm();
            }
        }
    }

    /**
     * The callback is invoked once immediately when set, not on later page changes.
     */
    public void setOnImageChangedCallback(PhotoGridFragment.OnImageSelectedListener mCallback){
        this.mCallback = mCallback;
        if (mCallback != null) mCallback.onImageClicked();
    }

    private void disableScroll(){
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot swipe; setCurrentItem
                // from code still moves the pager.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View layout = inflater.inflate(R.layout.fragment_gallery_view_sqipe, container, false);

        mViewPager = (ViewPager) layout.findViewById(R.id.pager);
        mViewPager.setAdapter(mPictureAdapter);

        if(!mScroll)
            disableScroll();

        setUpToolBar(inflater, layout);
        // The initial title is set explicitly, because the page-change listener is attached only
        // after setCurrentItem and so does not fire for the starting page.
        setTitle(getActionBarTitle((int)position));
        mViewPager.setCurrentItem((int)position);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                setTitle(getActionBarTitle(position));

                // Keeping the selected page here is what makes done and delete act on the photo
                // currently shown.
                GalleryViewSwipeFragment.this.position = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        return layout;
    }

    public void setMode(PictureMode mode){
        Timber.d("Setting picture gallery mode to %s, ", mode.toString());
        mMode = mode;
    }

    private void doConfirm(){
        if(mMode == PictureMode.PICTURE_VIEW){
            Intent selectPhotointent = new Intent(getActivity(), PhotoPickerActivity.class);
            Bundle selectPhotoExtra = new Bundle();
            selectPhotoExtra.putInt(ARG_PICTURE_POSITION, (int)position);
            selectPhotoExtra.putString(ARG_PICTURE_JSON, jsonPhotos);
            selectPhotointent.putExtras(selectPhotoExtra);
            // The result returns to the parent fragment with REQUEST_CODE_PHOTO_PICKER, so this
            // fragment must be nested inside another fragment or getParentFragment is null.
            getParentFragment().startActivityForResult(selectPhotointent, CurrentPhotoGridFragment.REQUEST_CODE_PHOTO_PICKER);
        } else {
            // In change mode, confirming only reports the page index; without a listener the press
            // is just logged.
            if (mConfirmListener != null)
                mConfirmListener.onConfirm((int) position);
            else
                Timber.d("Cannot confirm because listener was never set");
        }
    }

    public interface IFragActivity {
        void addFragment(Fragment fragment);
        void removeFragment(Fragment fragment);
    }

    public void setPhotos(String json){
        jsonPhotos = json;
    }

    public void setCurrent(long position){
        this.position = position;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setMode must have been called before attach, otherwise mMode is null and the host is
        // never registered.
        if(mMode == GalleryViewSwipeFragment.PictureMode.PICTURE_CHANGE) {
            try {
                // A host that does not implement IFragActivity fails attachment with a
                // ClassCastException. A host that does gets addFragment(this) right after.
                mActivity = (IFragActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must be a IMyActivity");
            }

            // let activity know I have been added
            mActivity.addFragment(this);
        }
    }
}
