package co.zenradex.mobile.android.data.model.queryhandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.data.SimpleTransactionListener;
import co.zenradex.mobile.android.data.model.MainPicture;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.MatchSubject;
import co.zenradex.mobile.android.events.push.MatchesUpdatedEvent;
import co.zenradex.mobile.android.models.UserData;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.shotclock.MatchShotClockStatus;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.UpdateModelListTransaction;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class MatchQueryHandler {

  private static final String ORDER_BY_MATCH_DEFAULT = "MAX (last_chat_timestamp, match_date) DESC";

  /**
   * Finds a non blocked match by id.
   * Returns null if blocked
   *
   * @param matchId matchId of match returned
   * @return the match or null
   */
  @Nullable
  public static Match getMatchIfNotBlocked(@Nullable String matchId) {
    Match match = null;
    if (!StringUtils.isBlank(matchId)) {

      Condition matchIdCondition = Condition.column("match_id").eq(matchId);
      Condition blockedCondition = Condition.column("blocked").isNot(1);

      ConditionQueryBuilder<Match> query =  new ConditionQueryBuilder<>(Match.class,
              matchIdCondition).and(blockedCondition);

      match = new Select()
              .from(Match.class)
              .where(query)
              .querySingle();
    }

    return match;
  }

  /**
   * Finds a match by id
   *
   * @param matchId matchId of match returned
   * @return the match or null
   */
  @Nullable
  public static Match getMatch(@Nullable String matchId) {
    Match match = null;
    if (!StringUtils.isBlank(matchId)) {
      ConditionQueryBuilder<Match> matchIdCondition = new ConditionQueryBuilder<>(Match.class,
              Condition.column("match_id").eq(matchId));

      match = new Select()
              .from(Match.class)
              .where(matchIdCondition)
              .querySingle();
    }

    return match;
  }

  public static boolean exists(@NonNull String matchId) {
    boolean result = false;

    if (!StringUtils.isBlank(matchId)) {
      ConditionQueryBuilder<Match> matchIdCondition =
        new ConditionQueryBuilder<>(Match.class, Condition.column("match_id").eq(matchId));

      result = new Select()
        .from(Match.class)
        .where(matchIdCondition).query().getCount() > 0;
    }

    return result;
  }


  @Nullable
  public static Match getMatchByFbid(@NonNull String fbid) {
    Match match = null;
    MatchSubject matchSubject = MatchSubjectQueryHandler.getMatchSubject(fbid);

    if (matchSubject != null) {
      ConditionQueryBuilder<Match> subjectIdCondition = new ConditionQueryBuilder<>(Match.class,
              Condition.column("subject_id").eq(matchSubject.getId()));

      match = new Select()
              .from(Match.class)
              .where(subjectIdCondition)
              .querySingle();
    }

    return match;
  }

  @Nullable
  public static Match insertMatch(@NonNull Match match, boolean isNewMatch) {
    Match resultingMatch = match;
    final String matchId = match.getId();
    final String fbid = match.getFbid();
    final String name = match.getName();

    Timber.d("%s: `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);

    if (StringUtils.isBlank(fbid)) {
      Timber.w("%s: Subject `fbid` is missing. `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);
      resultingMatch = null;
    } else if (StringUtils.isBlank(name)) {
      Timber.w("%s: Subject `name` is missing. `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);
      resultingMatch = null;
    } else {
      if (match.hasRemovedTimestamp()) {
        Timber.w("%s: Hinge API has marked this match for removal. `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);
        Timber.v("Blocked match in during insert matches");
        match.setBlocked(true);
      }
      if (match.getSubject() != null) {
        if (match.getSubject().main_picture != null) {
          match.getSubject().main_picture.save();
        } else {
          Timber.w("%s: New match main picture is null. `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);
        }
        match.getSubject().save();
      } else {
        Timber.w("%s: New match subject is null. `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);
      }
      match.setUnread(isNewMatch);
      match.save();
      Timber.d("%s: Saved. `matchId`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), matchId);
    }

    return resultingMatch;
  }

  public static void updateExistingMatch(@NonNull Match match, @Nullable Match existingMatch) {
    try {
      long matchDateMs = match.getMatchDate();
      if (existingMatch == null) {
        insertMatch(match, HingeAPI.getInstance().isTwoDaysNew(matchDateMs));
      } else {
        existingMatch.setLast_chat_timestamp(match.getLast_chat_timestamp());
        existingMatch.getSubject().last_seen = match.getSubject().last_seen;
        existingMatch.getSubject().recent = match.getSubject().recent;
        // Update the subject's main picture if needed
        if (existingMatch.getSubject().main_picture != null && match.getSubject().main_picture != null) {
          if (existingMatch.getSubject().main_picture.picture == null ||
            !existingMatch.getSubject().main_picture.picture.equals(match.getSubject().main_picture.picture)) {
            existingMatch.getSubject().main_picture.picture = match.getSubject().main_picture.picture;
            existingMatch.getSubject().main_picture.source = match.getSubject().main_picture.source;
            existingMatch.getSubject().main_picture.save();
          }
        } else if (match.getSubject().main_picture != null) {
          MainPicture mainPicture = new MainPicture();
          mainPicture.picture = match.getSubject().main_picture.picture;
          mainPicture.source = match.getSubject().main_picture.source;
          existingMatch.getSubject().main_picture = mainPicture;
          existingMatch.getSubject().main_picture.save();
        }
        existingMatch.getSubject().save();
        existingMatch.save();
      }
    }
    catch (SQLiteException e) {
      Timber.w(e, "%s: Failed to update match %s with subject %s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.AddMatch), match.getId(), match.getFbid());
    }
  }

  public static void updateMatchConversation(@NonNull String fbid, @NonNull String conversationId) {
    Match match = getMatchByFbid(fbid);

    if (match != null && !conversationId.equals(match.getConv_id())) {
      match.setConv_id(conversationId);
      Cursor cursor = updateMatchWithLayerConversationQuery(match, conversationId).query();
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static void updateMatchHasChats(@NonNull Match match, @NonNull boolean hasChats) {
    if (hasChats != match.getHasChats()) {
      Cursor cursor = updateMatchHasChatsQuery(match, hasChats).query();
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static void updateMatchWithReceivedChats(@NonNull String fbid) {
    long timestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);
    Match match = getMatchByFbid(fbid);

    if (match != null) {
      Cursor cursor = updateMatchWithReceivedChatsQuery(match, timestamp).query();
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static void updateMatchOnView(@NonNull Match match, long timestamp) {
    Cursor cursor = updateMatchOnViewQuery(match, timestamp).query();
    if (cursor != null) {
      cursor.close();
    }
  }

  public static void updateMatchOnChat(@NonNull Match match, long timestamp) {
    Cursor cursor = updateMatchOnChatQuery(match, timestamp).query();
    if (cursor != null) {
      cursor.close();
    }
  }

  public static void updateWithShotClockStatus(@NonNull Match match, @NonNull MatchShotClockStatus shotClockStatus) {
    Cursor cursor = updateWithShotClockStatusQuery(match, shotClockStatus).query();
    if (cursor != null) {
      cursor.close();
    }
  }

  public static void blockMatch(@NonNull Match match) {
    Cursor cursor = blockMatchQuery(match).query();
    if (cursor != null) {
      cursor.close();
    }
  }

  public static void unblockMatch(@NonNull Match match) {
    Cursor cursor = unblockMatchQuery(match).query();
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Updates a match upon viewing. Doesn't run immediately.
   */
  public static Where<Match> updateMatchOnViewQuery(@NonNull Match match, long timestamp) {
    final String matchId = match.getId();

    match.setLastViewed(timestamp);
    match.setUnread(false);

    return new Update<>(Match.class)
            .set(Condition.column("unread").eq(0),
                    Condition.column("last_viewed_timestamp").eq(timestamp))
            .where(Condition.column("match_id").eq(matchId));
  }

  /**
   * Updates a match upon chatting. Doesn't run immediately.
   */
  public static Where<Match> updateMatchOnChatQuery(@NonNull Match match, long timestamp) {
    final String matchId = match.getId();

    match.setLastViewed(timestamp);
    match.setUnread(false);
    match.setHasChats(true);

    return new Update<>(Match.class)
            .set(Condition.column("unread").eq(0),
                    Condition.column("last_viewed_timestamp").eq(timestamp),
                    Condition.column("last_chat_timestamp").eq(timestamp),
                    Condition.column("has_chats").eq(1))
            .where(Condition.column("match_id").eq(matchId));
  }

  public static Where<Match> updateMatchWithReceivedChatsQuery(@NonNull Match match, long timestamp) {
    final String matchId = match.getId();

    match.setUnread(true);
    match.setHasChats(true);
    match.setLast_chat_timestamp(timestamp);

    return new Update<>(Match.class)
            .set(Condition.column("unread").eq(1),
                    Condition.column("has_chats").eq(1),
                    Condition.column("last_chat_timestamp").eq(timestamp))
            .where(Condition.column("match_id").eq(matchId));
  }

  public static Where<Match> updateMatchHasChatsQuery(@NonNull Match match, boolean hasChats) {
    final String matchId = match.getId();
    match.setHasChats(hasChats);

    return new Update<>(Match.class)
      .set(Condition.column("has_chats").eq(hasChats ? 1 : 0))
      .where(Condition.column("match_id").eq(matchId));
  }


  public static Where<Match> markMatchReadQuery(@NonNull Match match) {
    final String matchId = match.getId();

    match.setUnread(false);

    return new Update<>(Match.class)
            .set(Condition.column("unread").eq(0))
            .where(Condition.column("match_id").eq(matchId));
  }

  public static Where<Match> blockMatchQuery(@NonNull Match match) {
    final String matchId = match.getId();

    match.setBlocked(true);

    return new Update<>(Match.class)
            .set(Condition.column("blocked").eq(1))
            .where(Condition.column("match_id").eq(matchId));
  }

  public static Where<Match> unblockMatchQuery(@NonNull Match match) {
    final String matchId = match.getId();

    match.setBlocked(false);

    return new Update<>(Match.class)
            .set(Condition.column("blocked").eq(0))
            .where(Condition.column("match_id").eq(matchId));
  }

  public static Where<Match> updateMatchWithLayerConversationQuery(@NonNull Match match, String conversationId) {
    final String matchId = match.getId();

    return new Update<>(Match.class)
            .set(Condition.column("conversation_id").eq(conversationId))
            .where(Condition.column("match_id").eq(matchId));
  }

  public static Where<Match> updateWithShotClockStatusQuery(@NonNull Match match, @NonNull MatchShotClockStatus shotClockStatus) {
    boolean isMatchExpired = shotClockStatus.isExpired();
    long gameClockStartedTimestamp = shotClockStatus.getNewGameClockTimestamp();
    long shotClockStartedTimestamp = shotClockStatus.getNewShotClockTimestamp();
    boolean isSubjectToGameClock = shotClockStatus.isSubjectToGameClock();
    boolean isSubjectToShotClock = shotClockStatus.isSubjectToShotClock();

    //
    // The model instance is updated as well
    //
    match.setBlocked(isMatchExpired);
    match.setGameClockStartedTimestamp(gameClockStartedTimestamp);
    match.setShotClockStartedTimestamp(shotClockStartedTimestamp);
    match.setIsGameClockRunning(isSubjectToGameClock);
    match.setIsShotClockRunning(isSubjectToShotClock);


    return new Update<>(Match.class)
            .set(Condition.column("blocked").eq(isMatchExpired ? 1 : 0),
                    Condition.column("game_clock_started_timestamp").eq(gameClockStartedTimestamp),
                    Condition.column("shot_clock_started_timestamp").eq(shotClockStartedTimestamp),
                    Condition.column("game_clock_running").eq(isSubjectToGameClock ? 1 : 0),
                    Condition.column("shot_clock_running").eq(isSubjectToShotClock ? 1 : 0))
            .where(Condition.column("match_id").eq(match.getId()));
  }

  @NonNull
  public static ModelQueriable<Match> getQueriableNonBlockedMatches() {
    ConditionQueryBuilder<Match> query = new ConditionQueryBuilder<>(Match.class,
            Condition.column("blocked").isNot(1));

    return new Select()
            .from(Match.class)
            .where(query)
            .orderBy(ORDER_BY_MATCH_DEFAULT);
  }

  @NonNull
  public static List<Match> getFilteredMatches() {
    List<Match> matches = getQueriableNonBlockedMatches().queryList();
    return matches == null ?
        new ArrayList<Match>() :
        matches;
  }

  /**
   * Returns all matches sorted by last activity.
   *
   * @return A list of all matches.
   */
  @NonNull
  public static List<Match> getAllMatches() {
    List<Match> matches = getAllMatchesQuery().queryList();
    return matches == null ?
        new ArrayList<Match>() :
        matches;
  }

  /**
   * Gets list of non blocked matches where `unread` is TRUE and the match has a last chat.
   *
   * @return A subset of the matches in the DB.
   */
  @NonNull
  public static List<Match> getUnreadMatches() {
    ConditionQueryBuilder<Match> query = new ConditionQueryBuilder<>(Match.class,
            Condition.column("unread").eq(1),
            Condition.column("last_chat_timestamp").greaterThan(0),
            Condition.column("blocked").eq(0)
    );

    Where<Match> findUnreadMatchesQuery = new Select().from(Match.class)
      .where(query);
    Timber.d("query is %s", findUnreadMatchesQuery.toString());
    List<Match> matches = findUnreadMatchesQuery.queryList();

    return matches == null ?
        new ArrayList<Match>() :
        matches;
  }



  public static int getUnreadCount() {
    ConditionQueryBuilder<Match> query = new ConditionQueryBuilder<>(Match.class,
            Condition.column("unread").eq(1)).and(Condition.column("blocked").eq(0));

    return (int) new Select().count()
            .from(Match.class)
            .where(query)
            .count();

  }

  /**
   * Processes matches from user data.
   *
   * @param userData Some user data.
   * @param isFetch Whether the matches are validated against existing ones or inserted directly.
   */
  public static void insertOrUpdateMatches(@NonNull UserData userData, boolean isFetch) {
    List<Match> freshMatches = userData.getMatches();

    if (freshMatches == null || freshMatches.isEmpty()) {
      return;
    }

    if (isFetch) {
      validateMatches(freshMatches);
    } else {
      insertMatches(freshMatches);
    }
  }

  /**
   * Inserts a list of matches to the DB in a transaction.
   *
   * @param matches A list of matches to insert.
   */
  public static void insertMatches(@NonNull List<Match> matches) {
    insertMatches(matches, true);
  }

  public static void insertMatches(@NonNull List<Match> matches, boolean async) {

    if (async) {
      ProcessModelInfo<Match> info = ProcessModelInfo.withModels(matches)
        .info(DBTransactionInfo.createSave())
        .result(new SimpleTransactionListener<List<Match>>() {
          @Override
          public void onResultReceived(List<Match> result) {
            postEventAndUpdateFetchDate(result);
          }
        });
      TransactionManager.getInstance().addTransaction(new MatchInsertTransaction<>(info));
    } else {
      for (Match match : matches) {
        insertMatch(match, false);
      }
      postEventAndUpdateFetchDate(matches);
    }
  }

  /**
   * Processes fresh matches. This includes checking existing matches, updating
   * state, and adding new matches.
   *
   * @param freshMatches A list of matches.
   */
  public static void validateMatches(@NonNull List<Match> freshMatches) {
    validateMatches(freshMatches, true);
  }

  public static void validateMatches(@NonNull List<Match> freshMatches, boolean async) {
    List<Match> existingMatches = getFilteredMatches();
    List<Match> newMatches = new ArrayList<>();
    List<Match> matchesToUpdate = new ArrayList<>();

    for (Match freshMatch : freshMatches) {
      if (freshMatch.hasRemovedTimestamp()) {
        Timber.v("Blocked match in validateMatches");
        freshMatch.setBlocked(true);
        matchesToUpdate.add(freshMatch);
      } else {
        newMatches.add(freshMatch);
      }
    }

    HashMap<String, Match> existingMatchesHashMap = new HashMap<>();
    for (Match existingMatch : existingMatches) {
      existingMatchesHashMap.put(existingMatch.getFbid(), existingMatch);
    }

    // update - blocked matches
    updateMatches(matchesToUpdate, async);

    // update - existing matches
    if (async) {
      ProcessModelInfo<Match> info = ProcessModelInfo.withModels(newMatches)
        .info(DBTransactionInfo.createFetch())
            .result(new SimpleTransactionListener<List<Match>>() {
              @Override
              public void onResultReceived(List<Match> result) {
                postEventAndUpdateFetchDate(result);
              }
            });

      MatchUpdateTransaction<Match> updateTransaction = new MatchUpdateTransaction<>(existingMatchesHashMap, info);
      TransactionManager.getInstance().addTransaction(updateTransaction);
    } else {
      for (Match match : newMatches) {
        updateExistingMatch(match, existingMatchesHashMap.get(match.getFbid()));
      }
      postEventAndUpdateFetchDate(newMatches);
    }
  }

  public static void updateMatches(@NonNull List<Match> matchesToUpdate, boolean async) {
    if (async) {
      ProcessModelInfo<Match> info = ProcessModelInfo.withModels(matchesToUpdate)
          .info(DBTransactionInfo.createSave());
      TransactionManager.getInstance().addTransaction(
          new UpdateModelListTransaction<>(info));
    } else {
      for (Match match : matchesToUpdate) {
        match.save();
      }
    }
  }

  /**
   * Prepares a ModelQueriable for all matches in the DB.
   *
   * @return A ModelQueriable for all matches in the DB.
   */
  @NonNull
  public static ModelQueriable<Match> getAllMatchesQuery() {
    return new Select()
      .from(Match.class)
      .orderBy(ORDER_BY_MATCH_DEFAULT);
  }

  /**
   * Post {@link MatchesUpdatedEvent} and updates fetch date.
   *
   * @param matches A list of all matches, post-process
   */
  private static void postEventAndUpdateFetchDate(@NonNull List<Match> matches) {
    // Update app data timestamp to the current time
    long appDataTimestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
    Environment.getInstance().setAppDataTimestamp(appDataTimestamp);
    PlayerInfoQueryHandler.updateMatchCount(matches.size());
    EventBus.getDefault().post(MatchesUpdatedEvent.INSTANCE);
  }

  public static class MatchUpdateTransaction<MatchModelClass extends Match>
    extends ProcessModelTransaction<MatchModelClass> {

    private final HashMap<String, Match> mExistingMatches;

    public MatchUpdateTransaction(@NonNull HashMap<String, Match> existingMatches,
                                  ProcessModelInfo<MatchModelClass> modelInfo) {
      super(modelInfo, null);
      mExistingMatches = existingMatches;
    }

    @Override
    public void processModel(MatchModelClass model) {
      MatchQueryHandler.updateExistingMatch(model, mExistingMatches.get(model.getFbid()));
    }
  }

  public static class MatchInsertTransaction<MatchModelClass extends Match>
    extends ProcessModelTransaction<MatchModelClass> {

    public MatchInsertTransaction(ProcessModelInfo<MatchModelClass> modelInfo) {
      super(modelInfo, null);
    }

    @Override
    public void processModel(MatchModelClass model) {
      MatchQueryHandler.insertMatch(model, false);
    }
  }
}
