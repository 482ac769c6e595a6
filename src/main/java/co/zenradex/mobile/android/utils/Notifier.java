/*
 * Decides how a new match, an unread chat message or a generic push message reaches the user, and
 * builds either an Android system tray notification or an in-app banner event for it. The entry
 * points check flags in order: match and unread-message requests are dropped while the
 * first_layer_sync preference is set, a foreground app gets a CroutonEvent posted on the default
 * EventBus, and otherwise, if the app is not flagged obsolete, a tray notification is built. Tray
 * notifications are assembled with NotificationCompat builders, get a PendingIntent from a
 * TaskStackBuilder that opens ChatActivity or DrawerActivity with chat extras, and every one is
 * posted through notify, which repeats the obsolete check. The singleton keeps the first Context
 * it receives, plus strings read at creation, in static fields that all later calls use. Large
 * icons are fetched synchronously with Picasso, so the shown callers that load them start a new
 * thread first.
 */
package co.zenradex.mobile.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.layer.MatchReceived;
import co.zenradex.mobile.android.events.layer.UnreadMessageReceived;
import co.zenradex.mobile.android.events.push.MixpanelPush;
import co.zenradex.mobile.android.events.push.PushNotification;
import co.zenradex.mobile.android.services.CommunicationService;
import co.zenradex.mobile.android.ui.chat.ChatActivity;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.CropCircleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.Messages;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.calroto.sdk.messaging.Message;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

/**
 * This is the class which handles building the push (system tray) notifications on the device,
 * communicating with the in-app message (via EventBus), as well as some general-purpose helper functions
 * which take place when an incoming message is parsed.
 */
public class Notifier {
	
	/**
	 * Bundle keys for the extras placed on intents that launch the chat screen; both
	 * makeMatchBundle and getChatViewBundle write them.
	 */
	public static final String BUNDLE_CHAT = "chat";
	public static final String BUNDLE_MATCH_ID = "match_id";
    public static final String BUNDLE_LAYER_CONVERSATION_ID = "layer_conversation_id";
	public static final String BUNDLE_PLAYER_FBID = "player_fbid";
    public static final String BUNDLE_PLAYER_PROFILE_PHOTO = "player_profile_photo";
    public static final String BUNDLE_SUBJECT_PROFILE_PHOTO = "subject_profile_photo";
	public static final String BUNDLE_SUBJECT_HAS_CHATS = "has_chats";
	public static final String BUNDLE_SUBJECT_FBID = "fbid";
	public static final String BUNDLE_SUBJECT_NAME = "name";
    /**
     * Stored as the int 1 to mark that the screen was opened from a notification;
     * getChatViewBundle adds it only when fromNotification is true.
     */
    public static final String BUNDLE_NOTIFICATION = "from_notification";
    /**
     * Used as a fixed notification id by both chat summary builders and by
     * doSingleChatNotification, so a new chat notification replaces the previous one in the tray
     * instead of stacking beside it.
     */
    public static final int PUSH_CHAT = 2;

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private volatile static Notifier sInstance;
	/**
	 * Static state filled in by the constructor; because getInstance builds only one instance,
	 * these come from the first Context passed in.
	 */
	private static Context sContext;
	private static Uri sAlarmSound;
	private static String sMatchAlert;
    /**
     * Templates for match alerts; each is used as a String.format pattern whose %s receives the
     * match name in getAlertMessage.
     */
    private static List<String> sCustomMatchAlertList;

	/**
	 * Returns the singleton instance of {@link Notifier}. Call this when an instance is desired.
	 * @param context Must come from activity/service
	 */
	public static Notifier getInstance(@NonNull final Context context) {
		// Checked once without the lock and again inside it, so at most one Notifier is ever
		// created; the context argument is ignored on every call after the first.
		if (sInstance == null) {
			synchronized (Notifier.class) {
				if (sInstance == null) {
					sInstance = new Notifier(context);
				}
			}
		}
		return sInstance;
	}
	
	private Notifier(@NonNull final Context context) {
		sContext = context;
		// Default system notification sound, set on every tray notification this class builds.
		sAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Resources r = sContext.getResources();
		// If resources are unavailable, sMatchAlert and sCustomMatchAlertList stay null, so
		// getRandomMatchAlert returns null and getAlertMessage can return null.
		if (r != null) {
			sMatchAlert = r.getString(R.string.notification_match_text);
            sCustomMatchAlertList = Arrays.asList(r.getStringArray(R.array.notification_match_text_custom_list));
		}
	}

