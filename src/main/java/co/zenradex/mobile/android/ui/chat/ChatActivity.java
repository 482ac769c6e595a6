/*
 * Hosts a ChatFragment built from the launching intent's extras and handles the action-bar menu
 * for it: blocking, reporting abuse, Layer block, unblock and delete, resetting a match's clocks,
 * and opening the subject's profile. The handlers read the fragment's fields (mMatch, subjectFbid,
 * playerFbid, fromNotification, matchId) directly, so they rely on createFragment having run in
 * onCreate. onResume registers with the EventBus so OpenSubjectProfile events reach
 * onEventMainThread. When the chat was opened from a notification, home and back start
 * DrawerActivity with the CHAT intent type before finishing. Croutons for the match being viewed
 * are not shown.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.activities.AuthorizedActivity;
import co.zenradex.mobile.android.activities.LifecycleActivity;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.OpenSubjectProfile;
import co.zenradex.mobile.android.events.hinge.ShowBlockDialog;
import co.zenradex.mobile.android.events.hinge.ShowReportAbuseDialogEvent;
import co.zenradex.mobile.android.models.sync.ReportAbuse;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.ui.profile.ProfileActivity;
import co.zenradex.mobile.android.utils.FacebookPhotos;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;
import co.zenradex.mobile.android.utils.shotclock.ShotClockUtils;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class ChatActivity extends AuthorizedActivity {

  ChatFragment mChatFragment;
  /**
   * Static, so it is shared by every instance and overwritten by each onCreate that finds the
   * extras present.
   */
  private static Bundle args;

  private ColorDrawable mActionBarBackgroundDrawable;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);
    // When the check reports missing extras the activity finishes without creating the fragment,
    // so mChatFragment stays null.
    if (intentIsMissingExtras("Chat", getIntent())) {
      finish();
    } else {
      args = getIntent().getExtras();
      createFragment();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    fillActionBar();
    // The guard stops a second registration each time the activity resumes again.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  private void fillActionBar() {
    // Created once and reused on later resumes.
    if (mActionBarBackgroundDrawable == null) {
      mActionBarBackgroundDrawable =
          new ColorDrawable(getResources().getColor(R.color.blue_hinge));
    }
    ActionBar actionBar = getSupportActionBar();
    // getSupportActionBar returns null when the theme provides no action bar.
    if (actionBar != null && mActionBarBackgroundDrawable != null) {
      actionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
    }
  }

  @Override public Metrics.AppLocation getLocation() {
    return Metrics.AppLocation.CHAT;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    Match match;
    switch (item.getItemId()) {
      case android.R.id.home:
        Timber.v("Selected home");
        // From a notification, DrawerActivity is started with the CHAT intent type before this
        // activity finishes; otherwise it just finishes.
        if (mChatFragment.fromNotification) {
          Timber.v("This chat view was created from a notification");
          Intent intent = new Intent(ChatActivity.this, DrawerActivity.class);
          intent.putExtra(DrawerActivity.INTENT_ARG_INTENT_TYPE, LifecycleActivity.IntentTypes.CHAT);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
        } else {
          Timber.v("This chat view was not created from a notification");
        }
        finish();
        break;
      case R.id.menu_block:
        Timber.v("Selected block");
        EventBus.getDefault().post(new ShowBlockDialog(mChatFragment.mMatch, ChatFragment.TAG));
        break;
      case R.id.menu_report_abuse:
        match = mChatFragment.mMatch;
        // The report dialog is requested only when a match exists and both its fbid and id are
        // non-blank; otherwise the item does nothing.
        if (match != null) {
          String fbid = match.getFbid();
          String id = match.getId();
          if (StringUtils.isNotBlank(fbid) && StringUtils.isNotBlank(id)) {
            EventBus.getDefault().post(
                new ShowReportAbuseDialogEvent(ReportAbuse.Placement.MATCH, fbid, id));
          }
        }
        break;
      case R.id.menu_layer_block:
        Conversations.block(mChatFragment.subjectFbid);
        break;
      case R.id.menu_layer_unblock:
        Conversations.unblock(mChatFragment.subjectFbid);
        break;
      case R.id.menu_layer_delete_conversation:
        // Deletes the conversations between subject and player, then closes the chat.
        Conversations.deleteAll(mChatFragment.subjectFbid, mChatFragment.playerFbid);
        finish();
        break;
      case R.id.menu_reset_match_for_shot_clock:
        // Needs the fragment and its match; without them the item does nothing.
        if (mChatFragment == null || mChatFragment.mMatch == null) {
          break;
        }

        Conversations.deleteAll(mChatFragment.subjectFbid, mChatFragment.playerFbid);
        // Restamps the match date and both clock start times to the current UTC time, stops both
        // clocks and clears the warning and has-chats flags before saving.
        mChatFragment.mMatch.setMatch_date(ShotClockUtils.getCurrentUTCTime());
        mChatFragment.mMatch.setShotClockStartedTimestamp(ShotClockUtils.getCurrentUTCTime());
        mChatFragment.mMatch.setIsShotClockRunning(false);
        mChatFragment.mMatch.setGameClockStartedTimestamp(ShotClockUtils.getCurrentUTCTime());
        mChatFragment.mMatch.setIsGameClockRunning(false);
        mChatFragment.mMatch.setGameClockWarningShown(false);
        mChatFragment.mMatch.setHasChats(false);
        mChatFragment.mMatch.save();

        // The saved match is then handed to the shot-clock manager before the chat closes.
        ShotClockManager.getInstance().updateMatchWithShotClockStatus(mChatFragment.mMatch, null);

        finish();
        break;
      case R.id.menu_profile:
        Timber.d("Selected subject profile");
        // Calls the event handler directly instead of posting the event on the bus.
        onEventMainThread(new OpenSubjectProfile());
        break;
      default:
        // Unhandled items go to the superclass, whose result is returned.
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  private void createFragment() {

    // Logs every extra, null or not, before the same bundle becomes the fragment's arguments.
    for (String key : args.keySet()) {
      Object value = args.get(key);
      if (value == null) {
        Timber.v("%s was set to null in %s", key, ChatActivity.class.getSimpleName());
      } else {
        Timber.v("%s: %s", key, value.toString());
      }
    }
    mChatFragment = new ChatFragment();
    mChatFragment.setArguments(args);
    // replace removes any fragment already in the container before adding this one.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, mChatFragment)
        .commit();
  }

  @Override public void onNetworkAvailable() {
    super.onNetworkAvailable();
  }

  @Override public void onNetworkUnavailable() {
    super.onNetworkUnavailable();
  }

  @Override public void showCrouton(@NonNull CroutonEvent croutonEvent) {
    Match match = croutonEvent.getMatch();
    // Example: with matchId "42", a crouton for match "42" is suppressed and one for "7" is shown;
    // with no match or a blank matchId it is always shown.
    if (match != null && mChatFragment != null
        && !StringUtils.isBlank(mChatFragment.matchId)) {
      String id = match.getId();
      if (mChatFragment.matchId.equals(id)) {
        // If we're talking about a current match
        Timber.v("Crouton is for this match, do not show crouton");
      } else {
        Timber.v("Crouton is not for this match, show crouton");
        super.showCrouton(croutonEvent);
      }
    } else {
      Timber.v("Cannot do match comparison, just show crouton");
      super.showCrouton(croutonEvent);
    }
  }

  @Override
  public void onBackPressed() {
    // From a notification, back brings DrawerActivity to the front with the CHAT type and
    // finishes, instead of the default back handling.
    if (mChatFragment.fromNotification) {
      Intent intent = new Intent(this, DrawerActivity.class);
      intent.putExtra(DrawerActivity.INTENT_ARG_INTENT_TYPE, LifecycleActivity.IntentTypes.CHAT);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      startActivity(intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  public void onEventMainThread(OpenSubjectProfile event) {
    // Nothing opens when the fragment has no match.
    if (mChatFragment.mMatch != null) {
      Bundle bundle = new Bundle();
      bundle.putString(ProfileActivity.ARG_FBID, mChatFragment.mMatch.getFbid());

      bundle.putString(ProfileActivity.ARG_FIRST_NAME, mChatFragment.mMatch.getFirstName());
      bundle.putString(ProfileActivity.ARG_LAST_NAME, mChatFragment.mMatch.getLastName());
      bundle.putString(ProfileActivity.ARG_ID, mChatFragment.mMatch.getId());
      // Type and origin are both set to the match type for the profile screen.
      bundle.putString(ProfileActivity.ARG_TYPE, ProfileActivity.ARG_TYPE_MATCH);
      bundle.putString(ProfileActivity.ARG_ORIGIN, ProfileActivity.ARG_TYPE_MATCH);

      bundle.putString(ProfileActivity.ARG_FIRST_PICTURE,
          mChatFragment.mMatch.getMainPictureUrl(FacebookPhotos.Size.LARGE));

      Intent intent = new Intent(ChatActivity.this, ProfileActivity.class);
      // NEW_TASK lets the profile start as a new task, and SINGLE_TOP reuses a profile already on
      // top.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }
}
