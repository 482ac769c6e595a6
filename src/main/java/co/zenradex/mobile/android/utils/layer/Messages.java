/*
 * Static helpers for the chat SDK's messages: they read a text body and a uuid from message parts,
 * find the other participant of a conversation, send a message with a push alert while logging
 * chat-started and chat-responded metrics, and build predicate queries that list or count
 * messages. Messages sent here carry two parts, the text at index 0 and the uuid at index 1, which
 * is the layout parseBody and parseUuid read back. The private query executors fetch the client
 * from LayerClientManager on every call. They return an empty list or 0 when the client is missing
 * or unauthenticated, when the result is null, or when the query throws. Phone detection scans a
 * body for runs of digits and separators and keeps the first run of acceptable length.
 */
package co.zenradex.mobile.android.utils.layer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Actor;
import com.calroto.sdk.messaging.Announcement;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessageOptions;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.query.CompoundPredicate;
import com.calroto.sdk.query.Predicate;
import com.calroto.sdk.query.Query;
import com.calroto.sdk.query.SortDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Holds only static members and keeps no state of its own, so instances add nothing.
 */
public class Messages {

  public static final String GEO_SCHEME = "geo:";
  public static final String TEL_SCHEME = "tel:";
  public static final String EMAIL_SCHEME = "mailto:";

  /**
   * Matches an optional single leading plus followed by one or more spaces, digits, dots,
   * parentheses or dashes. Because a space alone satisfies the class, runs with no digits also
   * match, and getPhoneNumber drops them through its length check.
   */
  public static final Pattern NUMBERS_SPACES_DASHES_PARENS_AND_DOTS = Pattern.compile("[\\+]?[ 0-9.\\(\\)-]+");
  /**
   * Upper bound, inclusive, on the digit count after getPhoneNumber strips separators and plus
   * signs.
   */
  public static final int PHONE_NUMBER_LENGTH_MAXIMUM = 14;
  /**
   * Lower bound, inclusive, on the same stripped length, so runs such as a lone year or price are
   * not reported.
   */
  public static final int PHONE_NUMBER_LENGTH_MINIMUM = 7;
  /**
   * Alerts longer than this are cut to 33 characters plus an ellipsis, so a trimmed alert is 34
   * characters long.
   */
  public static final int ALERT_MESSAGE_MAX_SIZE = 36;

  public Messages() {
  }

  @Nullable
  public static String getSubjectFbid(@NonNull Message message, @NonNull String myFbid) {
    // A message with no conversation yields null straight away and logs no warning.
    Conversation conversation = message.getConversation();
    return conversation == null ? null : getSubjectFbid(conversation, myFbid);
  }

  @Nullable
  public static String getSubjectFbid(@Nullable Conversation conversation, @NonNull String myFbid) {
    if (conversation != null) {
      for (String participant : conversation.getParticipants()) {
        if (!StringUtils.isBlank(participant)) {
          if (!myFbid.equals(participant)) {
            Timber.d("LayerChanges", "participant found: %s", participant);
            return participant;
          }
        }
      }
      Timber.d("LayerChanges", "No participant found");
    } else {
      Timber.w("LayerChanges", "Conversation is null");
    }
    return null;
  }

  @Nullable
  public static String parseBody(@NonNull Message message) {
    // Index 0 is the text part that sendMessage writes.
    return parseBody(message, 0);
  }

  /**
   * True only when part 0 exists, has non-empty data and decodes to non-blank text.
   */
  public static boolean hasBody(@NonNull Message message) {
    return StringUtils.isNotBlank(parseBody(message));
  }

  @Nullable
  public static String parseBody(@NonNull Message message, int partIndex) {
    String body = null;
    List<MessagePart> parts = message.getMessageParts();

    // Make sure there is actually something to parse.
    if (parts.isEmpty()) {
      Timber.v("Message in conversation without any message parts: %s", message.getId());
      return null;
    } else if (parts.size() <= partIndex) {
      Timber.v("Layer Message without enough parts for offset %s", partIndex);
      return null;
    }

    // Guard against null parts or empty data coming back from Layer.
    if (parts.get(0) == null) {
      Timber.v("Layer Message Part is null");
      return null;
    } else {
      byte[] data = parts.get(partIndex).getData();
      if (data == null || data.length == 0) {
        Timber.v("Layer Message Part byte data is null or empty");
        return null;
      } else {
        // Decodes with the platform default charset, the same charset String.getBytes() used when
        // sendMessage encoded the parts.
        body = new String(data);
      }
    }

    return body;
  }

