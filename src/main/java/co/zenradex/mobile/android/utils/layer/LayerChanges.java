/*
 * Routes batches of messaging-SDK changes by object type (message, conversation, announcement) and
 * by operation (insert, update, delete). It turns them into EventBus events, match database
 * writes, notifications and metrics. Push text is stashed in Reservoir under a key built from the
 * message id in onPush, and read back by getMessagePushText when a system message yields a match.
 * The text is attached only if that asynchronous write finished before the change arrived. System
 * messages and delivered announcements are marked read, and their parts are parsed as JSON objects
 * whose "data" member describes a match. The class keeps no fields of its own; shared state lives
 * in Reservoir, the match query handler and the default EventBus.
 */
package co.zenradex.mobile.android.utils.layer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.layer.InvalidAnnouncement;
import co.zenradex.mobile.android.errors.layer.InvalidConversation;
import co.zenradex.mobile.android.errors.layer.InvalidLayerChange;
import co.zenradex.mobile.android.errors.layer.InvalidMessage;
import co.zenradex.mobile.android.errors.layer.StatusNotAvailable;
import co.zenradex.mobile.android.events.layer.ConversationReceived;
import co.zenradex.mobile.android.events.layer.ConversationUpdated;
import co.zenradex.mobile.android.events.layer.MatchReceived;
import co.zenradex.mobile.android.events.layer.MessageDelivered;
import co.zenradex.mobile.android.events.layer.MessagePending;
import co.zenradex.mobile.android.events.layer.MessageRead;
import co.zenradex.mobile.android.events.layer.MessageSent;
import co.zenradex.mobile.android.events.layer.UnreadMessageReceived;
import co.zenradex.mobile.android.events.push.LayerPush;
import co.zenradex.mobile.android.services.CommunicationService;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.messaging.Announcement;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Holds no instance state, so one instance can handle any number of change batches; the shared
 * effects all go through static helpers and the default EventBus.
 */
public class LayerChanges {

