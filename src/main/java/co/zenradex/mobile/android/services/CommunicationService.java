/*
 * Runs as a sticky background service that sets up Facebook tracking, Mixpanel, Adjust, the shot
 * clock and the Layer messaging client, then routes EventBus events and Layer callbacks to
 * handlers, notifications and HingeAPI calls. setUp is the single entry point; onCreate,
 * onStartCommand and a network change all call it while RUNNING is false, and RUNNING becomes true
 * only at the end of a full pass. Most state is held in static fields, so the notifier, sync
 * manager, change handler and Facebook trackers are shared by whichever instance is alive and by
 * the static notification helpers. Layer listeners are registered at most once per client, guarded
 * by a flag in LayerClientManager that registerLayerCallbacks sets and onDestroy clears. Events
 * with no other subscriber come back as NoSubscriberEvent and are turned into system
 * notifications.
 */
package co.zenradex.mobile.android.services;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.Network;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.Facebook;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.layer.ClientMissingException;
import co.zenradex.mobile.android.events.MatchMetricEvent;
import co.zenradex.mobile.android.events.MetricEvent;
import co.zenradex.mobile.android.events.NetworkConnectivityChangedEvent;
import co.zenradex.mobile.android.events.hinge.BlockUserEvent;
import co.zenradex.mobile.android.events.hinge.ReportAbuseEvent;
import co.zenradex.mobile.android.events.layer.LayerClientInitialized;
import co.zenradex.mobile.android.events.layer.LayerDeauthenticatedEvent;
import co.zenradex.mobile.android.events.layer.LayerDeauthenticatingEvent;
import co.zenradex.mobile.android.events.layer.MarkConversationRead;
import co.zenradex.mobile.android.events.layer.MatchReceived;
import co.zenradex.mobile.android.events.layer.MessageSendClickedEvent;
import co.zenradex.mobile.android.events.layer.MessageTextClicked;
import co.zenradex.mobile.android.events.layer.TypingEvent;
import co.zenradex.mobile.android.events.layer.UnreadMessageReceived;
import co.zenradex.mobile.android.events.push.LayerPush;
import co.zenradex.mobile.android.events.push.MixpanelPush;
import co.zenradex.mobile.android.events.push.PushNotification;
import co.zenradex.mobile.android.events.push.UrbanAirshipPush;
import co.zenradex.mobile.android.models.sync.BlockUser;
import co.zenradex.mobile.android.models.sync.MatchMetric;
import co.zenradex.mobile.android.models.sync.Metric;
import co.zenradex.mobile.android.ui.chat.ChatFragment;
import co.zenradex.mobile.android.ui.match.MatchFragment;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Notifier;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Challenger;
import co.zenradex.mobile.android.utils.layer.Connections;
import co.zenradex.mobile.android.utils.layer.LayerChanges;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.utils.layer.LayerSyncManager;
import co.zenradex.mobile.android.utils.layer.Messages;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Implements the Layer authentication, background change, connection and typing listeners itself,
 * so this instance is what gets registered on the client and unregistered in onDestroy.
 */
public class CommunicationService extends Service implements LayerAuthenticationListener, LayerChangeEventListener.BackgroundThread, LayerConnectionListener, LayerTypingIndicatorListener {

  public static final String TAG = CommunicationService.class.getSimpleName();

  /**
   * Set true only after setUp finishes and never reset in this class; onStartCommand and
   * onNetworkAvailabilityChanged read it to decide whether setup must run again.
   */
  public static boolean RUNNING = false;

  /**
   * Handed out by onBind so callers in the same process can reach this instance through
   * LocalBinder.getService.
   */
  private final IBinder mBinder = new LocalBinder();

  /**
   * Weak and static because FacebookTokenTracker is a static nested class with no service
   * reference; it reads the context from here when it forces a logout.
   */
  private static WeakReference<Context> mApplicationContext;

  /**
   * Created once on first setUp and reused after that; the same object is registered as the Layer
   * sync listener and unregistered in onDestroy.
   */
  private static LayerSyncManager mLayerSyncManager;

  /**
   * Null until setUp reaches Notifier.getInstance, and cleared in onDestroy; every notification
   * helper checks it first.
   */
  private static Notifier mNotifier;