  @NonNull
  public static Map<Integer, String> parseMessageParts(@NonNull List<MessagePart> messageParts) {
    Map<Integer, String> messageMap = new HashMap<>();
    for (int i = 0; i < messageParts.size(); i += 1) {
      MessagePart messagePart = messageParts.get(i);

      if (messagePart != null) {
        byte[] data = messagePart.getData();

        if (data == null || data.length == 0) {
          Timber.v("Layer Message Part byte data is null or empty");
          continue;
        } else {
          messageMap.put(i, new String(data));
        }
      }
    }
    return messageMap;
  }

  @Nullable
  public static String parseUuid(@NonNull Message message) {
    return parseBody(message, 1);
  }

  public static boolean isSystemMessage(@NonNull Message message) {
    // True only when a sender exists and its user id is blank. A null sender is logged and counted
    // as not a system message.
    boolean systemMessage = false;

    // Messages from the Layer system have no user id.
    Actor sender = message.getSender();
    if (sender == null) {
      Timber.v("Cannot process conversation last message without Actor");
    } else if (StringUtils.isBlank(sender.getUserId())) {
      systemMessage = true;
    }

    return systemMessage;
  }

  /**
   * Returns false without building anything when the shared client is missing or unauthenticated,
   * and false when send throws. Otherwise it returns true, and for a reply it also decides whether
   * to log the chat-responded metric.
   */
  public static boolean sendMessage(@NonNull Conversation conversation, @NonNull String myFbid, @Nullable String myName, @NonNull String text, @NonNull String uuid, @NonNull Match match) {
    Timber.d("%s: Sending message.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Send));
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();

    if (layerClient == null) {
      return false;
    } else if (!layerClient.isAuthenticated()) {
      return false;
    } else {
      // Taken before the send and passed on as the cutoff for isPlayerResponding's count queries.
      Date date = new Date();
      String alertText = getAlertText(text, myName);

      // The push alert carries the trimmed alert text. Part order matters: the text goes at index
      // 0 and the uuid, with its own MIME type, at index 1, which is where parseBody and parseUuid
      // read them.
      Message message = layerClient.newMessage(new MessageOptions().pushNotificationMessage(alertText),
          layerClient.newMessagePart("text/plain", text.getBytes()),
          layerClient.newMessagePart("text/plain+uuid", uuid.getBytes())
      );

      String subjectFbid = getSubjectFbid(conversation, myFbid);
      String matchId = match.getId();

      Timber.d("Conversation is %s", conversation);

      // Read before send, so it counts only earlier messages. A null count is treated as 0, which
      // makes the send count as a first chat.
      Integer totalCount = conversation.getTotalMessageCount();
      if (totalCount == null) totalCount = 0;
      Timber.d("Total message count: %s", totalCount);

      boolean isFirstChat = totalCount == 0;

      if (isFirstChat) {
        Timber.d("First chat");
        // Logged before the send is attempted.
        Metrics.logChatStarted(matchId);
      } else {
        Timber.d("Not first chat");
      }

      // After a failed send nothing more is logged. A successful first chat returns at once
      // because no earlier subject message exists to respond to.
      if (!send(conversation, message)) {
        Timber.v("Don't record metrics if not sending a chat");
        return false;
      } else if (isFirstChat) {
        Timber.v("Don't need to calculate if this is a response for the first chat");
        return true;
      }

      // The null check comes before isNotBlank. A missing subject skips the response metric but
      // still returns true, since the send already succeeded.
      if (subjectFbid != null && StringUtils.isNotBlank(subjectFbid)) {
        Timber.v("Checking whether this message is the player's first response to subject chats.");
        if (isPlayerResponding(conversation, myFbid, subjectFbid, date)) {
          Timber.v("This is the player's first response: sending Chat Responded metric.");
          Metrics.logChatResponded(matchId);
        } else {
          Timber.d("Not a first response");
        }
      } else {
        Timber.d("Subject is not found????");
      }

      return true;
    }
  }

  @NonNull
  public static String getAlertText(@NonNull String text, @Nullable String name) {
    if (StringUtils.isNotBlank(name)) {
      text = String.format("%s: %s", name, text);
    }

    if (text.length() > ALERT_MESSAGE_MAX_SIZE) {
      return String.format("%s\u2026", text.substring(0, ALERT_MESSAGE_MAX_SIZE - 3));
    } else {
      return text;
    }
  }

  public static long getConversationSize(@NonNull Conversation conversation) {
    // The OR over participant predicates restricts the count to messages whose sender is one of
    // the conversation's participants.
    CompoundPredicate participantsPredicate = new CompoundPredicate(CompoundPredicate.Type.OR, getParticipantPredicates(conversation.getParticipants()));
    CompoundPredicate conversationPredicate = new CompoundPredicate(CompoundPredicate.Type.AND, getConversationPredicate(conversation), participantsPredicate);

    // Returns 0 when the client is missing or unauthenticated or the count query fails.
    return Messages.executeMessageCountQuery(conversationPredicate);
  }

  public static long getCount() {
    // Counts every message the client can query, with no predicate.
    return Messages.executeMessageCountQuery();
  }

  public static void markAllMessagesAsRead(@NonNull Conversation conversation, @NonNull Match match) {
    // Only unread messages in this conversation sent by the match's fbid are selected, so the
    // user's own unread messages are left as they are.
    String fbid = match.getFbid();
    Predicate predicateExistingConversation = Messages.getConversationPredicate(conversation);
    Predicate predicateParticipant = Messages.getParticipantPredicate(fbid);
    Predicate predicateIsUnread = new Predicate(Message.Property.IS_UNREAD, Predicate.Operator.EQUAL_TO, true);
    CompoundPredicate unreadCompound = new CompoundPredicate(CompoundPredicate.Type.AND, predicateExistingConversation, predicateParticipant, predicateIsUnread);
    List<Message> conversationLayerMessages = Messages.executeMessageQuery(unreadCompound);

    // With no unread messages, the match is not updated and no READ metric is logged.
    if (!conversationLayerMessages.isEmpty()) {
      List<String> uuids = new ArrayList<>();

      for (Message message : conversationLayerMessages) {
        message.markAsRead();
        // parseUuid can return null, and that null is still added, so the list is non-empty
        // whenever the loop ran.
        uuids.add(Messages.parseUuid(message));
      }

      if (!uuids.isEmpty()) {
        // Passing true makes a missing last message or missing sent date fall back to the current
        // time instead of 0.
        MatchQueryHandler.updateMatchOnChat(match, getLastMessageTimestamp(conversation, true));
      }

      Metrics.logChatActivity(match.getId(), Metrics.ChatChangeType.READ);
    }
  }

  /**
   * Returns seconds. When sentAt is present it is converted from milliseconds, so 1,500,000 ms
   * gives 1,500 s. When there is no last message or no sentAt, it returns the current time in
   * seconds if conversationExists is true, else 0.
   */
  public static long getLastMessageTimestamp(@NonNull Conversation conversation, boolean conversationExists) {
    Message lastMessage = conversation.getLastMessage();
    // Falls back to the current time, or to 0 when conversationExists is false.
    long timestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);
    Date date;
    long dateTimestamp;

    if (lastMessage == null) {
      if (!conversationExists) {
        timestamp = 0;
      }
    } else {
      // Make sure there's a date object to parse.
      date = lastMessage.getSentAt();
      if (date == null) {
        if (!conversationExists) {
          timestamp = 0;
        }
      } else {
        dateTimestamp = date.getTime();
        // Convert timestamp date milliseconds to seconds..
        timestamp = DateTimeUtils.convertTimestamp(dateTimestamp, DateTimeUtils.Precision.Milliseconds, DateTimeUtils.Precision.Seconds);
      }
    }

    return timestamp;
  }

