/*
 * Shows a grid of the player's Facebook tagged photos, Facebook profile album, or recent Instagram
 * media, chosen by the "type" argument, leaving out photos already selected. onCreate parses the
 * selected photos from the "photos" argument, registers on the EventBus and fires a request.
 * Results come back as events in the onEventMainThread methods, which filter them through
 * removeDuplicates and then build or extend the PictureGalleryAdapter. Tapping a cell opens a
 * GalleryViewSwipeFragment in the child container, and confirming there reports the photo to the
 * host activity through OnImageSelectedListener. Facebook errors re-request up to a fixed count
 * before the empty view shows, and Instagram loads further pages as the grid scrolls.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.adapters.PictureGalleryAdapter;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.data.cache.FacebookCache;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.facebook.AlbumError;
import co.zenradex.mobile.android.events.facebook.PhotoError;
import co.zenradex.mobile.android.events.instagram.InstagramAPIErrorEvent;
import co.zenradex.mobile.android.models.facebook.FacebookAlbum;
import co.zenradex.mobile.android.models.facebook.FacebookPhotos;
import co.zenradex.mobile.android.models.instagram.InstagramPhotos;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.sync.InstagramAPI;
import co.zenradex.mobile.android.utils.EndlessScrollListener;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class PhotoGridFragment extends Fragment {

    private GridView grid;
    private RelativeLayout empty;
    private LinearLayout progress;

    /**
     * Grid source from the "type" argument: "photos", "albums" or "instagram"; other values start
     * no request.
     */
    private String mType;
    PictureGalleryAdapter mGalleryAdapter;

    /**
     * Counts Facebook failures seen by onFailure; it only grows, so the retry limit spans the
     * fragment's whole lifetime.
     */
    private int mAttemptRetryCount = 0;

    private String mFbid;
    /**
     * Tagged for "photos" and Profile for every other type, including "instagram"; it also decides
     * which FacebookPhotos events belong to this grid.
     */
    private Facebook.AlbumType mAlbumType;

    /**
     * Photos the player already picked; removeDuplicates keeps these out of the grid.
     */
    private List<Photo> mSelectedPhotos;

    /**
     * Swipe gallery shown for the clicked photo
     */
    private GalleryViewSwipeFragment mGalleryViewSwipeFragment = new GalleryViewSwipeFragment();
    /**
     * Host activity, cast in onAttach; receives selection results from the swipe gallery.
     */
    private OnImageSelectedListener mCallback;

    /**
     * Implemented by the host activity. onImageSelected and onImageClicked fire together when a
     * photo is confirmed in the swipe gallery, and the same listener is handed to that gallery as
     * its image-changed callback.
     */
    public interface OnImageSelectedListener {
        public void onImageSelected(Photo picture);
        public void onImageCanceled();
        public void onImageClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_picture_grid, container, false);
        grid = (GridView) view.findViewById(R.id.grid);
        empty = (RelativeLayout) view.findViewById(R.id.empty);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), this.getClass().getSimpleName());

        initSelectedPhotos();

        // Arguments are required; without them initSelectedPhotos has already failed.
        mType = getArguments().getString("type");

        if (mType != null) {
            mAlbumType = mType.equals("photos") ? Facebook.AlbumType.Tagged : Facebook.AlbumType.Profile;
            mFbid = PlayerInfoQueryHandler.getPlayerFbid();

            //In the case we don't have an fbid just fail and jump out
            if (StringUtils.isBlank(mFbid)) {
                // Without an fbid no request is made; this runs before onCreateView, so progress
                // is still null and getView returns null here.
                onFailure(false);
            } else {
                // Registering before the request is sent lets result events posted before onResume
                // still arrive; the isRegistered check avoids a second registration, which
                // EventBus rejects.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }

                if (mType.equals("photos") || mType.equals("albums")) {
                    getFacebookPhotos();
                } else if (mType.equals("instagram")) {
                    getInstagramPhotos();
                }
            }
        }
    }

    private void initSelectedPhotos() {
        //extract picturesJSON
        String photosJson = getArguments().getString("photos");
        Timber.v("PhotosJson: %s", photosJson);

        //Turn that into a list of pictures
        Type listType = new TypeToken<ArrayList<Photo>>(){}.getType();
        // Gson returns null for a null or empty JSON string, and that case becomes an empty list.
        mSelectedPhotos = Utils.gson.fromJson(photosJson, listType);
        if (mSelectedPhotos == null) {
            mSelectedPhotos = new ArrayList<>();
        } else {
            // Iterates over a copy so entries can be removed from the live list; only photos with
            // mIsSet stay selected.
            for (Photo photo : new ArrayList<>(mSelectedPhotos)) {
                if (!photo.mIsSet) {
                    mSelectedPhotos.remove(photo);
                }
            }
        }
        Timber.v("mSelectedPhotos: %s", mSelectedPhotos);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registers after a pause; events posted while paused are not received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isAdded() && getActivity() != null) {
        }
    }

    private void getFacebookPhotos() {
        Timber.v("getFacebookPhotos with mType %s", mType);
        // Tagged photos are requested directly by fbid. The profile album is looked up through
        // FacebookCache, and its photos are requested by the FacebookAlbum handler when an album
        // event arrives.
        switch (mAlbumType) {
            case Tagged:
                //kick off the bus that will retrieve the pictures
                Facebook.getInstance().getAlbumPhotos(mFbid, mAlbumType);
                break;
            case Profile:
                FacebookCache.getInstance().getAlbum(mAlbumType);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Album Type");
        }
    }

    private void getInstagramPhotos() {
        Timber.v("getInstagramPhotos");
        // Reset page request marker
        InstagramAPI.getInstance().mMaxId = null;
        InstagramAPI.getInstance().getRecentMedia();
    }

    public void onEventMainThread(FacebookAlbum facebookAlbum) {
        String albumId = facebookAlbum.getId();
        Timber.v("Received FacebookAlbum with id %s on fragment %s", albumId, mAlbumType);
        // Only a profile-album grid follows the album id to its photos; an Instagram grid also has
        // mAlbumType Profile, so it is excluded by type.
        if (mAlbumType == Facebook.AlbumType.Profile && !mType.equals("instagram")) {
            if (StringUtils.isNotBlank(albumId)) {
                Facebook.getInstance().getAlbumPhotos(albumId, mAlbumType);
            }
        }
    }

    public void onEventMainThread(FacebookPhotos albumPhotos) {
        Facebook.AlbumType type = albumPhotos.getType();
        Timber.v("Received FacebookPhotos with type %s on fragment %s", type, mAlbumType);
        // Matching on album type keeps a tagged grid from taking profile photos and the reverse.
        if (type == mAlbumType && !mType.equals("instagram")) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            removeDuplicates(albumPhotos.getPhotos());
        }
    }

    public void onEventMainThread(InstagramPhotos instagramPhotos) {
        Timber.v("onEvent InstagramPhotos");
        if (mType.equals("instagram")) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            removeDuplicates(instagramPhotos.getPhotos());
        }
    }

    public void onEventMainThread(InstagramAPIErrorEvent instagramAPIErrorEvent) {
        Timber.v("Received Instagram AlbumError");
        if (mType.equals("instagram")) {
            // Posts a failure notice on the bus, then takes the non-retrying failure path.
            CroutonEvent crouton = new CroutonEvent.Builder(getResources().getString(R.string.instagram_api_error_text), CroutonEvent.ContentType.Failure).build();
            EventBus.getDefault().post(crouton);
            onFailure(false);
        }
    }

    /**
     * Every instance handles Facebook errors regardless of its type, through the retrying branch
     * of onFailure.
     */
    public void onEventMainThread(AlbumError error) {
        Timber.v("Received Facebook AlbumError");
        onFailure(true);
    }

    public void onEventMainThread(PhotoError event) {
        Timber.v("Received Facebook PhotoError");
        onFailure(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            mCallback = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    /* ********************************
     *  HELPER FUNCTIONS
     * ********************************
     */

    private void showSwipeFragment(long position, List<Photo> photos) {
        // A new swipe fragment replaces the field each time, so the click listener's visibility
        // check always looks at the latest one.
        GalleryViewSwipeFragment galleryViewSwipeFragment = new GalleryViewSwipeFragment();
        mGalleryViewSwipeFragment = galleryViewSwipeFragment;
        mGalleryViewSwipeFragment.setCurrent(position);
        mGalleryViewSwipeFragment.setMode(GalleryViewSwipeFragment.PictureMode.PICTURE_CHANGE);

        // Adding it to the child container on the back stack lets Back remove the gallery and
        // return to the grid.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mGalleryViewSwipeFragment).addToBackStack("chooser").commit();
        mGalleryViewSwipeFragment.setPictures(getChildFragmentManager(), photos);
        mGalleryViewSwipeFragment.setConfirmListener(new GalleryViewSwipeFragment.OnConfirmListener() {
            @Override
            public void onConfirm(int current) {
                // The index reported by the gallery is resolved through the current adapter, and
                // selection is reported before the click.
                mCallback.onImageSelected(mGalleryAdapter.getItem(current));
                mCallback.onImageClicked();
            }
        });
        mGalleryViewSwipeFragment.setOnImageChangedCallback(mCallback);
    }

    private void setPictureAdapter(@NonNull final List<Photo> photos) {
        Timber.d("setPictureAdapter photos %s", photos.size());
        mGalleryAdapter = new PictureGalleryAdapter(getChildFragmentManager(), getActivity(), photos);
        grid.setAdapter(mGalleryAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {

                // Taps are ignored while a gallery is already visible, so repeated taps do not
                // stack galleries.
                if (mGalleryViewSwipeFragment != null && mGalleryViewSwipeFragment.isVisible() == false) {
                    showSwipeFragment(position, photos);
                }
            }
        });

        // Implement endless scrolling using a scroll listener and calculating the current page
        if (mType.equals("instagram")) {
            grid.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Another page is requested only while InstagramAPI holds a non-null mMaxId;
                    // returning false reports that nothing more is available.
                    boolean moreItemsToLoad = true;
                    String maxId = InstagramAPI.getInstance().mMaxId;
                    if (maxId != null) {
                        Timber.v("onLoadMore with totalItemsCount: %d", totalItemsCount);
                        requestNextInstagramPage(page);
                    } else {
                        moreItemsToLoad = false;
                    }
                    return moreItemsToLoad;
                }
            });
        }
    }

    private void requestNextInstagramPage(final int page) {
        Timber.v("requestNextInstagramPage");
        InstagramAPI.getInstance().getRecentMedia();
    }

    private void onFailure(boolean showEmpty) {
        // true is the Facebook path: counts 1 and 2 are below 3 and re-request, and the third
        // failure hides progress and shows the empty view. false hides progress and shows the
        // empty view only while the grid has no photos.
        if (showEmpty) {
            mAttemptRetryCount++;

            if (mAttemptRetryCount < 3) {
                getFacebookPhotos();
            } else {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                showEmptyGrid();
            }
        } else {
            if (progress != null)
                progress.setVisibility(View.GONE);
            if (isEmptyGrid()) {
                showEmptyGrid();
            }
        }
    }

    private boolean isEmptyGrid() {
        // True before any result has built the adapter, and also when the adapter holds no photos.
        return mGalleryAdapter == null || mGalleryAdapter.getCount() == 0;
    }

    private void showEmptyGrid() {
        Timber.d("showEmptyGrid with type %s", mType);
        // Skipped while the fragment has no view.
        if (getView() != null) {
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void removeDuplicates(@NonNull List<? extends Photo> photosOnServer) {
        Timber.v("Removing duplicates.");
        Timber.v("Player has already selected %s photos", mSelectedPhotos.size());
        Set<String> selectedIds = new HashSet<>();
        for (Photo photo: mSelectedPhotos) {
            String photoId = photo.getId();
            if (!selectedIds.contains(photoId)) {
                selectedIds.add(photoId);
            }
        }

        List<Photo> uniquePhotos = new ArrayList<>();
        Set<String> shownIds = new HashSet<>();
        // Null entries are skipped, and a photo is kept only if its id is neither selected nor
        // already kept. For ids [a, b, a, c] with b selected, the result is [a, c]. shownIds is
        // rebuilt on each call, so duplicates are dropped only within one batch.
        for (Photo photo : photosOnServer) {
            if (photo != null) {
                String id = photo.getId();
                if (selectedIds.contains(id)) {
                    Timber.v("Selected photos contains photo: %s", id);
                } else if (shownIds.contains(id)) {
                    Timber.v("Shown photos contains photo: %s", id);
                } else {
                    uniquePhotos.add(photo);
                    shownIds.add(id);
                }
            }
        }

        // The first batch builds the adapter. Later batches extend it only for Instagram, whose
        // pages arrive one per scroll request; for Facebook types they leave the grid unchanged.
        if (grid.getAdapter() == null) {
            setPictureAdapter(uniquePhotos);
        } else {
            if (mType.equals("instagram")) {
                updateInstagramPhotosList(uniquePhotos);
            }
        }

        // Shows the empty view when the grid ends up with no photos, for example when every
        // returned photo was already selected.
        if (grid.getAdapter() == null || grid.getAdapter().isEmpty()) {
            showEmptyGrid();
        }
    }

    private void updateInstagramPhotosList(List<Photo> photosToAdd) {
        Timber.v("updateInstagramPhotosList with photosToAdd size: %s", photosToAdd.size());
        List<Photo> pictures = mGalleryAdapter.getPictures();
        // Appends to the adapter's own list and redraws only when addAll changed it, so an empty
        // page causes no refresh.
        if (pictures.addAll(photosToAdd)) {
            mGalleryAdapter.setPictures(pictures);
            mGalleryAdapter.notifyDataSetChanged();
        }
    }
}
