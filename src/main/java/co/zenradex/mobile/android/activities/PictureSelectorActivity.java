/*
 * Hosts the photo selection screen and closes itself after a save result is shown. Back presses,
 * including the action bar's home item, are not handled directly; they are posted as a
 * PictureBackPressEvent. A Saved result is not passed to the base class: it posts a sticky
 * ProfileNeedRefresh event and closes after a short delay. A Failure is shown normally and closes
 * after a longer delay.
 */
package co.zenradex.mobile.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.PictureBackPressEvent;
import co.zenradex.mobile.android.events.ProfileNeedRefresh;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class PictureSelectorActivity extends AuthorizedActivity {

  /**
   * Delays in milliseconds for Handler.postDelayed: 2000 after a failure, 100 after a save.
   */
  public static final int CLOSE_ON_ERROR_DELAY = 2000;
  public static final int CLOSE_VIEW_DELAY = 100;
  ActionBar mActionBar;
  Handler mHandler = new Handler();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_picture_selector);

    setUpActionBar();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes any pending DoneRunnable so it does not run after the activity is destroyed.
    mHandler.removeCallbacksAndMessages(null);
  }


  void setUpActionBar() {
    mActionBar = getSupportActionBar();
    if (mActionBar != null) {
      mActionBar.setTitle(getResources().getString(R.string.photo_my_photos));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case android.R.id.home:
        handled = false;
        onBackPressed();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  @Override
  public void onBackPressed() {
    // super is not called, so a back press alone does not finish this activity.
    EventBus.getDefault().post(new PictureBackPressEvent(true));
  }

  @Override
  public void showCrouton(@NonNull CroutonEvent croutonEvent) {
    CroutonEvent.ContentType contentType = croutonEvent.getContentType();
    // Saved is the only content type that is not passed to the base class.
    if (contentType != CroutonEvent.ContentType.Saved) {
      super.showCrouton(croutonEvent);
    }

    Timber.v("showCrouton with type %s", contentType);
    switch (contentType) {
      case Saved:
        Timber.v("Saved - now delayedClose");
        EventBus.getDefault().postSticky(new ProfileNeedRefresh(true));
        delayedClose(false);
        break;
      case Failure:
        Timber.v("Failure - now delayedClose");
        delayedClose(true);
        break;
      default:
        Timber.v("Other type, will not close.");
        break;
    }
  }

  /**
   * Close this activity after a delay.
   *
   * @param isFailure use the longer error delay; otherwise the short close delay is used
   */

  public void delayedClose(boolean isFailure) {
    Timber.v("Starting delayed close");
    long delay = isFailure ? CLOSE_ON_ERROR_DELAY : CLOSE_VIEW_DELAY;
    mHandler.postDelayed(new DoneRunnable(this), delay);
  }


  /**
   * Holds the activity weakly so a pending close does not keep it alive. If the activity is
   * already gone, the runnable only logs.
   */
  static final class DoneRunnable implements Runnable {

    private final WeakReference<PictureSelectorActivity> mActivity;

    protected DoneRunnable(PictureSelectorActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void run() {
      PictureSelectorActivity pictureSelectorActivity = mActivity.get();
      if (pictureSelectorActivity != null) {
        Timber.v("Delayed close finishing now");
        pictureSelectorActivity.finish();
      } else {
        Timber.v("Delayed close failed because activity was null?");
      }
    }
  }


}