  public static long getChatCountByFbid(@NonNull Conversation conversation, @NonNull String fbid, @NonNull Date firstResponseDate) {
    // The SENT_AT bound is inclusive, so a message sent exactly at firstResponseDate is counted.
    CompoundPredicate predicate = new CompoundPredicate(CompoundPredicate.Type.AND,
        Messages.getConversationPredicate(conversation),
        Messages.getParticipantPredicate(fbid),
        new Predicate(Message.Property.SENT_AT, Predicate.Operator.LESS_THAN_OR_EQUAL_TO, firstResponseDate)
    );

    return Messages.executeMessageCountQuery(predicate);
  }

  /**
   * True when the subject sent at least one message in this conversation at or before the cutoff.
   */
  public static boolean subjectPreviouslyInitiated(@NonNull Conversation conversation, @NonNull String subjectFbid, @NonNull Date firstResponseDate) {
    return getChatCountByFbid(conversation, subjectFbid, firstResponseDate) > 0;
  }

  public static boolean isPlayerResponding(@NonNull Conversation conversation,
                                           @NonNull String myFbid,
                                           @NonNull String subjectFbid,
                                           @NonNull Date firstResponseDate) {
    // The elapsed milliseconds of each count query are logged.
    long time = System.currentTimeMillis();
    boolean isPlayerResponding = false;
    // When the subject has no earlier message, the second query is skipped and the result is
    // false.
    boolean matchInitiated = subjectPreviouslyInitiated(conversation, subjectFbid, firstResponseDate);
    Timber.d("LayerCountQuery for subject took %d ms", System.currentTimeMillis() - time);

    if (matchInitiated) {
      time = System.currentTimeMillis();
      long chatCount = getChatCountByFbid(conversation, myFbid, firstResponseDate);
      Timber.d("LayerCountQuery for player took %d ms", System.currentTimeMillis() - time);

      // True only when the subject has at least one message at or before the cutoff and the player
      // has none. Subject 2 and player 0 gives true; subject 2 and player 1 gives false.
      isPlayerResponding = chatCount == 0;
    }

    return isPlayerResponding;
  }