  private static LayerChanges mLayerChanges;

  private static AccessTokenTracker mAccessTokenTracker;

  private static FacebookProfileTracker mProfileTracker;

  /**
   * Returns true only when the player is active and has a non-blank fbid; the double negation
   * reduces to active && isNotBlank(fbid). For example an active player with fbid "" gives false,
   * and an inactive one with any fbid also gives false.
   */
  public static boolean validPlayer(@Nullable PlayerInfo playerInfo) {
    boolean valid = false;
    if (playerInfo == null) {
      Timber.v("PlayerInfo is null");
    } else {
      Timber.v("PlayerInfo.active: %s", playerInfo.active);
      Timber.v("PlayerInfo.fbid: %s", playerInfo.fbid);
      valid = !(!playerInfo.active || !StringUtils.isNotBlank(playerInfo.fbid));
    }
    return valid;
  }

  @Override public void onCreate() {
    super.onCreate();

    Timber.v("onCreate");

    // The guard avoids a second register call for the same subscriber, which EventBus rejects.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // A successful setUp here sets RUNNING, so the first onStartCommand that follows skips setup.
    setUp();
  }

  /**
   * Start the {@link CommunicationService} using the supplied {@link Activity} as the {@link
   * Context}.
   *
   * @param activity {@link Activity} starting this service.
   */
  public static void start(Activity activity) {
    // Only logs the returned component; the real setup happens in onCreate and onStartCommand of
    // the started service.
    ComponentName service = activity.startService(new Intent(activity, CommunicationService.class));
    if (service != null) {
      Timber.d("CommunicationService was already started as %s", service);
    } else {
      Timber.d("CommunicationService not running, starting.");
    }
  }

  /**
   * Stop the {@link CommunicationService}.
   *
   * @param context {@link Context} current application context used to stop this service.
   */
  public static void stop(Context context) {
    // stopService returns true when a running instance was asked to stop; the result is only
    // logged.
    boolean stopped = context.stopService(new Intent(context, CommunicationService.class));
    Timber.v("CommunicationService was stopped: %s", stopped);
  }