	/**
	 * Pre-built a bundle for use when we want to be able to launch the chat view from a notification view.
	 * @param player Used to fill in the player cover photo and FBID (which is pretty-much a constant).
	 * @param match Used to fill in the subject cover photo and FBID (which is variable).
	 * @return Pre-built bundle, ready for use.
	 */
	@NonNull
    private Bundle makeMatchBundle(@NonNull final PlayerInfo player, @NonNull final Match match) {
		// Carries the same keys as getChatViewBundle except BUNDLE_SUBJECT_HAS_CHATS, and always
		// sets the from-notification marker.
		final Bundle bundle = new Bundle();
		final String firstName = match.getSubject() == null ? "" : match.getSubject().first_name;
        final String lastName = match.getSubject() == null ? null : match.getSubject().last_name;
		// Builds the display name as first name plus last initial, e.g. "Ana" and "Lopez" give
		// "Ana L"; a blank last name gives "Ana " with a trailing space, and a null subject gives
		// a single space.
		final String name = String.format("%s %s", firstName, StringUtils.isBlank(lastName) ? "" : lastName.substring(0, 1));
		bundle.putString(Notifier.BUNDLE_CHAT, "");

		bundle.putString(Notifier.BUNDLE_PLAYER_FBID, player.fbid);
        bundle.putString(Notifier.BUNDLE_PLAYER_PROFILE_PHOTO, player.image);
        bundle.putString(Notifier.BUNDLE_SUBJECT_PROFILE_PHOTO, match.getMainPictureUrl(FacebookPhotos.Size.LARGE));
        bundle.putString(Notifier.BUNDLE_SUBJECT_FBID, match.getFbid());
		bundle.putString(Notifier.BUNDLE_MATCH_ID, match.getId());
        bundle.putString(Notifier.BUNDLE_LAYER_CONVERSATION_ID, match.getConv_id());
		bundle.putString(Notifier.BUNDLE_SUBJECT_NAME, name);
        bundle.putInt(Notifier.BUNDLE_NOTIFICATION, 1);

		return bundle;
    }