  /**
   * Any exception from Conversation.send is caught and logged, so callers see only false.
   */
  public static boolean send(Conversation conversation, Message message) {
    boolean success;

    try {
      conversation.send(message);
      success = true;
      Timber.d("%s: Chat message sent.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.SucceedSend));
    } catch (Exception e) {
      Timber.w(e, "%s: Could not send message, was conversation deleted?", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.FailSend));
      success = false;
    }

    return success;
  }

  @NonNull
  public static List<Message> getUnread(@NonNull Match match) {
    List<Message> messages;
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();

    if (layerClient == null) {
      return new ArrayList<>();
    } else if (StringUtils.isBlank(match.getConv_id())) {
      Timber.w("%s: `conv_id` is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Receive));
      return new ArrayList<>();
    } else {
      // conv_id is parsed as a Uri and used to look up the conversation.
      Conversation conversation = layerClient.getConversation(Uri.parse(match.getConv_id()));

      if (conversation == null) {
        Timber.w("%s: `conversation` is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Receive));
        return new ArrayList<>();
      } else {
        Predicate predicateExistingConversation = new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation);
        Predicate predicateIsUnread = new Predicate(Message.Property.IS_UNREAD, Predicate.Operator.EQUAL_TO, true);
        CompoundPredicate unreadCompound = new CompoundPredicate(CompoundPredicate.Type.AND, predicateExistingConversation, predicateIsUnread);

        Query<Message> query = Query.builder(Message.class)
            .predicate(unreadCompound)
            .build();
        messages = layerClient.executeQuery(query, Query.ResultType.OBJECTS);

        if (messages == null) {
          Timber.w("%s: `messages` is null.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Receive));
          return new ArrayList<>();
        } else {
          return messages;
        }
      }
    }
  }

  /**
   * Only builds the query and does not run it. It selects messages in the conversation whose
   * sender is one of its participants, in ascending position.
   */
  public static Query<Message> buildMessageQuery(@NonNull Conversation conversation) {
    SortDescriptor[] sortDescriptors = new SortDescriptor[]{
        new SortDescriptor(Message.Property.POSITION, SortDescriptor.Order.ASCENDING)
    };

    List<String> conversationParticipants = conversation.getParticipants();
    Predicate conversationPredicate = new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation);
    CompoundPredicate participantsPredicate = new CompoundPredicate(CompoundPredicate.Type.OR, Messages.getParticipantPredicates(conversationParticipants));
    CompoundPredicate queryPredicate = new CompoundPredicate(CompoundPredicate.Type.AND, conversationPredicate, participantsPredicate);
    return Query.builder(Message.class).predicate(queryPredicate).sortDescriptor(sortDescriptors).build();
  }

  @NonNull
  private static List<Message> executeMessageQuery(@NonNull Predicate predicate, @NonNull SortDescriptor... sortDescriptors) {
    List<Message> messages;
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();

    // Checked before building the query, so no query is built without an authenticated client.
    if (layerClient == null || !layerClient.isAuthenticated()) {
      return new ArrayList<>();
    } else {
      Query<Message> query = Query.builder(Message.class)
          .predicate(predicate)
          .sortDescriptor(sortDescriptors)
          .build();

      try {
        messages = layerClient.executeQuery(query, Query.ResultType.OBJECTS);

        if (messages == null) {
          return new ArrayList<>();
        } else {
          return messages;
        }
      } catch (Exception e) {
        Timber.w(e, "%s: Could not get messages.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Receive));
        return new ArrayList<>();
      }
    }
  }

  /**
   * Wraps the predicate in a Query over messages for the shared COUNT path.
   */
  private static long executeMessageCountQuery(@NonNull Predicate predicate) {
    Query<Message> messageQuery = Query.builder(Message.class)
        .predicate(predicate)
        .build();

    return executeMessageCountQuery(messageQuery);
  }

  /**
   * A query with no predicate, so every message is counted.
   */
  private static long executeMessageCountQuery() {
    Query<Message> messageQuery = Query.builder(Message.class)
        .build();

    return executeMessageCountQuery(messageQuery);
  }

  /**
   * A COUNT query returns a list whose first element holds the count. That element is unboxed to
   * long, and 0 is returned for a null or empty result, a missing or unauthenticated client, or
   * any exception.
   */
  private static long executeMessageCountQuery(Query<Message> messageQuery) {
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
    long count = 0;

    if (layerClient == null || !layerClient.isAuthenticated()) {
      return 0;
    }

    try {
      List results = layerClient.executeQuery(messageQuery, Query.ResultType.COUNT);
      if (results != null && !results.isEmpty()) {
        count = (long) results.get(0);
      }
    } catch (Exception e) {
      Timber.w(e, "%s: Cannot get message count.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
    }

    return count;
  }

  @NonNull
  private static List<Announcement> executeAnnouncementQuery() {
    List<Announcement> announcements;
    LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();

    if (layerClient == null || !layerClient.isAuthenticated()) {
      return new ArrayList<>();
    } else {
      Query query = Query.builder(Announcement.class)
          .build();

      try {
        announcements = layerClient.executeQuery(query, Query.ResultType.OBJECTS);

        if (announcements == null) {
          return new ArrayList<>();
        } else {
          return announcements;
        }
      } catch (Exception e) {
        Timber.w(e, "%s: Cannot get announcements.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.Generic));
        return new ArrayList<>();
      }
    }
  }

  /**
   * Position is the primary key. Received time and then sent time break ties, all ascending, so
   * the first element is the earliest message.
   */
  public static SortDescriptor[] getConversationSort() {
    SortDescriptor positionSort = new SortDescriptor(Message.Property.POSITION, SortDescriptor.Order.ASCENDING);
    SortDescriptor dateReceivedSort = new SortDescriptor(Message.Property.RECEIVED_AT, SortDescriptor.Order.ASCENDING);
    SortDescriptor dateSentSort = new SortDescriptor(Message.Property.SENT_AT, SortDescriptor.Order.ASCENDING);
    return new SortDescriptor[]{positionSort, dateReceivedSort, dateSentSort};
  }

  public static Predicate getConversationPredicate(@NonNull Conversation conversation) {
    return new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation);
  }

  public static Predicate getParticipantPredicate(@NonNull String fbid) {
    // Matches by sender user id, so it selects messages sent by fbid rather than messages in which
    // fbid takes part.
    return new Predicate(Message.Property.SENDER_USER_ID, Predicate.Operator.EQUAL_TO, fbid);
  }

  /**
   * Returns one predicate per participant, in list order and of equal length. An empty list gives
   * an empty array.
   */
  public static Predicate[] getParticipantPredicates(@NonNull List<String> participants) {
    Predicate[] participantPredicates = new Predicate[participants.size()];
    for (int i = 0; i < participants.size(); i++) {
      participantPredicates[i] = Messages.getParticipantPredicate(participants.get(i));
    }
    return participantPredicates;
  }

  @NonNull
  public static List<Message> getParticipantMessages(@NonNull Conversation conversation) {
    List<String> participants = conversation.getParticipants();

    if (!participants.isEmpty()) {
      // Any blank participant means there is nothing to query.
      for (String participant : participants) {
        if (StringUtils.isBlank(participant)) {
          return new ArrayList<>();
        }
      }

      SortDescriptor[] sortDescriptors = getConversationSort();
      Predicate conversationPredicate = getConversationPredicate(conversation);
      CompoundPredicate participantsPredicate = new CompoundPredicate(CompoundPredicate.Type.OR, getParticipantPredicates(participants));
      CompoundPredicate conversationParticipantsPredicate = new CompoundPredicate(CompoundPredicate.Type.AND, conversationPredicate, participantsPredicate);

      return Messages.executeMessageQuery(conversationParticipantsPredicate, sortDescriptors);
    }
    return new ArrayList<>();
  }

  /**
   * Applies the same guards as getParticipantMessages and returns 0 where that method returns an
   * empty list.
   */
  public static long getParticipantMessageCount(@NonNull Conversation conversation) {
    List<String> participants = conversation.getParticipants();

    if (!participants.isEmpty()) {
      // Any blank participant means there is nothing to count.
      for (String participant : participants) {
        if (StringUtils.isBlank(participant)) {
          return 0;
        }
      }

      Predicate conversationPredicate = getConversationPredicate(conversation);
      CompoundPredicate participantsPredicate = new CompoundPredicate(CompoundPredicate.Type.OR, getParticipantPredicates(participants));

      return Messages.executeMessageCountQuery(new CompoundPredicate(CompoundPredicate.Type.AND, conversationPredicate, participantsPredicate));
    }
    return 0;
  }

  @Nullable
  public static Message getSubjectMessageByUuid(@NonNull String fbid, @NonNull String uuid) {
    Predicate participantPredicate = getParticipantPredicate(fbid);
    List<Message> messages = Messages.executeMessageQuery(participantPredicate);

    if (!messages.isEmpty()) {
      for (Message message : messages) {
        String messageUuid = Messages.parseUuid(message);
        if (uuid.equals(messageUuid)) {
          return message;
        }
      }
    }

    return null;
  }

  @NonNull
  public static List<Message> getSubjectMessages(@NonNull Conversation conversation, @NonNull String subjectFbid) {
    SortDescriptor[] sortDescriptors = Messages.getConversationSort();
    Predicate conversationPredicate = Messages.getConversationPredicate(conversation);
    Predicate participantPredicate = Messages.getParticipantPredicate(subjectFbid);
    CompoundPredicate participantMessagePredicate = new CompoundPredicate(CompoundPredicate.Type.AND, conversationPredicate, participantPredicate);

    return Messages.executeMessageQuery(participantMessagePredicate, sortDescriptors);
  }

  /**
   * Counts every message with IS_SENT true, from any sender and any conversation.
   */
  public static long getMessageCount() {
    Predicate messageCountPredicate = new Predicate(Message.Property.IS_SENT, Predicate.Operator.EQUAL_TO, true);
    return Messages.executeMessageCountQuery(messageCountPredicate);
  }

  /**
   * Loads every sent message as an object and adds up the reported sizes of all their parts.
   */
  public static long getMessageByteSize() {
    Predicate messageSizePredicate = new Predicate(Message.Property.IS_SENT, Predicate.Operator.EQUAL_TO, true);
    List<Message> messages = Messages.executeMessageQuery(messageSizePredicate);
    return getSizeOfMessages(messages);
  }

  /**
   * A null list counts as 0 bytes.
   */
  private static long getSizeOfMessages(@Nullable List<Message> messages) {
    long bytes = 0;
    if (messages != null) {
      for (Message message : messages) {
        long messageBytes = getSizeOfMessageParts(message.getMessageParts());
        bytes += messageBytes;
      }
    }
    return bytes;
  }

  /**
   * Adds each part's reported size. A null list counts as 0.
   */
  private static long getSizeOfMessageParts(@Nullable List<MessagePart> messageParts) {
    long bytes = 0;
    if (messageParts != null) {
      for (MessagePart messagePart : messageParts) {
        bytes += messagePart.getSize();
      }
    }
    return bytes;
  }

  /**
   * Selects sent messages that also pass the not-equal test on sender user id. The result is
   * unsorted and comes back empty on failure.
   */
  public static List<Message> getSentMessages() {
    CompoundPredicate sentMessagePredicate = new CompoundPredicate(
        CompoundPredicate.Type.AND,
        new Predicate(Message.Property.IS_SENT, Predicate.Operator.EQUAL_TO, true),
        new Predicate(Message.Property.SENDER_USER_ID, Predicate.Operator.NOT_EQUAL_TO, "")
    );

    return Messages.executeMessageQuery(sentMessagePredicate);
  }

  @NonNull
  public static List<Announcement> getAllAnnouncements() {
    return Messages.executeAnnouncementQuery();
  }

  /**
   * False when fbid has no entry in the recipient status map. Otherwise it is true only when that
   * entry is READ.
   */
  public static boolean isReadByParticipant(Message message, String fbid) {
    boolean isRead = false;
    Map<String, Message.RecipientStatus> status = message.getRecipientStatus();

    if (status.containsKey(fbid)) {
      isRead = status.get(fbid) == Message.RecipientStatus.READ;
    }

    return isRead;
  }

  /**
   * Counts the subject's messages across all conversations, not just one.
   */
  public static long getSubjectChatCountByFbid(@NonNull String subjectFbid) {
    Predicate predicate = new Predicate(Message.Property.SENDER_USER_ID, Predicate.Operator.EQUAL_TO, subjectFbid);
    return Messages.executeMessageCountQuery(predicate);
  }

  /**
   * True only when the conversation is non-null and the earliest message in getConversationSort
   * order exists, has a sender, and that sender's user id equals myFbid. A blank participant makes
   * getParticipantMessages return empty, so the result is then false.
   */
  public static boolean isInitiator(Conversation conversation, String myFbid) {
    boolean isInitiator = false;

    if (conversation != null) {
      List<Message> messages = getParticipantMessages(conversation);

      isInitiator = !(messages.isEmpty() ||
          (messages.get(0) == null ||
              (messages.get(0).getSender() == null ||
                  (messages.get(0).getSender().getUserId() == null) ||
                  !messages.get(0).getSender().getUserId().equals(myFbid))));
    }

    return isInitiator;
  }

  public static boolean containsPhoneNumber(@NonNull Message message) {
    // A message without a readable part 0 is treated as containing no number.
    String body = Messages.parseBody(message);
    return body != null && Messages.containsPhoneNumber(body);
  }

  public static boolean containsPhoneNumber(@NonNull String messageBody) {
    return getPhoneNumber(messageBody) != null;
  }

  /**
   * Tries each regex match in order, strips spaces, dots, dashes and parentheses, and counts
   * digits without the plus. It returns the first match with 7 to 14 digits, keeping any leading
   * plus. "+1 555 123 4567" gives "+15551234567" with 11 digits. Numbers separated only by spaces
   * merge into one match: "555 1234 555 1234" gives a single 14-digit string.
   */
  @Nullable
  public static String getPhoneNumber(@NonNull String messageBody) {
    String phoneNumber = null;
    Matcher matcher = NUMBERS_SPACES_DASHES_PARENS_AND_DOTS.matcher(messageBody);

    while (matcher.find()) {
      phoneNumber = matcher.group()
          .replace(" ", "")
          .replace(".", "")
          .replace("-", "")
          .replace("(", "")
          .replace(")", "");

      int phoneNumberLength = phoneNumber.replace("+", "").length();

      // Out-of-range matches, such as a lone space or "5.", are skipped and the scan continues
      // with the next match.
      if (phoneNumberLength >= PHONE_NUMBER_LENGTH_MINIMUM && phoneNumberLength <= PHONE_NUMBER_LENGTH_MAXIMUM) {
        return phoneNumber;
      }
    }

    return null;
  }
}
