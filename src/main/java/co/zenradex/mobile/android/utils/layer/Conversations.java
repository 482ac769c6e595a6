/*
 * Static helpers for finding, creating, blocking, deleting and counting two-person conversations
 * through the shared LayerClient. Many public entry points fetch the client from
 * LayerClientManager and return an empty or null result when it is missing or not authenticated,
 * then delegate to overloads that take the client explicitly. Lookups build a participants
 * predicate and run it through executeConversationQuery, which turns any query failure into an
 * empty list, so lookup callers get an empty list instead of an exception. Blocking pairs a local
 * match update through MatchQueryHandler with a BLOCK policy keyed by the sender's fbid.
 */
package co.zenradex.mobile.android.utils.layer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerConversationException;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.ConversationOptions;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.policy.Policy;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class Conversations {

    /**
     * Returns null when no authenticated client exists; otherwise finds or creates the distinct
     * conversation between the two ids through the three-argument overload.
     */
    @Nullable
    public static Conversation getDistinctWithParticipants(@NonNull final String myFbid, @NonNull final String theirFbid) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return null;

        return getDistinctWithParticipants(myFbid, theirFbid, layerClient);
    }

    /**
     * Returns a new empty list rather than null when no authenticated client exists, so callers
     * can iterate the result directly.
     */
    @NonNull
    public static List<Conversation> getAll() {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return new ArrayList<>();

        return layerClient.getConversations();
    }

    /**
     * For each match, marks it blocked locally and then adds a BLOCK policy for messages sent by
     * that match's fbid. With no authenticated client nothing changes, not even the local match
     * state.
     */
    public static void blockMatches(List<Match> matchesToBlock) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return;

        for (Match match : matchesToBlock) {
            MatchQueryHandler.blockMatch(match);

            Policy blockPolicy = Policy.builder(Policy.PolicyType.BLOCK)
                                       .sentByUserId(match.getFbid())
                                       .build();
            layerClient.addPolicy(blockPolicy);
        }
    }

    /**
     * Marks each match unblocked locally and removes a BLOCK policy built the same way as the one
     * blockMatches adds.
     */
    public static void unblockMatches(List<Match> matchesToBlock) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return;

        for (Match match : matchesToBlock) {
            MatchQueryHandler.unblockMatch(match);

            Policy unblockPolicy = Policy.builder(Policy.PolicyType.BLOCK)
                                         .sentByUserId(match.getFbid())
                                         .build();
            layerClient.removePolicy(unblockPolicy);
        }
    }

    /**
     * Both public wrappers return silently when no authenticated client exists and discard the
     * boolean the private overload returns.
     */
    public static void block(@NonNull String fbid) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return;

        block(layerClient, fbid);
    }

    public static void unblock(@NonNull String fbid) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return;

        unblock(layerClient, fbid);
    }

    /**
     * Runs a participants query for the pair and returns the first result flagged distinct. If the
     * query returns nothing, or nothing distinct, it tries to create one, so the result is null
     * only when creation also fails. Example: a pair with two non-distinct conversations gets a
     * third, distinct one created.
     */
    @Nullable
    public static Conversation getDistinctWithParticipants(@NonNull final String myFbid, @NonNull final String theirFbid,
                                                           @NonNull final LayerClient layerClient) {
        Timber.v("Getting distinct conversations with these participants: %s %s", myFbid, theirFbid);

        List<String> participants = Arrays.asList(myFbid, theirFbid);
        Predicate predicate = getParticipantsPredicate(participants);
        List<Conversation> conversations = executeConversationQuery(predicate);

        // Two paths end in the same creation call: an empty result and a non-empty result that
        // holds no distinct conversation.
        if (!conversations.isEmpty()) {
            boolean distinctAlreadyExists = false;
            Conversation existingDistinct = null;
            for (Conversation conversation : conversations) {
                if (conversation.isDistinct()) {
                    distinctAlreadyExists = true;
                    existingDistinct = conversation;
                    break;
                }
            }
            if (!distinctAlreadyExists) {
                existingDistinct = newDistinctConversation(myFbid, theirFbid, layerClient);
            }
            return existingDistinct;
        } else {
            return newDistinctConversation(myFbid, theirFbid, layerClient);
        }
    }

    /**
     * Asks the client for a distinct conversation with both ids. When the SDK reports
     * DISTINCT_CONVERSATION_EXISTS, the conversation carried by the exception is returned instead;
     * every other failure is logged and yields null, so callers must handle null.
     */
    @Nullable
    public static Conversation newDistinctConversation(@NonNull final String myFbid, @NonNull final String theirFbid,
                                                       @NonNull final LayerClient layerClient) {
        Conversation returned = null;
        ConversationOptions options = new ConversationOptions()
                .distinct(true);

        try {
            returned = layerClient.newConversation(options, myFbid, theirFbid);
        } catch (LayerConversationException e) {
            LayerException.Type type = e.getType();
            switch (type) {
                case DISTINCT_CONVERSATION_EXISTS:
                    Timber.v("A distinct conversation has already been created");
                    // Reusing the existing conversation makes repeated calls for the same pair
                    // return that conversation instead of null.
                    returned = e.getConversation();
                    break;

                default:
                    Timber.w(e, "%s: Unexpected conversation error with type=`%s`.",
                             Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.CreateConversation), type);
                    break;
            }

        } catch (IllegalStateException e) {
            // These remaining failures are logged at warning level and leave returned as null;
            // with the final broad catch no Exception escapes this method.
            Timber.w(e, "%s: Illegal conversation state.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.CreateConversation));
        } catch (Exception e) {
            Timber.w(e, "%s: Unexpected conversation error.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.CreateConversation));
        }

        return returned;
    }

    /**
     * Returns every conversation the participants predicate matches for the pair, distinct or not,
     * or an empty list on failure.
     */
    @NonNull
    public static List<Conversation> getAllWithParticipants(@NonNull final String myFbid, @NonNull final String theirFbid) {
        Timber.v("Getting all conversations with these participants: %s %s", myFbid, theirFbid);

        List<String> participants = Arrays.asList(myFbid, theirFbid);
        Predicate predicate = getParticipantsPredicate(participants);
        return executeConversationQuery(predicate);
    }

    public static Predicate getParticipantsPredicate(@NonNull final List<String> participantUserIds) {
        return new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.EQUAL_TO, participantUserIds);
    }

    /**
     * Returns a non-null list in every case: an unauthenticated client, a null result and any
     * exception from the query each become a new empty list, with the exception logged.
     */
    @NonNull
    private static List<Conversation> executeConversationQuery(@NonNull final Predicate predicate,
                                                               @NonNull final SortDescriptor... sortDescriptors) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return new ArrayList<>();

        Query<Conversation> query = Query.builder(Conversation.class)
                .predicate(predicate)
                .sortDescriptor(sortDescriptors)
                .build();
        List<Conversation> conversations = null;
        try {
            conversations = layerClient.executeQuery(query, Query.ResultType.OBJECTS);
            if (conversations == null) conversations = new ArrayList<>();
        } catch (Exception e) {
            Timber.w(e, "%s: Could not get conversations.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    private static long executeConversationCountQuery(@NonNull final Predicate predicate) {
        Query<Conversation> query = Query.builder(Conversation.class)
                .predicate(predicate)
                .build();
        return executeConversationCountQuery(query);
    }

    /**
     * Counts all conversations with no filter; getCount() delegates here.
     */
    private static long executeConversationCountQuery() {
        Query<Conversation> query = Query.builder(Conversation.class).build();
        return executeConversationCountQuery(query);
    }

    /**
     * A COUNT result comes back as a list whose first element is the count; a missing client, a
     * null or empty result, or any exception yields 0. Example: a result of [7] returns 7.
     */
    private static long executeConversationCountQuery(Query<Conversation> query) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return 0;

        long count = 0;
        try {
            List<Long> result = layerClient.executeQuery(query, Query.ResultType.COUNT);
            if (result == null || result.isEmpty()) count = 0;
            else count = result.get(0);
        } catch (Exception e) {
            Timber.w(e, "%s: Could not get conversations.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
            count = 0;
        }
        return count;
    }

    /**
     * Treats id1 and id2 as the two participants: getByUri first lifts any BLOCK policy on id1,
     * then finds or creates their distinct conversation, returning null if it is deleted or cannot
     * be obtained.
     */
    @Nullable
    public static Conversation getById(@NonNull String id1, @NonNull String id2) {
        LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
        if (layerClient == null || !layerClient.isAuthenticated()) return null;

        return getByUri(id1, id2, layerClient);
    }

    /**
     * Updates the local match for this fbid when one exists, then adds the BLOCK policy
     * regardless, so a user with no stored match is still blocked. Returns the client's addPolicy
     * result.
     */
    private static boolean block(@NonNull LayerClient layerClient, @NonNull String fbid) {
        Match match = MatchQueryHandler.getMatchByFbid(fbid);
        if (match != null) {
            Timber.d("Blocked match %s", match);
            MatchQueryHandler.blockMatch(match);
        }

        Policy policy = Policy.builder(Policy.PolicyType.BLOCK)
                .sentByUserId(fbid)
                .build();
        return layerClient.addPolicy(policy);
    }

    /**
     * Mirror of block: the local match is unblocked if found, and a newly built BLOCK policy for
     * the same sender is passed to removePolicy.
     */
    private static boolean unblock(@NonNull LayerClient layerClient, @NonNull String fbid) {
        Match match = MatchQueryHandler.getMatchByFbid(fbid);
        if (match != null) {
            Timber.d("Unblocked match %s", match);
            MatchQueryHandler.unblockMatch(match);
        }

        Policy policy = Policy.builder(Policy.PolicyType.BLOCK)
                .sentByUserId(fbid)
                .build();
        return layerClient.removePolicy(policy);
    }

    /**
     * Scans the client's current policies and removes each BLOCK policy whose sender id equals
     * fbid; null entries and other policy types are skipped. Calling fbid.equals keeps a policy
     * with a null sender id from throwing.
     */
    private static void unblockIfNeeded(@NonNull LayerClient layerClient, @NonNull String fbid) {
        for (Policy policy : layerClient.getPolicies()) {
            if (policy != null
                    && policy.getPolicyType().equals(Policy.PolicyType.BLOCK)
                    && fbid.equals(policy.getSentByUserID())) {
                layerClient.removePolicy(policy);
            }
        }
    }

    @Nullable
    private static Conversation getByUri(@NonNull String id1, @NonNull String id2, @NonNull LayerClient layerClient) {
        // The block is lifted before the lookup, so opening a conversation with id1 also unblocks
        // id1.
        unblockIfNeeded(layerClient, id1);
        Conversation conversation = getDistinctWithParticipants(id1, id2, layerClient);
        if (conversation == null) {
            Timber.v("Conversation couldn't be found or created");
        } else if (conversation.isDeleted()) {
            conversation = null;
            Timber.v("Conversation returned has been marked as deleted");
        } else {
            Timber.v("Got new conversation");
        }

        return conversation;
    }

    /**
     * Goes through getDistinctWithParticipants, which creates the conversation when none exists,
     * and hands the result to delete, which logs and returns on null.
     */
    public static void deleteDistinct(@NonNull final String myFbid, @NonNull final String theirFbid) {
        Conversation conversation = getDistinctWithParticipants(myFbid, theirFbid);
        delete(conversation);
    }

    /**
     * Deletes every conversation the query returns for the pair, not only the distinct one.
     */
    public static void deleteAll(@NonNull final String myFbid, @NonNull final String theirFbid) {
        List<Conversation> conversations = getAllWithParticipants(myFbid, theirFbid);
        delete(conversations);
    }

    /**
     * With no authenticated client getAll returns an empty list, so nothing is deleted.
     */
    public static void deleteAll() {
        List<Conversation> conversations = getAll();
        delete(conversations);
    }

    /**
     * Deletes for all participants. Null and already-deleted conversations are logged and skipped;
     * SDK failures are logged with a short reason for three known types and are not rethrown, so
     * one bad conversation does not stop a batch delete.
     */
    public static void delete(@Nullable Conversation conversation) {
        if (conversation == null) {
            Timber.d("%s: Conversation is null.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
            return;
        } else if (conversation.isDeleted()) {
            Timber.d("%s: Conversation already deleted.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
            return;
        }

        try {
            conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
            Timber.d("%s:Deleted conversation.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
        } catch (LayerException e) {
            String message = "";
            // Any other type leaves the message empty, so the log line shows only the breadcrumb
            // prefix.
            switch (e.getType()) {
                case CONVERSATION_IS_NEW:
                    message = "Cannot delete a new conversation";
                    break;

                case CONVERSATION_DELETED:
                    message = "This conversation has already been deleted";
                    break;

                case NULL_CONVERSATION:
                    message = "Cannot delete a null conversation";
                    break;
            }
            Timber.w(e, "%s: %s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic), message);
        } catch (Exception e) {
            Timber.w(e, "%s: Unknown error.",
                     Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
        }
    }

    /**
     * Each conversation goes through the single-item delete, which catches its own exceptions, so
     * a failure on one item does not stop the loop.
     */
    public static void delete(@NonNull List<Conversation> conversations) {
        for (Conversation conversation : conversations) {
            delete(conversation);
        }
    }

    /**
     * Returns the parsed body of the pair's latest message, or null when the conversation or its
     * last message is missing, the body is blank, or skipSystemMessages is set and the latest
     * message is a system message. A system message does not fall back to an earlier one.
     */
    @Nullable
    public static String getLastMessage(@NonNull String id1, @NonNull String id2, boolean skipSystemMessages) {
        String returned = null;
        Conversation conversation = getById(id1, id2);
        if (conversation == null) {
            Timber.v("Could not get last layer message: conversation == null");
        } else {
            Message last = conversation.getLastMessage();
            if (last == null) {
                Timber.v("Could not get last layer message: last == null");
            } else {
                if (skipSystemMessages) {
                    boolean isSystemMessage = Messages.isSystemMessage(last);
                    if (isSystemMessage) {
                        // returned is still null here, so this early exit yields null.
                        return returned;
                    }
                }
                String lastBody = Messages.parseBody(last);
                if (StringUtils.isBlank(lastBody)) {
                    Timber.v("Could not get last layer message: StringUtils.isBlank(lastBody)");
                } else {
                    Timber.v("Found valid last Layer message");
                    returned = lastBody;
                }
            }
        }

        return returned;
    }

    /**
     * Uses the phoneNumberExchanged metadata key as a once-only flag: the first call for a
     * conversation stores metadata under the key and returns true, and later calls see the key and
     * return false. A null conversation returns false.
     */
    public static boolean isFirstPhoneNumberExchange(@Nullable Conversation conversation, @NonNull String metadata) {
        boolean isFirst = false;
        if (conversation != null) {
            isFirst = !conversation.getMetadata().containsKey("phoneNumberExchanged");
            if (isFirst) {
                conversation.putMetadataAtKeyPath("phoneNumberExchanged", metadata);
            }
        }
        return isFirst;
    }

    /**
     * Collects the conversation ids of all sent messages, then keeps only those that are also a
     * match's conv_id. Example: sent messages in conversations A, B, B and matches with conv_ids B
     * and C give {A, B} and {B, C}, whose intersection {B} makes the count 1. Duplicates collapse
     * because both collections are sets.
     */
    public static long getCount(@NonNull List<Match> matches) {
        List<Message> messages = Messages.getSentMessages();
        Set<String> conversationIds = new HashSet<>();
        Set<String> matchesIds = new HashSet<>();
        for (Message message : messages) conversationIds.add(message.getConversation().getId().toString());

        // Count conversations with sent messages that belong to the given matches
        long count = 0;
        // An empty match list short-circuits to 0, the same value the intersection would give.
        if (matches.isEmpty()) {
            count = 0;
        }else {
            for (Match match : matches) matchesIds.add(match.getConv_id());
            conversationIds.retainAll(matchesIds);
            count = conversationIds.size();
        }
        return count;
    }

    /**
     * Counts all conversations visible to the authenticated client, or 0 when none is available or
     * the query fails.
     */
    public static long getCount() {
        return executeConversationCountQuery();
    }

    /**
     * Because it goes through getById, calling this also lifts any block on currentUserId and may
     * create the conversation. It is true only when a conversation is obtained and has at least
     * one participant message.
     */
    public static boolean hasChats(@NonNull String currentUserId, @NonNull String otherUserId) {
        Conversation conversation = getById(currentUserId, otherUserId);
        return conversation != null && Messages.getParticipantMessageCount(conversation) > 0;
    }

    /**
     * Acts on the conversation's historic sync status: pending only logs, MORE_AVAILABLE flags the
     * match as having chats and asks for all historic messages, and NO_MORE_AVAILABLE or any other
     * status is posted on the default EventBus for subscribers.
     */
    public static void syncMoreIfAvailable(@NonNull Match match, @NonNull Conversation conversation) {
        Conversation.HistoricSyncStatus syncStatus = conversation.getHistoricSyncStatus();
        switch (syncStatus) {

            case SYNC_PENDING: {
                Timber.d("HistoricSync is pending for this conversation");
                break;
            }

            case MORE_AVAILABLE: {
                Timber.d("Syncing more history");
                MatchQueryHandler.updateMatchHasChats(match, true);
                syncMoreHistory(conversation);
                break;
            }

            case NO_MORE_AVAILABLE: {
                Timber.d("No more messages to sync for received conversation");
                EventBus.getDefault().post(syncStatus);
                break;
            }

            default: {
                Timber.d("Unknown HistoricSyncStatus");
                EventBus.getDefault().post(syncStatus);
                break;
            }
        }
    }

    private static void syncMoreHistory(@NonNull Conversation conversation) {
        conversation.syncAllHistoricMessages();
    }

}