	/**
	 * Builds the system tray notification for a new match
     * @param matchReceived Match posted from Layer client.
	 */
	public void buildSystemTrayMatchNotification(@NonNull final MatchReceived matchReceived) {
        final Intent chatIntent = new Intent(sContext, ChatActivity.class);
        final Intent chatListIntent = new Intent(sContext, DrawerActivity.class);
		final PlayerInfo player = PlayerInfoQueryHandler.getData();

		// Without a valid cached player nothing is shown; the method only logs.
		if (!CommunicationService.validPlayer(player)) {
            Timber.v("Not building chat match notification because there is no valid cache");
		} else {
			final Match match = matchReceived.getMatch();
			final Bundle bundle = makeMatchBundle(player, match);
			final String message = getAlertMessage(match);

			// Set up the shell intent on which our launch activity will refer
			chatIntent.putExtras(bundle);
			chatIntent.putExtra(DrawerActivity.INTENT_ARG_ENTRY_TYPE, EntryTypes.MATCH);
			// The action is set to the match id so intents for different matches are not equal
			// under Intent.filterEquals, which ignores extras; otherwise their PendingIntents
			// could collide.
			chatIntent.setAction(match.getId());

			// The match's internal id serves as the PendingIntent request code, keeping one
			// pending intent per match; FLAG_ONE_SHOT lets it fire only once.
			int nid = Utils.safeLongToInt(match.getInternalId());
			final PendingIntent resultPendingIntent = TaskStackBuilder.create(sContext).addNextIntentWithParentStack(chatIntent).getPendingIntent(nid, PendingIntent.FLAG_ONE_SHOT);

			chatListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			chatListIntent.setAction(Intent.ACTION_MAIN);
			chatListIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message)
					.setSummaryText(sContext.getResources().getString(R.string.app_name));
			// The alert message is the title and the app name is the content text, the reverse of
			// the chat notifications.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext)
					.setSmallIcon(R.drawable.ic_stat_bar_icon)
					.setTicker(sContext.getResources().getString(R.string.notification_match_text))
					.setContentTitle(message)
					.setContentText(sContext.getResources().getString(R.string.app_name) )
                    .setColor(sContext.getResources().getColor(R.color.blue_hinge))
					.setAutoCancel(true).setStyle(bigTextStyle)
					.setSound(sAlarmSound).setContentIntent(resultPendingIntent);

            // Downloads the photo synchronously, which is why showMatchNotification calls this
            // method on a new thread.
            setNotificationLargeIcon(sContext, builder, match.getMainPictureUrl());
			// The same internal id is the notification id, so a second notification for the same
			// match replaces the first.
			notify(sContext, builder.build(), getMatchNotificationId(match));
		}
	}

	/**
	 * Shared by the notification id and PendingIntent request code of match and single-chat
	 * notifications, tying both to one match.
	 */
	public static Integer getMatchNotificationId(@NonNull final Match match) {
		return Utils.safeLongToInt(match.getInternalId());
	}
	
	/**
	 * Joins names with ", " by stripping the brackets from List.toString, e.g. [Ana, Ben] gives
	 * "Ana, Ben"; an empty list gives "".
	 */
	private String getMessageText(@NonNull final List<String> names) {
		String matches = names.toString();
		return matches.substring(1, matches.length() - 1);
	}

	/**
	 * One inbox line per unread match, "Name: preview", with a fixed greeting when the preview is
	 * blank; the collapsed content text lists the names, e.g. "Ana, Ben".
	 */
	private NotificationCompat.InboxStyle getGroupChatInbox(@NonNull final NotificationCompat.Builder builder, @NonNull final List<Match> matches) {
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		final List<String> names = new ArrayList<>();
		inboxStyle.setBigContentTitle(sContext.getResources().getString(R.string.noti_group_chat));
		for (Match match : matches) {
			String name = match.getTruncatedName();
			String message = match.getMessagePreview();
			String line = String.format("%s: %s", name, StringUtils.isNotBlank(message) ? message : "You're a Match! Now say hi.");
			
			Timber.v("Building inbox: %s", line);
			inboxStyle.addLine(line);
			names.add(match.getTruncatedName());
		}
		// Writes the content text straight onto the caller's builder as a side effect, so the
		// builder must be the one this style will be set on.
		builder.setContentText(getMessageText(names));
		inboxStyle.setSummaryText(sContext.getResources().getString(R.string.app_name));
		return inboxStyle;
	}
	
	/**
	 * Single-match form of the inbox above: one line and one name in the collapsed text.
	 */
	private NotificationCompat.InboxStyle getGroupChatInbox(@NonNull final NotificationCompat.Builder builder, @NonNull final Match match) {
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		final List<String> names = new ArrayList<>();
		inboxStyle.setBigContentTitle(sContext.getResources().getString(R.string.noti_group_chat));
		final String name = match.getTruncatedName();
		final String message = match.getMessagePreview();
		final String line = String.format("%s: %s", name, StringUtils.isNotBlank(message) ? message : "You're a Match! Now say hi.");
		
		Timber.v("Building inbox: %s", line);
		inboxStyle.addLine(line);
		names.add(match.getTruncatedName());

		builder.setContentText(getMessageText(names));
		inboxStyle.setSummaryText(sContext.getResources().getString(R.string.app_name));
		return inboxStyle;
	}
	
	/**
	 * Inbox for one conversation whose lines are the unread messages themselves; the collapsed
	 * content text is every message joined with ", ".
	 */
	private NotificationCompat.InboxStyle getMatchInbox(@NonNull final NotificationCompat.Builder builder, @NonNull final List<String> unreadMessages, @NonNull final Match match) {
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		final List<String> names = new ArrayList<>();
		// A missing name only logs a warning; the inbox is still built without a big title.
		if (match.getName() != null) {
			inboxStyle.setBigContentTitle(match.getName());
		} else {
			Timber.w(new IllegalArgumentException("No name for match in Notification"), "Error making match notification--No name for match.");
		}

		for(String message : unreadMessages) {
			inboxStyle.addLine(message);
			names.add(message);
		}
		builder.setContentText(getMessageText(names));

		inboxStyle.setSummaryText(sContext.getResources().getString(R.string.app_name));
		return inboxStyle;
	}
	
	/**
	 * Summary for several unread conversations; it opens the match list in DrawerActivity rather
	 * than a specific chat.
	 */
	private void doMultipleChatNotification(@NonNull final Context context, @NonNull final List<Match> matches, final long matchInternalId) {
		final Intent chatListIntent = new Intent(context, DrawerActivity.class);
		chatListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		chatListIntent.setAction(Intent.ACTION_MAIN);
        // The "matches" path in the data makes this intent differ from the plain launcher intent
        // under Intent.filterEquals.
        chatListIntent.setData(new Uri.Builder().appendPath("matches").build());
		chatListIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The request code comes from the match that triggered the summary, while the notification
		// id is always PUSH_CHAT, so one summary entry is reused.
		final PendingIntent resultPendingIntent =
				TaskStackBuilder.create(context).addNextIntentWithParentStack(chatListIntent).getPendingIntent(Utils.safeLongToInt(matchInternalId), PendingIntent.FLAG_ONE_SHOT);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(context.getResources().getString(R.string.notification_new_messages))
				.setSmallIcon(R.drawable.ic_stat_bar_icon)
                .setColor(context.getResources().getColor(R.color.blue_hinge))
				.setSound(sAlarmSound)
				.setAutoCancel(true)
				.setContentIntent(resultPendingIntent);

		builder.setStyle(getGroupChatInbox(builder, matches));
		builder.setTicker(context.getResources().getString(R.string.notification_new_messages));
		notify(context, builder.build(), PUSH_CHAT);
	}
	
	/**
	 * Same summary layout as the list version, built from a single match's line.
	 */
	private void doMultipleChatNotification(@NonNull final Context context, @NonNull final Match match) {
		final Intent intent = new Intent(context, DrawerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setData(new Uri.Builder().appendPath("matches").build());
		final PendingIntent resultPendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).getPendingIntent(getMatchNotificationId(match).intValue(), PendingIntent.FLAG_ONE_SHOT);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(context.getResources().getString(R.string.notification_new_messages))
			.setSmallIcon(R.drawable.ic_stat_bar_icon)
            .setColor(context.getResources().getColor(R.color.blue_hinge))
			.setSound(sAlarmSound)
			.setAutoCancel(true)
			.setContentIntent(resultPendingIntent);

		builder.setStyle(getGroupChatInbox(builder, match));
		builder.setTicker(context.getResources().getString(R.string.notification_new_messages));
		notify(context, builder.build(), PUSH_CHAT);
	}

	/**
	 * A missing App instance counts as the app being closed.
	 */
	private boolean isAppOpen() {
		final App app = App.get();
		return app != null && app.isAppOpen();
	}

	/**
	 * Runs on a new thread because reading unread messages and loading the large icon block; the
	 * notification uses PUSH_CHAT as its id.
	 */
	public void doSingleChatNotification(@NonNull final Match match) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PlayerInfo data = PlayerInfoQueryHandler.getData();
				List<String> unreadMessages = getUnreadMessages(match);
				buildSystemTrayChatNotification(sContext, match, data, unreadMessages, PUSH_CHAT);
			}
		}).start();
	}

	/**
	 * Keeps only non-system messages whose parsed body is not blank, in the order
	 * Messages.getUnread returns them; the result may be empty.
	 */
	public static List<String> getUnreadMessages(@NonNull final Match match) {
		final List<Message> allUnreadMessages = Messages.getUnread(match);
		final List<String> unreadMessages = new ArrayList<>();
		for(Message message : allUnreadMessages) {
			if(!Messages.isSystemMessage(message)) {
				String messageBody = Messages.parseBody(message);
				if (StringUtils.isNotBlank(messageBody)) {
					unreadMessages.add(messageBody);
				}
			}
		}
		return unreadMessages;
	}
	
	/**
	 * Does the work for building the system tray chat notification.
	 * @param context The current context, which normally comes from the Service or Activity.
	 * @param match The match for the system tray chat notification.
	 * @param notificationId Dictates whether or not the new notification replaces or stacks upon other notifications in the tray.
	 */
	public void buildSystemTrayChatNotification(@NonNull final Context context, @NonNull final Match match, @NonNull final PlayerInfo player, @NonNull final String unreadMessage, final int notificationId) {
		// Wraps a single message in a one-element list and delegates to the list overload.
		buildSystemTrayChatNotification(context, match, player, Arrays.asList(unreadMessage), notificationId);
	}

	/**
	 * Builds the chat notification for one match; one message uses a big-text style, several use
	 * an inbox, and none shows nothing.
	 */
	public void buildSystemTrayChatNotification(@NonNull final Context context, @NonNull final Match match, @NonNull final PlayerInfo player, @NonNull final List<String> unreadMessages, final int notificationId) {
		if (unreadMessages.isEmpty()) {
			Timber.v("Not showing system tray notification: empty message list");
			return;
		}

		// A null bundle (invalid player, no match subject or blank subject fbid) means no
		// notification is shown and nothing is logged here.
		final Bundle chatBundle = getChatViewBundle(match, player, true);
		if (chatBundle != null) {
			final Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtras(chatBundle);
            // Marks the launch as a chat entry so the opened screen can tell it came from a chat
            // notification.
            intent.putExtra(DrawerActivity.INTENT_ARG_ENTRY_TYPE, EntryTypes.CHAT);

            final PendingIntent resultPendingIntent =
                    TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).
                            getPendingIntent(getMatchNotificationId(match), PendingIntent.FLAG_ONE_SHOT);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_stat_bar_icon)
                    .setColor(context.getResources().getColor(R.color.blue_hinge))
                    .setContentTitle(match.getTruncatedName())
                    .setSound(sAlarmSound);

            // With two or more messages the inbox sets its own content text; the single-message
            // branch sets the text and ticker itself.
            if (unreadMessages.size() > 1) {
                Timber.v("There are multiple messages");
                builder.setStyle(getMatchInbox(builder, unreadMessages, match))
                        .setContentIntent(resultPendingIntent);
            } else {
                Timber.v("There is exactly one message");
                // Safe to index: the empty list returned earlier, so exactly one element remains
                // here.
                final String message = unreadMessages.get(0);
                final NotificationCompat.BigTextStyle bigTextStyle =
                        new NotificationCompat.BigTextStyle().bigText(message)
                                .setSummaryText("Hinge");
                builder.setContentText(message)
                        .setStyle(bigTextStyle)
                        .setTicker(match.getTruncatedName() + ": " + message)
                        .setContentIntent(resultPendingIntent);
            }

            // Requests a picture sized to the platform's notification large-icon dimensions; a
            // blank URL skips the download, leaving only the small icon.
            String url = match.getMainPictureUrl(
                    ImageUtils.getDimensionPixelSize(context, android.R.dimen.notification_large_icon_width, true),
                    ImageUtils.getDimensionPixelSize(context, android.R.dimen.notification_large_icon_height, true));
            if (StringUtils.isNotBlank(url)) {
                setNotificationLargeIcon(context, builder, url);
            }
            // The caller picks the id: doSingleChatNotification passes PUSH_CHAT, so this replaces
            // any earlier chat or summary notification.
            notify(context, builder.build(), notificationId);
		}
	}
	
	/**
	 * If the player is active (not obsolete), then surface the push notification to the passed context.
     * @param context Shell context assigned to this particular shell notification.
     * @param notification Shell notification to send to the system tray.
     * @param notificationId Handles whether or not new shell notifications stack on previous ones, or replace them.
	 */
	public void notify(@NonNull final Context context, @NonNull final Notification notification, final int notificationId) {
		// Every tray notification from this class passes through here, so an obsolete flag
		// suppresses all of them even after a builder was prepared.
		if (isActive()) {
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        if (notificationManager != null) {
	            notificationManager.notify(notificationId, notification);
	        } else {
	        	Timber.v("NotificationManager unavailable");
	        }
		} else {
			Timber.v("Player is not active, will not show notification.");
		}
	}

    /**
     * Downloads the image, crops it to a circle anchored at top-center at large-icon size, and
     * sets it on the builder; on failure the builder is left without a large icon.
     */
    public void setNotificationLargeIcon(@NonNull final Context context, @NonNull final NotificationCompat.Builder builder, @NonNull final String url) {
        try {
            final CropCircleTransformation transform = new CropCircleTransformation.Builder(context)
                    .resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();
            // Picasso's get() blocks until the image loads and throws IllegalStateException on the
            // main thread, hence that catch; NO_STORE keeps the bitmap out of Picasso's memory
            // cache.
            builder.setLargeIcon(Picasso.with(context)
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .transform(transform)
                    .get());
        } catch (IOException e) {
            Timber.w(e, "%s: Image failed to load, will show Hinge icon by default.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ImageProcessing));
        } catch (IllegalStateException e) {
            Timber.w(e, "%s: Illegal state encountered, will show Hinge icon by default.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ImageProcessing));
        }
    }

    public void showUnreadMessageNotification(@NonNull final UnreadMessageReceived unreadMessage) {
        // While the first_layer_sync preference is true, every unread-message notification is
        // dropped.
        if(Prefs.get(Prefs.Storage.LAYER).getBoolean("first_layer_sync", false)) {
            Timber.v("Processing initial Layer sync, ignoring chat notification request");
        } else {
            final String message = unreadMessage.getMessage();
            // The match is found by the sender's fbid; an unknown sender produces only a log line.
            final Match match = MatchQueryHandler.getMatchByFbid(unreadMessage.getSubjectFbid());
            if(match == null) {
                Timber.v("Cannot show chat notification: match is null");
            } else {
                showChatNotification(match, message);
            }
        }
    }

	/**
	 * This takes all of the appropriately required data to either send out a notification or display an in-app message.
	 * @param match Subject of conversation
     * @param incomingUnreadMessage Unread message that will be displayed in system tray or in-app.
	 */
	public void showChatNotification(@NonNull final Match match, @NonNull final String incomingUnreadMessage) {
		// Unread matches are read before branching, though only the tray path uses them.
		List<Match> matchList = MatchQueryHandler.getUnreadMatches();

		// Order matters: a foreground app always gets the in-app banner, the tray is used only
		// when the app is closed and not obsolete, and otherwise nothing is shown.
		if (isAppOpen()) {
			showInAppMessage(match, incomingUnreadMessage);
		} else if (this.isActive()) {
			Timber.d("%s: Received chat while app is active.", Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.Generic));
            // Counts unread matches, not messages: two conversations with one message each give
            // the summary, while one conversation with five messages gives the single-chat inbox.
            if (matchList.size() > 1) {
                doMultipleChatNotification(sContext, matchList, match.getInternalId());
            } else {
                doSingleChatNotification(match);
            }
		} else {
			Timber.d("%s: Received chat while app in background.", Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.Generic));
		}
	}

	/**
	 * Deploys a match notification based on the user's background or foreground setting
     * @param matchReceived Match posted from Layer client.
	 */
	public void showMatchNotification(@NonNull final MatchReceived matchReceived) {
        // Same first-sync suppression as showUnreadMessageNotification, applied to matches.
        if(Prefs.get(Prefs.Storage.LAYER).getBoolean("first_layer_sync", false)) {
            Timber.v("Processing Historical Layer sync, ignoring match notification request");
        } else {
			if (isAppOpen()) {
				Timber.v("If app is open, just show chat/matchReceived");
				showInAppMessage(matchReceived);
			} else if (isActive()) {
				Timber.v("We may have to show more chats in system notification");
				// Built on a new thread because buildSystemTrayMatchNotification downloads the
				// match photo synchronously.
				new Thread(new Runnable() {
					@Override
					public void run() {
						buildSystemTrayMatchNotification(matchReceived);
					}
				}).start();
			}
        }
	}

	/**
	 * Shows a push notification on screen if the app is open, otherwise in the system tray while the player is active.
	 * @param notification The push notification to send.
	 */
	public void handlePushNotification(@NonNull final PushNotification notification) {
		Timber.d("%s: Handle push notification: %s.", Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.Generic), notification.toString());
		// A blank message is logged and dropped, whether or not the app is open.
		if (StringUtils.isBlank(notification.getMessage())) {
			Timber.w("%s: `message` is null.", Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.Generic), notification.toString());
		} else if (isAppOpen()) {
			Timber.d("%s: App is open, show message on screen.", Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.Generic));
			showInAppMessage(notification);
		} else if (isActive()) {
			Timber.d("%s: App is not open, show message in system tray.", Breadcrumbs.getString(Breadcrumbs.Type.PUSH_NOTIFICATIONS, Breadcrumbs.Name.Generic));
			showSystemTrayNotification(notification);
		}
	}
	
	private void showSystemTrayNotification(@NonNull final PushNotification notification) {
		final Intent intent = new Intent(sContext, DrawerActivity.class);
		// Opens DrawerActivity as the launcher task in a fresh task, replacing any existing one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(DrawerActivity.INTENT_ARG_ENTRY_TYPE, EntryTypes.OTHER);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final TaskStackBuilder stackBuilder = TaskStackBuilder.create(sContext);
		stackBuilder.addNextIntent(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT means all generic pushes share one PendingIntent
		// whose extras are replaced by the latest.
		final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		final String message = notification.getMessage();
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext)
				.setSmallIcon(R.drawable.ic_stat_bar_icon)
				.setContentTitle("Hinge")
				.setContentText(message)
                .setColor(sContext.getResources().getColor(R.color.blue_hinge))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText("Hinge"))
				.setAutoCancel(true)
				.setTicker(message)
				.setSound(sAlarmSound)
				.setContentIntent(resultPendingIntent);

		// The notification id is derived from the current time through Utils.safeLongToInt rather
		// than a fixed value like PUSH_CHAT.
		int id = Utils.safeLongToInt(System.currentTimeMillis());
		// Posts only when the notifications_batch preference is true and the app is not obsolete;
		// notify then checks isActive again.
		if (this.batchAlertsEnabled() && this.isActive()) {
			notify(sContext, builder.build(), id);
		}
	}

	/**
	 * Check to see if we're waiting to batch push notifications together.
	 * @return Whether or not the user has enabled batched notifications.
	 */
	public boolean batchAlertsEnabled() {
		// Reads the user's notifications_batch setting, false when never stored.
		return Prefs.get(Prefs.Storage.USER_SETTINGS).getBoolean("notifications_batch", false);
	}
	
	private void showInAppMessage(Match match, String incomingUnreadMessage) {
		// Banner text is "FirstName: message"; the match is attached so subscribers of the event
		// can tell which conversation it belongs to.
		final CroutonEvent.Builder croutonBuilder = new CroutonEvent.Builder(String.format("%s: %s", match.getFirstName(), incomingUnreadMessage), CroutonEvent.ContentType.Chat);
		croutonBuilder.withMatch(match);
		EventBus.getDefault().post(croutonBuilder.build());
		Timber.d("%s: For a Chat: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.ShowToast), incomingUnreadMessage);
		// Records that a chat banner was shown; the match variant below logs MATCH instead.
		Metrics.logAppToast(Metrics.ToastType.CHAT);
	}

	private void showInAppMessage(@NonNull MatchReceived matchReceived) {
		final Match match = matchReceived.getMatch();
		// Uses the same alert text as the tray match notification, so both paths word the match
		// the same way.
		final CroutonEvent.Builder builder = new CroutonEvent.Builder(getAlertMessage(match), CroutonEvent.ContentType.Match);
		builder.withMatch(match);
		EventBus.getDefault().post(builder.build());
		Timber.d("%s: For a Match: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.ShowToast), match.getFbid() );
		Metrics.logAppToast(Metrics.ToastType.MATCH);
	}

	private void showInAppMessage(@NonNull final PushNotification notification) {
		CroutonEvent.Builder builder;
		// One push subclass gets its own banner content type; every other push uses the builder's
		// default type.
		if (notification instanceof MixpanelPush) {
			builder = new CroutonEvent.Builder(notification.getMessage(), CroutonEvent.ContentType.MixpanelPush);
		} else {
			builder = new CroutonEvent.Builder(notification.getMessage());
		}
		EventBus.getDefault().post(builder.build());
	}
	
	/**
	 * Whether the player is active, i.e. the app has not been flagged as obsolete.
	 */
	private boolean isActive() {
		// The app counts as active unless the obsolete preference has been set to true; an unset
		// value means active.
		return !Prefs.get(Prefs.Storage.OTHER).getBoolean("obsolete", false);
	}

	/**
	 * Returns null when the cached player is invalid, the match or its subject is null, or the
	 * subject fbid is blank; otherwise returns the extras ChatActivity is launched with.
	 */
	@Nullable
	public static Bundle getChatViewBundle(@Nullable final Match match, @NonNull final PlayerInfo player, final boolean fromNotification) {
		final Bundle bundle;
		if (!CommunicationService.validPlayer(player)) {
			Timber.v("Not starting ChatActivity because there is no valid cache");
			bundle = null;
		} else if (match == null || match.getSubject() == null) {
			Timber.v("Cannot create chat view bundle, no match");
			bundle = null;
		} else {
			final String playerFbid = player.fbid;
			final String subjectFbid = match.getFbid();
			final String firstName = match.getSubject().first_name;
			final String lastName = match.getSubject().last_name;
			// Same name rule as makeMatchBundle: "Ana" and "Lopez" give "Ana L".
			final String name = String.format("%s %s", firstName, StringUtils.isBlank(lastName) ? "" : lastName.substring(0, 1));
			final String matchId = match.getId();
			final String conversationId = match.getConv_id();

			if (StringUtils.isBlank(subjectFbid)) {
				Timber.v("Missing subject fbid");
				bundle = null;
			} else {
				// Records whether a conversation between the two fbids already has chats, stored
				// under BUNDLE_SUBJECT_HAS_CHATS.
				final boolean hasChats = Conversations.hasChats(subjectFbid, playerFbid);
				Timber.v("Setting hadChats for match (mEmptyConversation): %s", hasChats);

				bundle = new Bundle();
				bundle.putString(Notifier.BUNDLE_CHAT, "");

				bundle.putString(Notifier.BUNDLE_PLAYER_FBID, playerFbid);
				bundle.putBoolean(Notifier.BUNDLE_SUBJECT_HAS_CHATS, hasChats);
                bundle.putString(Notifier.BUNDLE_PLAYER_PROFILE_PHOTO, player.image);
				bundle.putString(Notifier.BUNDLE_SUBJECT_PROFILE_PHOTO, match.getMainPictureUrl(FacebookPhotos.Size.LARGE));
				bundle.putString(Notifier.BUNDLE_SUBJECT_FBID, subjectFbid);
				bundle.putString(Notifier.BUNDLE_MATCH_ID, matchId);
                bundle.putString(Notifier.BUNDLE_LAYER_CONVERSATION_ID, conversationId);
				bundle.putString(Notifier.BUNDLE_SUBJECT_NAME, name);

				// Only notification launches carry the marker; other callers pass false and the
				// key is absent.
				if (fromNotification) {
					bundle.putInt(Notifier.BUNDLE_NOTIFICATION, 1);
				}
			}
		}
		return bundle;
	}

    /**
     * Picks one template from the custom list, or returns null when the list is missing or empty.
     */
    @Nullable
    public String getRandomMatchAlert() {
        String matchAlert = null;
        if (sCustomMatchAlertList != null && !sCustomMatchAlertList.isEmpty()) {
            final Random random = new Random();
            // nextInt(size) gives an index from 0 to size-1, so with three templates the index is
            // 0, 1 or 2.
            int randomAlert = random.nextInt(sCustomMatchAlertList.size());
            matchAlert = sCustomMatchAlertList.get(randomAlert);
        }
        return matchAlert;
    }

    /**
     * Chooses the match alert text. With no subject the default text is used; otherwise the
     * match's push text wins, and only when that is null is a random template filled with the
     * truncated name.
     */
    @NonNull
    public String getAlertMessage(@NonNull final Match match) {
        String name;
        final String message;
        if (match.getSubject() == null) {
            message = sMatchAlert;
        } else {
			name = match.getPushText();
            if (name == null) {
                name = match.getTruncatedName();
                String randomMatchAlert = getRandomMatchAlert();
                // Falls back to the default text when either the template or the name is blank, so
                // an empty name never produces a template with an empty name.
                if (StringUtils.isNotBlank(randomMatchAlert) && StringUtils.isNotBlank(name)) {
                    // The truncated name replaces the template's %s, e.g. a template "You matched
                    // with %s" and name "Ana L." give "You matched with Ana L.".
                    message = String.format(randomMatchAlert, name);
                } else {
                    message = sMatchAlert;
                }
            } else {
				message = name;
			}
        }
        return message;
    }

	/**
	 * Entry types passed to DrawerActivity.INTENT_ARG_ENTRY_TYPE; the tray builders here set
	 * MATCH, CHAT and OTHER.
	 */
	public enum EntryTypes {
		MATCH ("match"),

		BATCH ("batch"),

		// Opened from a push notification in the system tray.
		OTHER ("other"),

		NONE ("none"),

		// Clicked a "chat message" push notification.
		CHAT ("chat");
		
		private final String mText;
		
		EntryTypes(String text){ mText = text; }

		/**
		 * Returns the lowercase label instead of the constant name, so string concatenation gives
		 * "chat" rather than "CHAT".
		 */
		public String toString() { return this.mText; }
	}
}