  public void setUp() {
    Timber.d("%s: Setup.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CommunicationService));
    // Kept across calls and instances, so a manager installed through setLayerSyncManager before
    // setup is not replaced.
    if (mLayerSyncManager == null) {
      mLayerSyncManager = new LayerSyncManager();
    }
    // Replaced on every setUp, unlike the sync manager, so each setup pass gets a fresh change
    // handler.
    mLayerChanges = new LayerChanges();
    Context context = getApplicationContext();

    // Returning here leaves RUNNING false, so the next onStartCommand or network change tries the
    // whole setup again.
    if (context == null) {
      Timber.w("%s: No context available.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CommunicationService));
      return;
    }
    // The Facebook SDK must be initialized before the token and profile trackers below are created
    // and started.
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context);
    }

    // Keep the application context for the access token tracker
    mApplicationContext = new WeakReference<>(context);

    // Both trackers are new on each setUp and are stopped and dropped only in onDestroy.
    mAccessTokenTracker = new FacebookTokenTracker();
    mProfileTracker = new FacebookProfileTracker();
    mAccessTokenTracker.startTracking();
    mProfileTracker.startTracking();

    Timber.i("Running...");

    mNotifier = Notifier.getInstance(context);

    Timber.d(Breadcrumbs.getString(Breadcrumbs.Type.MIXPANEL, Breadcrumbs.Name.Initialize));
    MixpanelAPI.getInstance(context, Environment.getInstance().getValue(Environment.Key.MIXPANEL));
    // Turns off the Mixpanel library's debug logging once the instance has been fetched.
    MPConfig.DEBUG = false;

    PlayerInfo data = PlayerInfoQueryHandler.getData();

    // The order is shot clock, then Layer, then Adjust, all using the same application context;
    // RUNNING is set only after all three return.
    setupShotClock(data);
    setupLayer(context);
    setupAdjust(context);

    RUNNING = true;
    Timber.d("%s: Finished setup.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CommunicationService));
  }

  /**
   * Set up configuration for the ShotClock based on the player's data.
   *
   * @param data {@link PlayerInfo} containing the Hinge user's data.
   */
  private void setupShotClock(@Nullable PlayerInfo data) {
    // With no stored player the shot clock keeps whatever duration and direction it already had.
    if (data != null) {
      ShotClockManager shotClockManager = ShotClockManager.getInstance();
      shotClockManager.setGameClockDuration(data.gameClockDuration);
      shotClockManager.setIsShotClockBidirectional(data.shotClockBidirectional);
    }
  }

  private void setupLayer(@NonNull Context context) {
    LayerClient layerClient;
    // Once listeners are registered for the current client this whole step is skipped, so repeated
    // setUp calls do not add duplicate listeners or create another client.
    if (!LayerClientManager.getInstance().listenersAreRegistered()) {
      layerClient = LayerClientManager.getInstance().generateLayerClient(context);
      // If no client could be made nothing is registered here; registration can still happen later
      // through the LayerClientInitialized handler.
      if (layerClient != null) {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        registerLayerCallbacks(layerClient, data);
      }
    }
  }

  /**
   * Registers this service for connection, authentication, change and typing callbacks and the
   * shared sync manager for sync callbacks, then starts connecting. An active player triggers
   * connect plus authorization; a null or inactive player only opens the connection.
   */
  public void registerLayerCallbacks(@NonNull LayerClient layerClient, @Nullable PlayerInfo playerInfo) {
    Timber.d("Registering Layer Client listeners");
    layerClient.registerConnectionListener(this);
    layerClient.registerAuthenticationListener(this);
    layerClient.registerEventListener(this);
    layerClient.registerTypingIndicator(this);
    layerClient.registerSyncListener(mLayerSyncManager);

    Timber.v("Starting request to connect and authorize with Layer.");
    if (playerInfo != null && playerInfo.isActive()) {
      LayerClientManager.getInstance().connectAndAuthorize();
    } else {
      LayerClientManager.getInstance().connect();
    }

    // Marked last, after connecting starts, so setupLayer skips this client on later passes until
    // onDestroy resets the flag.
    LayerClientManager.getInstance().setListenersRegistered();
  }

  /**
   * Sets up Adjust attribution.
   */
  public void setupAdjust(@NonNull Context context) {
    // Token and environment both come from Environment; Adjust logs only errors.
    String adjustToken = Environment.getInstance().getValue(Environment.Key.ADJUST);
    String env = Environment.getInstance().getAdjustEnv();

    AdjustConfig config = new AdjustConfig(context, adjustToken, env);
    config.setLogLevel(LogLevel.ERROR);
    Adjust.onCreate(config);
  }

  /**
   * Runs setup only when an earlier attempt did not finish; START_STICKY asks the system to
   * recreate the service after it is killed.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Timber.v("onStartCommand");
    if (!RUNNING) {
      Timber.v("startup sequence");
      setUp();
    }
    return START_STICKY;
  }

  /**
   * Called on a background thread, as the BackgroundThread listener variant implies. Changes are
   * dropped while there is no current Facebook profile or while Layer deauthentication is under
   * way; otherwise they are passed on with the Facebook profile id.
   */
  @Override
  public void onEventAsync(LayerChangeEvent event) {
    Timber.d("LayerChangeEvent");
    Profile profile = Profile.getCurrentProfile();
    if (profile == null) {
      Timber.d("User is not logged in yet.");
    } else if (LayerClientManager.getInstance().isLayerDeauthInProgress()) {
      Timber.d("Log out process in progress");
    } else {
      mLayerChanges.onChanges(profile.getId(), event.getChanges());
    }
  }

  /**
   * Registers listeners on the client that LayerClientManager now holds, covering the case where
   * setupLayer found no client at setup time.
   */
  public void onEventBackgroundThread(LayerClientInitialized event) {
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
    PlayerInfo data = PlayerInfoQueryHandler.getData();

    // A null client here is logged with a ClientMissingException for its stack trace and nothing
    // is registered.
    if (layerClient == null) {
      Timber.w(new ClientMissingException(),
        "LayerClientInitialized only happens after establishing a valid LayerClient, should be impossible.");
    } else {
      registerLayerCallbacks(layerClient, data);
    }
  }

  /**
   * Layer pushes are handed to the change handler only when a Layer client exists; a null push or
   * a missing client is logged and dropped.
   */
  public void onEvent(LayerPush push) {
    String bc = Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name
        .ReceivePushNotification);
    String sender = Breadcrumbs.PushSender.LAYER.toString();
    Timber.d("%s: Sender: %s, push: %s.", bc, sender, push);

    if (push == null) {
      Timber.w("%s: Push is empty. Sender: %s, ", bc, sender);
    } else if (LayerClientManager.getInstance().getLayerClient() == null) {
      Timber.w("%s: LayerClient is null", bc);
    } else {
      Timber.d("%s: Processing push. Sender %s, push: %s.", bc, sender, push);
      mLayerChanges.onPush(push);
    }
  }