    /**
     * Stores the push's message text under the key from getPushKey so a later system message with
     * the same id can pick it up. Both callbacks are empty, so a failed write is dropped without a
     * log and getMessagePushText later just returns null.
     */
    public void onPush(@NonNull LayerPush push) {
        String stashedPushText = push.getMessage();
        String pushKey = getPushKey(push.getMessageId());

        Reservoir.putAsync(pushKey, stashedPushText, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * The key is "push-" followed by the URI's string form, so a message id URI u maps to "push-"
     * + u. onPush and getMessagePushText must both build keys here or lookups miss.
     */
    public String getPushKey(@NonNull Uri messageId) {
        return String.format("push-%s", messageId.toString());
    }

    /**
     * Returns null when the message has no id, when nothing is stored under its key, when the
     * stored text is blank, or when Reservoir throws; the exception is only logged at verbose
     * level.
     */
    @Nullable
    public String getMessagePushText(@NonNull Message message) {
        String pushText = null;
        Uri messageId = message.getId();
        if (messageId != null) {
            String pushKey = getPushKey(messageId);
            if (pushKey != null && !pushKey.isEmpty()) {
                try {
                    if (Reservoir.contains(pushKey)) {
                        pushText = Reservoir.get(pushKey, String.class);
                        // Blank stored text is turned into null so callers such as onValidNewMatch
                        // need only a null check before calling setPushText.
                        if (StringUtils.isBlank(pushText)) {
                            Timber.v("No Layer push text found.");
                            pushText = null;
                        } else {
                            Timber.v("Layer push text found: %s", pushText);
                        }
                    }
                } catch (Exception e) {
                    Timber.v(e, "Failed to get push text");
                }
            }
        }
        return pushText;
    }

    /**
     * Changes are handled one at a time in list order; a null entry is logged and skipped so it
     * does not stop the rest of the batch.
     */
    public void onChanges(@NonNull String playerFbid, @NonNull List<LayerChange> changes) {
        for (LayerChange change : changes) {

            if (change == null) {

                Timber.w(new InvalidLayerChange("Change was null"), "%s: Change was null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                continue;
            }

            onChange(playerFbid, change);

        }
    }

    /**
     * The object type picks the handler, and each getX helper casts the change's object, returning
     * null if the cast or the lookup throws. A null object is logged and the change dropped;
     * MESSAGE_PART changes are only logged.
     */
    public void onChange(@NonNull String playerFbid, @NonNull LayerChange change) {

        LayerChange.Type operation = change.getChangeType();
        LayerObject.Type objectType = change.getObjectType();

        switch (objectType) {

            case MESSAGE:

                Timber.d("%s: On change. `type`=message.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                Message message = getMessage(change);
                if (message == null) {
                    Timber.w(new InvalidMessage(), "%s: On change. `type`=message. Message is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    break;
                }
                onMessage(playerFbid, operation, message);
                break;

            case MESSAGE_PART:

                Timber.d("%s: On change. `type`=message part.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                break;

            case CONVERSATION:

                Timber.d("%s: On change. `type`=conversation.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                Conversation conversation = getConversation(change);
                if (conversation == null) {
                    Timber.w(new InvalidConversation(), "%s: On change. `type`=conversation. Conversation is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    break;
                }
                onConversation(playerFbid, operation, conversation);
                break;

            case ANNOUNCEMENT:

                Timber.d("%s: On change. `type`=announcement.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                Announcement announcement = getAnnouncement(change);
                if (announcement == null) {
                    Timber.w(new InvalidAnnouncement(), "%s: On change. `type`=announcement. Announcement is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    break;
                }
                onAnnouncement(playerFbid, operation, announcement);
                break;

            default:
                Timber.w(new InvalidLayerChange("Unknown object type"), "%s: On change. `type`=%s. Unknown object type.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), objectType.toString());
                break;
        }
    }

    /**
     * An announcement with no status for the player is treated as DELIVERED, so it still reaches
     * onEventMessage on insert. Only an INSERT whose status is DELIVERED does any work; the
     * announcement is passed on as a Message.
     */
    public void onAnnouncement(@NonNull String playerFbid, @NonNull LayerChange.Type operation, @NonNull Announcement announcement) {
        Timber.d("%s: On announcement. `playerFbid`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), playerFbid);

        Message.RecipientStatus playerAnnouncementStatus = announcement.getRecipientStatus(playerFbid);
        if (playerAnnouncementStatus == null) {
            Timber.w("%s: On announcement. Null authenticated user status.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
            playerAnnouncementStatus = Message.RecipientStatus.DELIVERED;
        }

        switch (operation) {

            case INSERT:

                Timber.d("%s: On announcement. `type`=insert.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));

                // PENDING and SENT are logged with InvalidAnnouncement because they are not
                // expected for the receiving player here. READ is only logged, so an announcement
                // already read is not parsed a second time.
                switch (playerAnnouncementStatus) {

                    case PENDING:
                        Timber.w(new InvalidAnnouncement(), "%s: On announcement. `playerStatus`=pending.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                        break;

                    case DELIVERED:

                        Timber.d("%s: On announcement. `playerStatus`=delivered.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                        onEventMessage(announcement, playerFbid);
                        break;

                    // Already read
                    case READ:
                        Timber.d("%s: On announcement. `playerStatus`=read.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                        break;

                    case SENT:
                        Timber.w(new InvalidAnnouncement(), "%s: On announcement. `playerStatus`=sent.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                        break;

                    default:
                        Timber.w("%s: On announcement. `playerStatus`=%s. Unknown status.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), playerAnnouncementStatus);
                        break;
                }
                break;

            case UPDATE:

                Timber.d("%s: On announcement. `type`=update.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                break;

            case DELETE:

                Timber.d("%s: On announcement. `type`=delete.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                break;

            default:
                Timber.w("%s: On announcement. `type`=%s. Unknown operation.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), operation);
                break;
        }
    }

    /**
     * The subject is the other participant worked out from the message and the player. If none is
     * found the change is logged and dropped. Insert branches on the player's own status, update
     * on the subject's status, and operations not listed are ignored without a log.
     */
    public void onMessage(@NonNull String playerFbid, @NonNull LayerChange.Type operation, @NonNull Message message) {

        Timber.d("%s: On message. `playerFbid`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), playerFbid);

        String subjectFbid = getSubjectFbid(message, playerFbid);
        if (subjectFbid == null) {
            Timber.w("%s: On message. Cannot process message, `subjectFbid` is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        } else {
            switch (operation) {
                case INSERT:
                    onInsertMessage(message, playerFbid, subjectFbid);
                    break;

                case UPDATE:
                    onUpdateMessage(message, subjectFbid);
                    break;

                case DELETE:
                    onDeleteMessage();
                    break;

                // No default statement
            }
        }
    }

    /**
     * The player's recipient status picks the path: DELIVERED goes to notification or match
     * handling, and PENDING goes to the pending event and metrics. SENT and READ are only logged,
     * and a null status is logged with StatusNotAvailable.
     */
    public void onInsertMessage(@NonNull Message message, @NonNull String playerFbid, @NonNull String subjectFbid) {
        Timber.d("%s: On message. `type`=insert.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));

        Message.RecipientStatus playerMessageStatus = message.getRecipientStatus(playerFbid);
        if (playerMessageStatus == null) {
            Timber.w(new StatusNotAvailable("Player"), "%s: On message. Status not available. `playerFbid`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), playerFbid);
        } else {
            switch (playerMessageStatus) {
                case DELIVERED:
                    onInsertDeliveredMessage(message, playerFbid, subjectFbid);
                    break;

                case PENDING:
                    onInsertPendingMessage(message, playerFbid, subjectFbid);
                    break;

                case SENT:
                    onInsertSentMessage();
                    break;

                case READ:
                    onInsertReadMessage();
                    break;

                // No default statement
            }
        }
    }

    /**
     * Only logs; a read insert posts no event and records no metric.
     */
    public void onInsertReadMessage() {
        Timber.d("%s: On message. `playerStatus`=read.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
    }

    /**
     * System messages go through onEventMessage to create or refresh a match. Other messages need
     * both a conversation and a non-blank body. Then onNewParticipantMessage posts the unread
     * event and notification. The DELIVERED chat metric is logged only if a match exists for the
     * subject, and the received-message metric is always logged.
     */
    public void onInsertDeliveredMessage(@NonNull Message message, @NonNull String playerFbid, @NonNull String subjectFbid) {

        Timber.d("%s: On message. `playerStatus`=delivered.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));

        if (isSystemMessage(message)) {

            onEventMessage(message, playerFbid);

        } else {

            Conversation conversation = message.getConversation();
            if (conversation == null) {
                Timber.w("%s: On message. `playerStatus`=delivered. Conversation not available, cannot show notification.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
            } else {
                String body = parseBody(message);
                if (StringUtils.isBlank(body)) {
                    Timber.w("%s: On message. `playerStatus`=delivered. Not a valid Layer message.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                } else {
                    onNewParticipantMessage(body, subjectFbid, playerFbid, conversation.getId());
                    // This lookup runs after onNewParticipantMessage has already updated the
                    // subject's match with the received chat.
                    Match match = getMatchByFbid(subjectFbid);
                    if (match != null) {
                        logChatActivity(match.getId(), Metrics.ChatChangeType.DELIVERED);
                    }
                    logLayerMessageReceived(message);
                }
            }
        }
    }

    /**
     * Delegates straight to onPlayerMessagePending; the status check has already been done by
     * onInsertMessage.
     */
    public void onInsertPendingMessage(@NonNull Message message, @NonNull String playerFbid, @NonNull String subjectFbid) {
        Timber.d("%s: On message. `playerStatus`=pending.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        onPlayerMessagePending(message, playerFbid, subjectFbid);
    }

    /**
     * Only logs; a sent insert posts no event.
     */
    public void onInsertSentMessage() {
        Timber.d("%s: On message. `playerStatus`=sent.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
    }

    /**
     * Uses the subject's status, not the player's. A blank subject leaves the status null and only
     * logs a warning. For example, subject status SENT posts MessageSent, READ posts MessageRead
     * with the subject's id, and DELIVERED posts MessageDelivered.
     */
    public void onUpdateMessage(@NonNull Message message, @NonNull String subjectFbid) {

        Timber.d("%s: On message. `type`=update.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));

        Message.RecipientStatus subjectMessageStatus = null;
        if (StringUtils.isNotBlank(subjectFbid)) {
            subjectMessageStatus = message.getRecipientStatus(subjectFbid);
        }
        if (subjectMessageStatus == null) {

            Timber.w(new StatusNotAvailable("Subject"), "%s: On message. `type`=update. Subject %s status not available.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), subjectFbid);

        } else {

            switch (subjectMessageStatus) {

                case DELIVERED:

                    Timber.d("%s: On message. `subjectStatus`=delivered.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    EventBus.getDefault().post(new MessageDelivered(message));
                    break;

                case PENDING:

                    Timber.w(new InvalidMessage(), "%s: On message. `subjectStatus`=pending.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    break;

                case SENT:

                    Timber.d("%s: On message. `subjectStatus`=sent.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    onPlayerMessageSent(message);
                    break;

                case READ:

                    Timber.d("%s: On message. `subjectStatus`=read.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
                    if (StringUtils.isNotBlank(subjectFbid)) {
                        EventBus.getDefault().post(new MessageRead(message, subjectFbid));
                    }
                    break;

                // No default statement
            }
        }
    }

    /**
     * Only logs; deleted messages change no local state.
     */
    public void onDeleteMessage() {
        Timber.d("%s: On message. `type`=delete.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
    }

    /**
     * MessagePending is posted first and unconditionally. The SENT chat metric and the
     * phone-number check run only when the subject has a local match with a non-blank id;
     * otherwise the method returns after a warning.
     */
    private void onPlayerMessagePending(@NonNull Message message, @NonNull String playerFbid, @NonNull String subjectFbid) {
        Timber.v("Player message pending, not confirmed sent yet.");
        EventBus.getDefault().post(new MessagePending(message));

        Match match = getMatchByFbid(subjectFbid);
        if (match == null) {
            Timber.w("No match associated with this conversation");
            return;
        }

        String matchId = match.getId();
        if (StringUtils.isBlank(matchId)) {
            Timber.w("Local match record is malformed");
            return;
        }

        Metrics.logChatActivity(matchId, Metrics.ChatChangeType.SENT);
        checkPhoneNumberExchanged(message, playerFbid);
    }

    private void onPlayerMessageSent(@NonNull Message message) {
        Timber.v("Player message sent.");
        EventBus.getDefault().post(new MessageSent(message));
    }

    /**
     * Logs the phone-exchange metric only when the message contains a phone number, has a
     * conversation, and Conversations reports this as the first exchange for the player. A message
     * without a conversation is ignored without a log.
     */
    public void checkPhoneNumberExchanged(@NonNull Message message, @NonNull String playerFbid) {
        if (!Messages.containsPhoneNumber(message)) {
            Timber.v("Not a phone number");
            return;
        }

        Conversation conversation = message.getConversation();
        if (conversation != null) {
            if (Conversations.isFirstPhoneNumberExchange(conversation, playerFbid)) {
                Timber.d("First phone number exchanged");
                phoneNumberExchanged(conversation, playerFbid);
            }
        }
    }

    /**
     * Records whether the player started the conversation and how many messages it holds at the
     * moment the number was exchanged.
     */
    public void phoneNumberExchanged(@NonNull Conversation conversation, @NonNull String playerFbid) {

        long messages = Messages.getConversationSize(conversation);

        boolean initiator = Messages.isInitiator(conversation, playerFbid);
        Metrics.logPhoneNumberExchanged(initiator, messages);
    }

    /**
     * The message is marked read before parsing, so it stays marked even when no part parses. Each
     * part is parsed on its own, and each part that is a JSON object gets its own onJsonMessage
     * call, so two valid parts produce two calls. The order follows the iteration order of the map
     * that parseMessageParts returns.
     */
    public void onEventMessage(@NonNull Message message, @NonNull String playerFbid) {

        Timber.v("Unread event - potentially a match");
        message.markAsRead();

        Map<Integer, String> messageParts = Messages.parseMessageParts(message.getMessageParts());

        for (Integer messagePart : messageParts.keySet()) {

            String messagePartText = messageParts.get(messagePart);
            JsonElement messageJson = parseMessageAsJson(messagePartText);

            if (messageJson != null) {
                onJsonMessage(message, playerFbid, messageJson);
            }
        }
    }

    /**
     * Returns the element only when it is a JSON object; arrays and primitives give null with a
     * verbose log, and a syntax error gives null with a warning.
     */
    @Nullable
    private JsonElement parseMessageAsJson(@NonNull String messageString) {

        JsonElement messageJson = null;
        try {
            JsonElement model = Utils.jsonParser.parse(messageString);
            if (model.isJsonObject()) {
                messageJson = model;
            } else {
                Timber.v("Announcement body not a JSON object");
            }
        } catch (JsonSyntaxException e) {
            Timber.w(e, "%s: Failed to parse message as JSON.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
        }

        return messageJson;
    }

    /**
     * Expects an object whose "data" member is itself an object, such as {"data": {...}}. If an
     * unblocked match with the parsed id already exists, a received metric is logged and the match
     * is handled as not new. A null lookup, for whatever reason, marks it as new so
     * onValidNewMatch will insert it.
     */
    public void onJsonMessage(@NonNull Message message, @NonNull String playerFbid, @NonNull JsonElement messageJson) {

        boolean isNewMatch = false;
        JsonObject layerMatchMessage = messageJson.getAsJsonObject();
        Timber.v("layerMatchMessage: %s", layerMatchMessage);
        if (layerMatchMessage.has("data") && layerMatchMessage.get("data").isJsonObject()) {
            JsonObject data = layerMatchMessage.get("data").getAsJsonObject();
            Match match = Match.fromJson(data);
            if (match != null) {
                Match existingMatch = MatchQueryHandler.getMatchIfNotBlocked(match.getId());
                if (existingMatch != null) {
                    Timber.v("Match already exists for this announcement");
                    Metrics.logMatchReceived(existingMatch);
                } else {
                    isNewMatch = true;
                }
                onNewMatch(message, match, playerFbid, isNewMatch);
            }
        } else {
            Timber.v("Layer match message does not have correct structure");
        }
    }

    /**
     * A null match only logs. The null check repeats the caller's because this method is public
     * and can be called directly.
     */
    public void onNewMatch(@NonNull Message message, @Nullable Match match, @NonNull String playerFbid, boolean isNewMatch) {
        if (match == null) {
            Timber.v("System message had null match");
            return;
        }

        // Ignore matches without an FBID or with the player's own FBID
        String subjectFbid = match.getFbid();
        // For example, with playerFbid "a" a match whose fbid is "a" or blank is dropped here
        // without a log.
        if (!StringUtils.isBlank(subjectFbid) && !playerFbid.equals(subjectFbid)) {
            onValidNewMatch(message, match, subjectFbid, isNewMatch);
        }
    }

    /**
     * A new match is inserted with the flag set to true, and its removed timestamp is noted
     * beforehand. An existing one is re-read, so isRemoved stays false for it and a null re-read
     * is logged as a problem rather than a removal.
     */
    public void onValidNewMatch(@NonNull Message message, @NonNull Match match, @NonNull String subjectFbid, boolean isNewMatch) {

        String matchId = match.getId();
        boolean isRemoved = false;
        Match persistedMatch;
        if (isNewMatch) {
            isRemoved = match.hasRemovedTimestamp();
            persistedMatch = MatchQueryHandler.insertMatch(match, true);
        } else {
            persistedMatch = MatchQueryHandler.getMatchIfNotBlocked(matchId);
        }

        if (persistedMatch == null) {

            onNullMatch(isRemoved, subjectFbid);

        } else {

            // The stashed push text is set on the returned match object before onPersistedMatch
            // posts it; without the text the match is posted unchanged.
            String messagePushText = getMessagePushText(message);
            if (messagePushText != null) {
                persistedMatch.setPushText(messagePushText);
            }
            onPersistedMatch(persistedMatch, matchId, subjectFbid, isNewMatch);
        }
    }

    /**
     * Only logs. A match with a removed timestamp is expected to come back null and gets a debug
     * line; any other null gets a warning.
     */
    public void onNullMatch(boolean isRemoved, @NonNull String subjectFbid) {

        Timber.d("%s: Persisted match from system message: subjectFbid=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), subjectFbid);

        if (isRemoved) {
            Timber.d("%s: Match has been removed: subjectFbid=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), subjectFbid);
        } else {
            Timber.w("%s: There was a problem retrieving match for subject: subjectFbid=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), subjectFbid);
        }
    }

    /**
     * The builder flag is true only for a new match when the player is not on a first play. For
     * example, a new match during first play gives false. A notification is still sent for every
     * new match regardless of first play.
     */
    public void onPersistedMatch(@NonNull Match match, @NonNull String matchId, @NonNull String subjectFbid, boolean isNewMatch) {

        Timber.d("%s: Persisted match from Layer system message: matchId=%s subjectFbid=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), matchId, subjectFbid);

        boolean isFirstPlay = PlayerInfoQueryHandler.isPlayerFirstPlay();

        MatchReceived matchReceived = new MatchReceived.Builder(match, isNewMatch && !isFirstPlay)
                .build();
        EventBus.getDefault().post(matchReceived);

        if (isNewMatch) {
            CommunicationService.notification(matchReceived);
        }
    }

    /**
     * The subject's match is updated with the received chat only when the subject is non-blank and
     * differs from the player. The same UnreadMessageReceived object is always both posted and
     * passed to the notification service.
     */
    public void onNewParticipantMessage(@NonNull String body, @NonNull String subjectFbid, @NonNull String playerFbid, @NonNull Uri conversationId) {

        if (StringUtils.isNotBlank(subjectFbid) && !playerFbid.equals(subjectFbid)) {
            MatchQueryHandler.updateMatchWithReceivedChats(subjectFbid);
        }

        UnreadMessageReceived unreadMessageReceived = new UnreadMessageReceived(body, subjectFbid, conversationId);
        EventBus.getDefault().post(unreadMessageReceived);
        CommunicationService.notification(unreadMessageReceived);
    }

    /**
     * The id string is taken before the switch because both the logs and the UPDATE branch use it.
     * Insert posts ConversationReceived. Update links the subject's match to this conversation id
     * when a subject is found, then posts ConversationUpdated. Delete only logs, and other
     * operations are ignored.
     */
    public void onConversation(@NonNull String playerFbid, @NonNull LayerChange.Type operation, @NonNull Conversation conversation) {

        Timber.d("%s: On conversation. `playerFbid`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), playerFbid);

        String conversationId = conversation.getId().toString();
        switch (operation) {

            case INSERT:

                Timber.d("%s: On conversation. `type`=insert `conversationId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), conversationId);
                ConversationReceived conversationReceived = new ConversationReceived(conversation);
                EventBus.getDefault().post(conversationReceived);
                break;

            case UPDATE:

                Timber.d("%s: On conversation. `type`=update `conversationId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), conversationId);

                String subjectFbid = getSubjectFbid(conversation, playerFbid);
                if (StringUtils.isNotBlank(subjectFbid)) {
                    MatchQueryHandler.updateMatchConversation(subjectFbid, conversationId);
                }

                ConversationUpdated conversationUpdated = new ConversationUpdated(conversation);
                EventBus.getDefault().post(conversationUpdated);
                break;

            case DELETE:
                Timber.d("%s: On conversation. `type`=delete `conversationId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), conversationId);
                break;

            default:
                break;
        }
    }

    /**
     * Casts the change's object; a failed cast or any exception from getObject gives null with a
     * warning. A null object also returns null, and onChange then logs it as an invalid message.
     */
    @Nullable
    public Message getMessage(@NonNull LayerChange change) {
        Message message;
        try {
            message = (Message) change.getObject();
        } catch (Exception e) {
            message = null;
            Timber.w(e, "%s: Could not retrieve message from layer change event.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        }
        return message;
    }

    /**
     * Same pattern as getMessage: a failed cast or lookup yields null and a warning, which
     * onChange turns into an InvalidAnnouncement warning.
     */
    @Nullable
    public Announcement getAnnouncement(@NonNull LayerChange change) {
        Announcement announcement;
        try {
            announcement = (Announcement) change.getObject();
        } catch (Exception e) {
            announcement = null;
            Timber.w(e, "%s: Could not retrieve announcement from layer change event.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        }
        return announcement;
    }

    /**
     * Same pattern as getMessage; a null result makes onChange drop the conversation change with
     * an InvalidConversation warning.
     */
    @Nullable
    public Conversation getConversation(@NonNull LayerChange change) {
        Conversation conversation;
        try {
            conversation = (Conversation) change.getObject();
        } catch (Exception e) {
            conversation = null;
            Timber.w(e, "%s: Could not retrieve conversation from layer change event.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        }
        return conversation;
    }

    /**
     * Delegates to Messages unchanged; a null result makes onMessage drop the change.
     */
    @Nullable
    public String getSubjectFbid(@NonNull Message message, @NonNull String playerFbid) {
        return Messages.getSubjectFbid(message, playerFbid);
    }

    /**
     * Accepts a null conversation and passes it to Messages as is; onConversation only acts on a
     * non-blank result.
     */
    @Nullable
    public String getSubjectFbid(@Nullable Conversation conversation, @NonNull String playerFbid) {
        return Messages.getSubjectFbid(conversation, playerFbid);
    }

    /**
     * Delegates to Messages; onInsertDeliveredMessage treats a blank or null body as an invalid
     * message and skips the notification.
     */
    @Nullable
    public String parseBody(@NonNull Message message) {
        return Messages.parseBody(message);
    }

    /**
     * Decides whether a delivered message is parsed for match JSON instead of being shown as a
     * chat notification.
     */
    public boolean isSystemMessage(@NonNull Message message) {
        return Messages.isSystemMessage(message);
    }

    /**
     * Used both for the DELIVERED chat metric and in onPlayerMessagePending; a null result skips
     * the metrics in both places.
     */
    @Nullable
    public Match getMatchByFbid(@NonNull String fbid) {
        return MatchQueryHandler.getMatchByFbid(fbid);
    }

    /**
     * Forwards to Metrics unchanged; only the delivered-message path goes through this method,
     * while the pending path calls Metrics directly.
     */
    public void logChatActivity(String id, Metrics.ChatChangeType type) {
        Metrics.logChatActivity(id, type);
    }

    /**
     * Forwards to Metrics unchanged and is reached only after a non-blank delivered body has been
     * notified.
     */
    public void logLayerMessageReceived(Message message) {
        Metrics.logLayerMessageReceived(message);
    }

}
