/*
 * Lets the user pick a photo from three tabs. Two tabs are photo grids fed from the same JSON
 * photo list; the third shows either an Instagram grid or an Instagram sign-in screen, depending
 * on the player's Instagram state. onCreate reads the slot position and the JSON list from the
 * intent extras, then builds the action bar, the non-swiping pager and the icon tabs. A pick in a
 * grid reaches onImageSelected, which returns the photo's source, size, id, service and the slot
 * position as the result and finishes. Instagram login and logout are driven by bus events, after
 * which the adapter is notified so the pages are rebuilt.
 */
package co.zenradex.mobile.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.PictureBackPressEvent;
import co.zenradex.mobile.android.events.hinge.SavedPhotos;
import co.zenradex.mobile.android.events.instagram.InstagramIdReceivedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramLoginCompletedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramLoginRequestedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramTokenReceivedEvent;
import co.zenradex.mobile.android.fragments.GalleryViewSwipeFragment;
import co.zenradex.mobile.android.fragments.InstagramAuthenticationFragment;
import co.zenradex.mobile.android.fragments.InstagramLoginDialogFragment;
import co.zenradex.mobile.android.fragments.PhotoGridFragment;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.sync.PictureObject;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.NoScrollPager;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.widget.IconifiedTab;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PhotoPickerActivity extends AuthorizedActivity implements GalleryViewSwipeFragment.IFragActivity, PhotoGridFragment.OnImageSelectedListener
{
  public static final String TAG = "PhotoPickerActivity";

  // Bundle Arguments
  public static final String ARG_TYPE = "type";
  public static final String TYPE_INSTAGRAM = "instagram";
  public static final String TYPE_ALBUMS = "albums";
  public static final String TYPE_PHOTOS = "photos";
  /**
   * Same string as TYPE_PHOTOS, but one is used as a bundle key and the other as a value, so they
   * do not clash.
   */
  public static final String ARG_PHOTOS = "photos";

  /**
   * Index of the Instagram logout item in the inflated photopicker menu. onCreateOptionsMenu,
   * startInstagramLogout and the login-completed handler all toggle the item at this index.
   */
  public static final int INSTAGRAM_LOGOUT_ACTION_POSITION = 0;

  // Extra fields passed back in the result
  public static final String RESULT = "result";
  public static final String RESULT_PHOTO_URL = "url";
  public static final String RESULT_WIDTH = "width";
  public static final String RESULT_HEIGHT = "height";
  public static final String RESULT_PHOTO_ID = "id";
  /**
   * Value stored under RESULT when a photo was chosen.
   */
  public static final String RESULT_IMAGE_SELECTED = "1";
  public static final String RESULT_SERVICE = "service";

  /**
   * Key under which mPosition, the slot index received as the "position" extra, is echoed back to
   * the caller.
   */
  public static final String RESULT_POSITION = "pos";

  private int mPosition;

  // Class Variables
  private String jsonPhotos;

  // Fragment Management
  private FragmentManager mManager = getSupportFragmentManager();
  /**
   * Filled by child fragments through addFragment and removeFragment, in the order they are added.
   * A fragment added twice stays in the list until it is removed twice.
   */
  private ArrayList<Fragment> mFragments = new ArrayList<>();

  // UI
  private SectionsPagerAdapter mSectionsPagerAdapter;
  private NoScrollPager mViewPager;
  private TabLayout mTabLayout;
  private Menu mMenu;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_customize);

    // Assumes the launching intent carries extras. getInt falls back to 0 if "position" is absent.
    mPosition = getIntent().getExtras().getInt("position");
    jsonPhotos = getIntent().getExtras().getString("photojson");

    mTabLayout = (TabLayout) findViewById(R.id.tabs);
    mViewPager = (NoScrollPager) findViewById(R.id.pager);

    // Order matters: setUpTabs reads page titles from the adapter that setUpViewPager creates.
    setUpActionBar();
    setUpViewPager();
    setUpTabs();
  }

  private void disableScroll()
  {
    // Stops swiping while an image is open in a grid.
    mViewPager.setPagingEnabled(false);
  }

  private void enableScroll()
  {
    // Intentionally a no-op: paging stays disabled
  }

  /**
   * Set up the action bar by setting the title.
   */
  private void setUpActionBar()
  {
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getActionBarTitle());
    }
  }

  /**
   * Initialize the view pager and its params.
   */
  private void setUpViewPager()
  {
    // Create the adapter that will return a fragment for each of the three
    // primary sections of the activity.
    mSectionsPagerAdapter = new SectionsPagerAdapter(mManager, this, jsonPhotos);

    // Set up the ViewPager with the sections adapter.
    mViewPager = (NoScrollPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mSectionsPagerAdapter);
    // Paging starts disabled, and nothing in this class turns it back on.
    mViewPager.setPagingEnabled(false);
    // Keeps up to three pages on each side of the current one. With only three pages, all of them
    // stay alive once created.
    mViewPager.setOffscreenPageLimit(3);
  }

  /**
   * Initialize the tab layout and its params, making three tabs.
   */
  private void setUpTabs()
  {
    // Set up the TabLayout
    mTabLayout.setupWithViewPager(mViewPager);
    mTabLayout.setBackgroundColor(getResources().getColor(R.color.blue_hinge));
    mTabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.photo_picker_tab_indicator_height));
    // setupWithViewPager has already made one tab per adapter page, three here. Each tab's default
    // view is replaced with an icon-plus-title view.
    for (int i = 0; i < mTabLayout.getTabCount(); ++i)
    {
      IconifiedTab iconifiedTab = new IconifiedTab(this);
      iconifiedTab.setIcon(getIconForTab(i));
      iconifiedTab.setTitle(mSectionsPagerAdapter.getPageTitle(i));
      mTabLayout.getTabAt(i).setCustomView(iconifiedTab);
    }

    // "Turn on" the currently selected tab.
    mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
  }

  /**
   * Gets the drawable for a given tab position.
   * 2 = R.drawable.ic_igicon_sm
   * any other = R.drawable.ic_facebookicon_small
   *
   * @param position the position of the tab
   * @return the id of the icon drawable for a given tab
   */
  private int getIconForTab(int position)
  {
    int ret = R.drawable.ic_facebookicon_small;

    switch (position)
    {
      case 2:
        ret = R.drawable.ic_igicon_sm;
        break;
    }

    return ret;
  }

  /**
   * Creates a new fragment for each page from a position switch. The context is held weakly, so
   * the adapter does not keep the activity alive.
   */
  public static class SectionsPagerAdapter extends FragmentStatePagerAdapter
  {
    private final String mJsonPhotos;
    private final WeakReference<Context> mContextReference;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context, String jsonPhotos)
    {
      super(fragmentManager);
      mContextReference = new WeakReference<>(context);
      mJsonPhotos = jsonPhotos;
    }

    @Override
    public Fragment getItem(int position)
    {
      Fragment fragment = null;
      Bundle args = new Bundle();

      switch (position)
      {
        case 0:
          fragment = new PhotoGridFragment();
          args.putString(ARG_TYPE, TYPE_ALBUMS);
          args.putString(ARG_PHOTOS, mJsonPhotos);
          break;
        case 1:
          fragment = new PhotoGridFragment();
          args.putString(ARG_TYPE, TYPE_PHOTOS);
          args.putString(ARG_PHOTOS, mJsonPhotos);
          break;
        case 2:
          // Decided each time the page is created. After notifyDataSetChanged, page 2 is rebuilt
          // as either the Instagram grid or the sign-in fragment, according to the current state.
          if (PlayerInfoQueryHandler.isInstagramAuthenticated())
          {
            Timber.v("getItem for position 2 will return PhotoGridFragment");
            fragment = new PhotoGridFragment();
            args.putString(ARG_TYPE, TYPE_INSTAGRAM);
            args.putString(ARG_PHOTOS, mJsonPhotos);
          }
          else
          {
            Timber.v("getItem for position 2 will return InstagramAuthenticationFragment");
            fragment = InstagramAuthenticationFragment.newInstance();
          }
          break;
      }

      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
      // Reporting every page as changed makes notifyDataSetChanged destroy and recreate all pages.
      // This is how page 2 switches between the grid and sign-in.
      return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
      return 3;
    }

    @Override
    @StringRes
    public CharSequence getPageTitle(int position)
    {
      // Returns null if the context has been collected or the position is outside 0 to 2;
      // setUpTabs passes that value to the tab title.
      final Context context = mContextReference.get();

      if(context != null)
      {
        final Resources resources = context.getResources();

        switch (position)
        {
          case 0:
            return resources.getString(R.string.profile_space);
          case 1:
            return resources.getString(R.string.tagged_space);
          case 2:
            return resources.getString(R.string.instagram_space);
        }
      }

      return null;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    mMenu = menu;

    getMenuInflater().inflate(R.menu.photopicker, mMenu);

    // The logout item is hidden while Instagram is not connected. InstagramLoginCompletedEvent
    // shows it again.
    if (!PlayerInfoQueryHandler.isInstagramAuthenticated()) {
      mMenu.getItem(INSTAGRAM_LOGOUT_ACTION_POSITION).setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @NonNull
  @StringRes
  public String getActionBarTitle()
  {
    return getResources().getString(R.string.select_new_photo);
  }

  @Override
  public void onImageSelected(Photo photo)
  {
    // RESULT_POSITION echoes the slot index read in onCreate, so the caller can tell which slot
    // the chosen photo belongs to.
    Intent resultIntent = new Intent();
    resultIntent.putExtra(RESULT, RESULT_IMAGE_SELECTED);
    resultIntent.putExtra(RESULT_PHOTO_URL, photo.getSource());
    resultIntent.putExtra(RESULT_WIDTH, photo.getWidth());
    resultIntent.putExtra(RESULT_PHOTO_ID, photo.getId());
    resultIntent.putExtra(RESULT_HEIGHT, photo.getHeight());
    resultIntent.putExtra(RESULT_SERVICE, photo.getService());
    resultIntent.putExtra(RESULT_POSITION, mPosition);

    setResult(RESULT_OK, resultIntent);

    // Only photos with a non-blank service are counted, using the upper-cased service name; for
    // example "ig" is logged as "IG".
    if (StringUtils.isNotBlank(photo.getService())) {
      Metrics.logPhotoAdd(photo.getService().toUpperCase());
    }

    finish();
  }

  @Override
  public void onImageClicked()
  {
    disableScroll();
  }

  @Override
  public void onImageCanceled()
  {
    enableScroll();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean isConsumed;

    switch (item.getItemId()) {
      case android.R.id.home:
        // Home is reported as not consumed but still goes through onBackPressed, so child back
        // stacks are popped first.
        isConsumed = false;
        onBackPressed();
        break;
      case R.id.action_instagram_logout:
        isConsumed = true;
        showInstagramLogoutConfirmationDialog();
        break;
      default:
        isConsumed = super.onOptionsItemSelected(item);
        break;
    }

    return isConsumed;
  }

  private void showInstagramLogoutConfirmationDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.instagram_logout_dialog_text));
    builder.setPositiveButton(getString(R.string.log_out),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // A confirm records true and a cancel records false; only a confirm starts the logout.
            dialog.dismiss();
            Metrics.logInstagramLogout(true);
            startInstagramLogout();
          }
        }
    );
    builder.setNegativeButton(getString(R.string.cancel_action),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Metrics.logInstagramLogout(false);
          }
        }
    );
    builder.create().show();
  }

  private void startInstagramLogout()
  {
    // Does nothing while Instagram is not connected. Otherwise it hides the logout item, clears
    // the sticky Instagram token and id events, and posts the photo list without Instagram photos,
    // with the Instagram id and token set to empty strings. Relies on mMenu having been set by
    // onCreateOptionsMenu.
    if (PlayerInfoQueryHandler.isInstagramAuthenticated())
    {
      mMenu.getItem(INSTAGRAM_LOGOUT_ACTION_POSITION).setVisible(false);
      EventBus.getDefault().removeStickyEvent(InstagramTokenReceivedEvent.class);
      EventBus.getDefault().removeStickyEvent(InstagramIdReceivedEvent.class);
      PictureObject object = new PictureObject(removeInstagramPhotosFromCurrentList());
      object.setInstagramId("");
      object.setInstagramToken("");
      Timber.v("Posting player photos, logging out of Instagram");
      HingeAPI.getInstance().postPlayerPhotos(object, TAG);
    }
  }

  /**
   * Parses the JSON list given at launch and drops photos whose service is "ig" as well as photos
   * whose mIsSet is false. For example, [fb set, ig set, fb unset] leaves only the first photo.
   */
  private List<Photo> removeInstagramPhotosFromCurrentList()
  {
    Type type = new TypeToken<ArrayList<Photo>>(){}.getType();
    List<Photo> photos = Utils.gson.fromJson(jsonPhotos, type);

    // Loops over a copy so that removing from the parsed list does not throw a concurrent
    // modification error.
    for (Photo photo : new ArrayList<>(photos))
      if ((photo.getService() != null && photo.getService().equals("ig")) || !photo.mIsSet)
        photos.remove(photo);

    return photos;
  }

  // Since we're using custom logic to switch between Fbk/Instagram fragments
  // Instead of let Android do it by itself, we have to manually add fragments to the list so that it can be used
  @Override
  public void addFragment(Fragment fragment)
  {
    mFragments.add(fragment);
  }

  @Override
  public void removeFragment(Fragment fragment)
  {
    mFragments.remove(fragment);
  }

  /**
   * When the user presses back:
   * a. pop the back stack of the first visible fragment's child manager that has entries
   * b. otherwise, fall back to the default behavior.
   */
  @Override
  public void onBackPressed()
  {
    Timber.v("onBackPressed");
    // Checks top-level fragments in the manager's order and pops at most one child back stack per
    // press. The null check skips empty entries in the list.
    for (Fragment fragment : mManager.getFragments())
    {
      // Find the first visible fragment whose child manager has back stack entries
      if (fragment != null && fragment.isVisible())
      {
        FragmentManager childManager = fragment.getChildFragmentManager();
        if (childManager.getBackStackEntryCount() > 0)
        {
          childManager.popBackStack();
          return;
        }
      }
    }

    super.onBackPressed();
  }

  /**
   * A PictureBackPressEvent is handled exactly like a real back press.
   */
  public void onEventMainThread(PictureBackPressEvent event)
  {
    onBackPressed();
  }

  public void onEvent(InstagramLoginRequestedEvent event)
  {
    // Any existing login dialog is removed in the same transaction before a new one is shown, so
    // only one is attached at a time.
    FragmentTransaction ft = mManager.beginTransaction();
    Fragment prev = mManager.findFragmentByTag("InstagramLoginDialogFragment");
    if (prev != null)
      ft.remove(prev);

    // Putting the transaction on the back stack lets a back press dismiss the dialog.
    ft.addToBackStack(null);

    // Create and show the dialog.
    InstagramLoginDialogFragment frag = InstagramLoginDialogFragment.newInstance();
    frag.show(ft, "InstagramLoginDialogFragment");
  }

  public void onEvent(InstagramLoginCompletedEvent event)
  {
    Timber.v("onEvent InstagramLoginCompletedEvent");
    // Shows the logout item and rebuilds the pages, so page 2 is chosen again from the current
    // Instagram state.
    mMenu.getItem(INSTAGRAM_LOGOUT_ACTION_POSITION).setVisible(true);
    mSectionsPagerAdapter.notifyDataSetChanged();
  }

  public void onEventMainThread(SavedPhotos savedPhotos)
  {
    Timber.v("onEvent SavedPhotos");

    // A failed save changes nothing. On success the profile is requested again and every page is
    // rebuilt.
    if (savedPhotos.getSuccess())
    {
      HingeAPI.getInstance().getPlayerProfile(TAG);
      mSectionsPagerAdapter.notifyDataSetChanged();
    }
  }
}