  /**
   * A push carrying a non-blank match id is never sent to the notifier here: an unknown match only
   * reads the message and logs, and a known one only logs. Pushes without a match id go to the
   * notifier.
   */
  public void onEvent(UrbanAirshipPush push) {
    String bc = Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name
        .ReceivePushNotification);
    String sender = Breadcrumbs.PushSender.UAIRSHIP.toString();
    Timber.d("%s: Sender: %s, push: %s.", bc, sender, push);
    if (push == null) {
      Timber.w("%s: Push is empty. Sender: %s, ", bc, sender);
    } else {
      Context context = getApplicationContext();
      if (context == null) {
        Timber.w("%s: Context is null. Sender: %s, push: %s.", bc, sender, push);
      } else {
        String matchId = push.getMatchId();
        if (StringUtils.isNotBlank(matchId)) {
          // matchExists counts a blocked match as absent, so a push for a blocked match takes the
          // unknown-match branch.
          if (!matchExists(matchId)) {
            push.getMessage();

            Timber.d("%s: Announcements.search. Sender: %s, push: %s.", bc, sender, push);
          } else {
            Timber.d("%s: Match has already been received. Sender: %s, push: %s.", bc, sender, push);
          }
        } else {
          Timber.d("%s: Processing push. Sender: %s, push: %s.", bc, sender, push);
          notification(push);
        }
      }
    }
  }

  /**
   * Mixpanel pushes go straight to the notifier once the push and the application context are both
   * non-null.
   */
  public void onEvent(MixpanelPush push) {
    String bc = Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name
        .ReceivePushNotification);
    String sender = Breadcrumbs.PushSender.MIXPANEL.toString();
    Timber.d("%s: Sender: %s, push: %s.", bc, sender, push);
    if (push == null) {
      Timber.w("%s: Push is empty. Sender: %s, ", bc, sender);
    } else {
      Context context = getApplicationContext();
      if (context == null) {
        Timber.w("%s: Context is null. Sender: %s, push: %s.", bc, sender, push);
      } else {
        Timber.d("%s: Processing push. Sender: %s, push: %s.", bc, sender, push);
        notification(push);
      }
    }
  }

  /**
   * Runs on an EventBus background thread so marking conversations read stays off the main thread.
   */
  public void onEventBackgroundThread(MarkConversationRead event) {
    if (event != null) {
      Timber.v("Marking conversations as read");
      event.markAsRead();
    }
  }

  /**
   * Only links starting with "tel:" are measured. The metric records whether the current player
   * started the conversation, the match id, the conversation size and a fixed true flag. A missing
   * or inactive player, message or match ends the handler without logging.
   */
  public void onEventBackgroundThread(MessageTextClicked event) {
    if (getApplicationContext() != null && event != null) {
      Message message = event.getMessage();
      Match match = event.getMatch();
      PlayerInfo data = PlayerInfoQueryHandler.getData();
      if (data == null || !data.isActive() || message == null || match == null) {
        return;
      }

      Conversation conversation = message.getConversation();
      String fbid = data.fbid;
      String matchId = match.getId();
      long size = Messages.getConversationSize(conversation);
      if (event.getLinkText().startsWith("tel:")) {
        Metrics.logPhoneNumberTapped(Messages.isInitiator(conversation, fbid), matchId, size, true);
      }
    }
  }

  /**
   * Sends chat text through Messages.sendMessage with a new chat UUID, the player's fbid and short
   * name. Only a send that reports success updates the match time to now, in seconds, and saves
   * it, so a failed send leaves the match order unchanged.
   */
  public void onEventBackgroundThread(MessageSendClickedEvent event) {
    String chatUUID = Utils.getChatUUID();

    String text = event.getMessage();
    Conversation conversation = event.getConversation();
    Match match = event.getMatch();
    match.getId();
    match.getFbid();
    PlayerInfo data = PlayerInfoQueryHandler.getData();

    // Nothing is sent for a missing or inactive player, and the event is then dropped without a
    // log.
    if (data == null || !data.isActive()) {
      return;
    }

    String playerFbid = data.fbid;
    String firstName = data.getShortName();
    long nowTime = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);

    if (conversation != null) {
      if (Messages.sendMessage(conversation, playerFbid, firstName, text, chatUUID, match)) {
        match.setTime(nowTime);
        match.save();
      }
    } else {
      Timber.w("%s: Conversation is null, cannot send chat.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name
          .FailSend));
    }
  }

  /**
   * Both metric handlers forward the event's payload to HingeAPI on a background thread without
   * checking it.
   */
  public void onEventBackgroundThread(MetricEvent event) {
    Metric metric = event.getMetric();
    HingeAPI.getInstance().postMetric(metric);
  }

  public void onEventBackgroundThread(MatchMetricEvent event) {
    MatchMetric metric = event.getMatchMetric();
    String matchId = event.getMatchId();
    HingeAPI.getInstance().postMatchMetric(matchId, metric);
  }

  /**
   * The placement comes from the sender's tag: ChatFragment.TAG gives CHAT, MatchFragment.TAG
   * gives MATCH, and any other tag, null included, gives UNKNOWN because equals is called on the
   * constant. The raw tag is posted as well.
   */
  public void onEventBackgroundThread(BlockUserEvent event) {
    BlockUser.Placement placement = BlockUser.Placement.UNKNOWN;
    if (ChatFragment.TAG.equals(event.getTag())) {
      placement = BlockUser.Placement.CHAT;
    } else if (MatchFragment.TAG.equals(event.getTag())) {
      placement = BlockUser.Placement.MATCH;
    }

    HingeAPI.getInstance().postBlock(event.getMatch(), placement, event.getTag());
  }

  public void onEventBackgroundThread(ReportAbuseEvent event) {
    HingeAPI.getInstance().postReportAbuse(event.getReportedFbid(),
      event.getObjectId(),
      event.getReason(),
      event.getPlacement());
  }

  /**
   * EventBus posts NoSubscriberEvent when an event has no subscriber, which is how match and
   * unread-message events reach system notifications when no screen is listening for them. Events
   * of any other type are only logged.
   */
  public void onEventBackgroundThread(NoSubscriberEvent event) {
    Timber.v("NoSubscriberEvent");
    Object originalEvent = event.originalEvent;

    Timber.v(originalEvent.toString());
    if (originalEvent instanceof MatchReceived) {
      Timber.v("App is not open, sending MatchReceived directly to Notifier");
      MatchReceived matchReceived = (MatchReceived) originalEvent;
      // shouldNotify decides between a match notification and silence; the log message ties the
      // silent case to the first play.
      if (matchReceived.shouldNotify()) {
        Timber.v("Match is new, we should notify the user");
        notification(matchReceived);
      } else {
        Timber.v("Don't notify on first play");
      }
    } else if (originalEvent instanceof UnreadMessageReceived) {
      notification((UnreadMessageReceived)originalEvent);
    }
  }

  /**
   * All three helpers do nothing while mNotifier is null, which holds before setUp reaches the
   * notifier and after onDestroy; the last two are public static so other code can raise
   * notifications directly.
   */
  private static void notification(@NonNull PushNotification event) {
    if (mNotifier != null) {
      mNotifier.handlePushNotification(event);
    }
  }

  public static void notification(@NonNull UnreadMessageReceived event) {
    if (mNotifier != null) {
      mNotifier.showUnreadMessageNotification(event);
    }
  }

  public static void notification(@NonNull MatchReceived event) {
    if (mNotifier != null) {
      mNotifier.showMatchNotification(event);
    }
  }

  /**
   * Uses the not-blocked lookup, so a match the player has blocked reports false here.
   */
  private boolean matchExists(@NonNull String providerMatchId) {
    boolean exists = MatchQueryHandler.getMatchIfNotBlocked(providerMatchId) != null;
    Timber.v("Checking if match %s exists: %s", providerMatchId, exists);
    return exists;
  }

  @Override
  public void onTypingIndicator(LayerClient layerClient, Conversation conversation, String userId, LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
    // Re-posts typing changes on EventBus as TypingEvent; the user id is not passed on.
    TypingEvent event = new TypingEvent(conversation, typingIndicator);
    EventBus.getDefault().post(event);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Clears the sticky deauthenticated event and identifies the player with Mixpanel.
   */
  @Override
  public void onAuthenticated(LayerClient layerClient, String userId) {
    // Removing the sticky deauthenticated event keeps later subscribers from being handed a logout
    // that no longer applies.
    LayerDeauthenticatedEvent stickyEvent = EventBus.getDefault().getStickyEvent(LayerDeauthenticatedEvent.class);
    if (stickyEvent != null) {
      EventBus.getDefault().removeStickyEvent(stickyEvent);
    }
    Challenger.onAuthenticated(layerClient, userId);

    String playerFbid = PlayerInfoQueryHandler.getPlayerFbid();
    Context context = getApplicationContext();
    // With no context or a blank fbid Mixpanel is not touched, and the log text names only the
    // context case.
    if (context == null || StringUtils.isBlank(playerFbid)) {
      Timber.w("%s: No context available.", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CommunicationService));
    } else {
      MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, Environment.getInstance().getValue(Environment.Key.MIXPANEL));
      MixpanelAPI.People people = mixpanelAPI.getPeople();
      // Push handling is set up before identify, and the same fbid is given to both People and the
      // main Mixpanel instance.
      people.initPushHandling(Environment.getInstance().getValue(Environment.Key.MIXPANEL_GCM));
      people.identify(playerFbid);
      mixpanelAPI.identify(playerFbid);
    }
  }

  @Override
  public void onDeauthenticated(LayerClient layerClient) {
    // Clears the sticky event that marks logout as in progress before Challenger handles the
    // finished deauthentication.
    LayerDeauthenticatingEvent stickyEvent = EventBus.getDefault().getStickyEvent(LayerDeauthenticatingEvent.class);
    if (stickyEvent != null) {
      EventBus.getDefault().removeStickyEvent(stickyEvent);
    }
    Challenger.onDeauthenticated(layerClient);
  }

  /**
   * The remaining authentication and connection callbacks pass their arguments unchanged to
   * Challenger or Connections.
   */
  @Override
  public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
    Challenger.onAuthenticationChallenge(layerClient, nonce);
  }

  @Override
  public void onAuthenticationError(LayerClient layerClient, LayerException exception) {
    Challenger.onAuthenticationError(layerClient, exception);
  }

  @Override
  public void onConnectionConnected(LayerClient layerClient) {
    Connections.onConnectionConnected(layerClient);
  }

  @Override
  public void onConnectionDisconnected(LayerClient layerClient) {
    Connections.onConnectionDisconnected(layerClient);
  }

  @Override
  public void onConnectionError(LayerClient layerClient, LayerException e) {
    Connections.onConnectionError(layerClient, e);
  }

  public void onEvent(NetworkConnectivityChangedEvent event) {
    onNetworkAvailabilityChanged();
  }

  /**
   * Not running means the last setup did not finish, so it is retried here. When running and the
   * network comes back, the reconnect time is saved and, for a valid unexpired Facebook token, the
   * profile is refreshed.
   */
  private void onNetworkAvailabilityChanged() {
    boolean isNetworkAvailable = Network.get().isNetworkAvailable();
    Breadcrumbs.NetworkStatus networkStatus =
            isNetworkAvailable ? Breadcrumbs.NetworkStatus.AVAILABLE : Breadcrumbs.NetworkStatus.LOST;
    String bc = Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name
            .NetworkStatusChanged);
    Timber.d("%s: CommunicationService. Network status: %s.", bc, networkStatus);

    Context context = getApplicationContext();

    if (context == null) {
      Timber.w("%s: CommunicationService. Network status: %s. Context is null on reconnect.", bc,
              networkStatus.toString());
    } else if (!CommunicationService.RUNNING) {
      Timber.w("%s: CommunicationService. Network status: %s. CommunicationService not setup correctly.", bc,
              networkStatus.toString());
      setUp();
    } else {
      Timber.d("%s: CommunicationService. Network status: %s. CommunicationService is running.", bc,
              networkStatus.toString());
      if (isNetworkAvailable) {
        // Refresh the Facebook profile once the network is back
        Utils.putReconnectTime();
        Timber.v("Calling FacebookAPI.getProfile from CommunicationService.networkResume");
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        if (fbAccessToken != null && !fbAccessToken.isExpired()) {
          Timber.d("User is logged into Facebook");
          PlayerInfo currentPlayerInfo = PlayerInfoQueryHandler.getData();
          boolean hasHingeSession = currentPlayerInfo != null && currentPlayerInfo.isActive();
          // A missing player counts as a first play, so getProfile(true, ...) runs when no player
          // is stored; an active player takes the profile-only path instead.
          boolean isFirstPlay = currentPlayerInfo == null || currentPlayerInfo.isFirstPlay();
          if (hasHingeSession) {
            Timber.d("User is registered with Hinge, refreshing Facebook profile");
            Facebook.getInstance().getProfileWithoutAppData(CommunicationService.TAG);
          } else {
            Timber.d("User is not registered with Hinge, refreshing Facebook profile + AppData");
            Facebook.getInstance().getProfile(isFirstPlay, CommunicationService.TAG);
          }
        } else {
          Timber.d("User is not logged into Facebook, no action");
        }
      }
    }
  }

  /**
   * Unregister the Layer and EventBus listeners and stop the Facebook trackers.
   */
  @Override
  public void onDestroy() {
    // Cleared first so the static notification helpers stop showing notifications while teardown
    // runs.
    mNotifier = null;
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
    if (layerClient != null) {
      layerClient.unregisterAuthenticationListener(this);
      layerClient.unregisterEventListener(this);
      layerClient.unregisterTypingIndicator(this);
      layerClient.unregisterSyncListener(mLayerSyncManager);
      // Resetting the flag lets the next setUp register listeners again on the client.
      LayerClientManager.sRegisteredListeners.set(false);
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // The trackers are stopped and nulled so the Facebook SDK stops calling them after the service
    // is gone.
    mAccessTokenTracker.stopTracking();
    mAccessTokenTracker = null;
    mProfileTracker.stopTracking();
    mProfileTracker = null;
    super.onDestroy();
  }

  @Override public IBinder onBind(Intent intent) {
    return mBinder;
  }

  /**
   * Static access to the shared sync manager; a manager set before setUp is kept, and the current
   * one is what registerLayerCallbacks attaches to the client.
   */
  public static LayerSyncManager getLayerSyncManager() {
    return mLayerSyncManager;
  }

  public static void setLayerSyncManager(LayerSyncManager layerSyncManager) {
    mLayerSyncManager = layerSyncManager;
  }

  /**
   * Non-static so getService returns the enclosing service instance that onBind handed out.
   */
  public class LocalBinder extends Binder {
    public CommunicationService getService() {
      Timber.i("Broadcast received");
      return CommunicationService.this;
    }
  }

  /**
   * Tracks current Facebook oauth token
   */
  static class FacebookTokenTracker extends AccessTokenTracker {
    /**
     * Private constructor; instances are made only inside this service's setUp.
     */
    private FacebookTokenTracker() {}

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                               AccessToken currentAccessToken) {
      // A null token or one the Facebook helper judges invalid logs the user out in the background
      // with the stored application context; a valid token is posted on EventBus as the event
      // object itself.
      if (currentAccessToken == null || !Facebook.getInstance().isValidSession(currentAccessToken)) {
        Facebook.getInstance().logoutFromBackground(mApplicationContext.get());
      } else {
        EventBus.getDefault().post(currentAccessToken);
      }
    }
  }

  /**
   * Tracks current Facebook profile
   */
  static class FacebookProfileTracker extends ProfileTracker {
    private FacebookProfileTracker() {}

    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
      Timber.v("onCurrentProfileChanged");
      Facebook.getInstance().getProfileWithoutAppData(TAG);
    }
  }
}
