/*
 * Reads and updates the player's own profile, which is stored as the one PlayerInfo row whose name
 * column is "cache". Every accessor calls getData to reload that row from the database, and each
 * returns null, zero, false or an empty string when the row is missing or the query throws. The
 * update methods load the row, change fields and call save(), and they do nothing if no row exists
 * yet. The two insertOrUpdateUser methods are the only ones that create the row, filling it from
 * server user data or from a Facebook profile. The shot-clock and game-clock getters read from
 * ShotClockManager instead of the row.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.events.instagram.InstagramTokenReceivedEvent;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.UserData;
import co.zenradex.mobile.android.models.batch.GameClock;
import co.zenradex.mobile.android.models.batch.ShotClock;
import co.zenradex.mobile.android.models.facebook.FacebookProfile;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.Result;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.prefs.Prefs;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;

public class PlayerInfoQueryHandler {

    @Nullable
    public static PlayerInfo getData() {
        // Every write below sets name to "cache" before saving, which lets this condition find the
        // single player row.
        ConditionQueryBuilder<PlayerInfo> builder = new ConditionQueryBuilder<>(PlayerInfo.class,
                Condition.column("name").eq("cache"));
        PlayerInfo data;
        // Any exception from the query is logged as a warning and reported as null, so callers
        // cannot tell a failed query from a missing row.
        try {
            data = new Select().from(PlayerInfo.class).where(builder).querySingle();
        } catch (Exception ex) {
            Timber.w(ex, "Unable to query PlayerInfo");
            data = null;
        }
        return data;
    }

    @Nullable
    public static String getPlayerFbid() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data == null) {
            return null;
        }
        return data.fbid;
    }

    @Nullable
    public static String getPlayerPotentialStatus() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data == null) {
            return null;
        }
        return data.potentialstatus;
    }

    /**
     * A missing row reads as inactive; the same null-means-false rule holds for isPlayerFirstPlay
     * and isWaitlisted.
     */
    public static boolean isPlayerActive() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        return data != null && data.active;
    }

    public static boolean isPlayerFirstPlay() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        return data != null && data.firstplay;
    }

    public static boolean isWaitlisted() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        return data != null && data.isWaitlisted;
    }

    /**
     * Returns 0 when there is no row, so an unknown count looks the same as a stored count of
     * zero.
     */
    public static long getPlayerPotentialCount() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data == null) {
            return 0L;
        }
        return data.potentialcount;
    }

    public static long getPlayerMatchCount() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        return data == null ? 0L : data.matchcount;
    }

    public static long getMatchFetchDate() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        return data == null ? 0L : data.matchfetchdate;
    }

    @NonNull
    public static String getFullName() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data == null) {
            return "";
        }
        String firstName = data.firstName;
        String lastName = data.lastName;
        // Both names must be non-blank, or the result is "", so a player with only a first name
        // gets no full name. Example: "Ana" and "Lee" become "Ana Lee".
        if (StringUtils.isNoneBlank(firstName, lastName)) {
            return String.format("%s %s", firstName, lastName).trim();
        }
        return "";
    }

    @NonNull
    public static String getShortName() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data == null) {
            return "";
        }
        return data.getShortName();
    }

    @Nullable
    public static String getProfilePicture() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data == null) {
            return null;
        }
        return data.image;
    }

    public static void updateMatchFetchDate() {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data != null) {
            PlayerInfoQueryHandler.updateMatchFetchDate(data);
        }
    }

    /**
     * Stores the fetch time in seconds, the same unit insertOrUpdateUser uses when it divides
     * System.currentTimeMillis() by 1000.
     */
    public static void updateMatchFetchDate(@NonNull PlayerInfo info) {
        info.matchfetchdate = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);
        info.save();
    }

    public static void updateMatchCount(int matches) {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data != null) {
            PlayerInfoQueryHandler.updateMatchCount(data, matches);
        }
    }

    /**
     * Recording a new match count also refreshes matchfetchdate, so callers do not need to call
     * updateMatchFetchDate afterwards.
     */
    public static void updateMatchCount(@NonNull PlayerInfo info, int matches) {
        info.matchcount = matches;
        info.matchfetchdate = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);
        info.save();
    }

    public static void updatePotentialCount(int potentials) {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data != null) {
            PlayerInfoQueryHandler.updatePotentialCount(data, potentials);
        }
    }

    public static void updatePotentialCount(@NonNull PlayerInfo info, int potentials) {
        info.potentialcount = potentials;
        info.save();
    }

    public static void updateMainPicture(@NonNull String url) {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data != null) {
            data.image = url;
            data.save();
        }
    }

    /**
     * Returns without a write if the profile call failed, the result is null, or there are no
     * photos; otherwise the first photo's URL becomes the main picture, provided it is not blank.
     */
    public static void updateMainPicture(@NonNull PlayerProfile profile) {
        if (!profile.getSuccess()) {
            return;
        }
        Result result = profile.getResult();
        if (result == null) {
            return;
        }
        List<Photo> photos = result.getPhotos();
        if (photos == null || photos.isEmpty()) {
            return;
        }
        String mainPictureUrl = photos.get(0).getPicture();
        if (!StringUtils.isBlank(mainPictureUrl)) {
            PlayerInfoQueryHandler.updateMainPicture(mainPictureUrl);
        }
    }

    public static void updateIsWaitlisted(boolean isWaitlisted) {
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        if (data != null) {
            data.isWaitlisted = isWaitlisted;
            data.save();
        }
    }

    public static void insertOrUpdateUser(@NonNull UserData userData, boolean isFirstPlay) {
        Timber.v("insertOrUpdateUser");
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        // Creates the row on first login, and either way marks the player active and not
        // waitlisted.
        data = data == null ? new PlayerInfo() : data;
        data.name = "cache";
        data.active = true;
        data.isWaitlisted = false;
        data.fbid = userData.getFbid();
        data.potentialstatus = userData.getPStatus();
        data.mode = userData.user.getPlay_mode();
        data.image = userData.user.getMainPictureUrl();
        data.potentialcount = userData.potential_matches.unlocked_potentials_count;
        // Converts milliseconds to whole seconds. Example: 1234567890123 ms becomes 1234567890.
        data.matchfetchdate = System.currentTimeMillis() / 1000L;
        // The first-play flags are only ever set to true here; passing false leaves the stored
        // values as they are.
        if (isFirstPlay) {
            data.firstplay = true;
            data.firstpass = true;
            data.firstrate = true;
        }

        data.mode = userData.user.getPlay_mode();

        // ShotClockManager gets the raw user data here, and the duration getters at the end of
        // this class read from it.
        ShotClockManager.getInstance().setSharedUserData(userData);
        ShotClock shotClock = userData.feature.getShotClock();
        // A missing shot clock is stored as not bidirectional with a duration of 0; a missing game
        // clock also gets a duration of 0.
        data.shotClockBidirectional = shotClock != null && shotClock.isBidirectional();
        data.shotClockDuration = shotClock == null ? 0L : shotClock.getDuration();

        GameClock gameClock = userData.feature.getGameClock();
        data.gameClockDuration = gameClock == null ? 0L : gameClock.getDuration();

        data.feedbackCode = userData.feedback_code;
        data.save();
    }

    /**
     * Unlike the UserData overload, this one leaves active and mode alone and always sets all
     * three first-play flags to true.
     */
    public static void insertOrUpdateUser(@NonNull FacebookProfile facebookProfile) {
        Timber.v("insertOrUpdateUser with %s", facebookProfile);
        PlayerInfo data = PlayerInfoQueryHandler.getData();
        data = data == null ? new PlayerInfo() : data;
        data.name = "cache";
        data.fbid = facebookProfile.getId();
        String firstName = facebookProfile.getFirstName();
        String lastName = facebookProfile.getLastName();
        data.firstName = firstName;
        data.lastName = lastName;
        data.gender = facebookProfile.getGender();
        data.email = facebookProfile.getEmail();
        // timeout holds raw milliseconds, while matchfetchdate holds seconds.
        data.timeout = System.currentTimeMillis();
        data.firstplay = true;
        data.firstpass = true;
        data.firstrate = true;
        data.save();

        // Gender and email are also copied into the user-settings preferences, in addition to the
        // database row.
        Prefs prefs = Prefs.get(Prefs.Storage.USER_SETTINGS);
        prefs.putString("gender", facebookProfile.getGender());
        prefs.putString("email", facebookProfile.getEmail());
    }

    public static boolean isInstagramAuthenticated() {
        // The check depends only on whether a sticky InstagramTokenReceivedEvent is held on the
        // default EventBus.
        return EventBus.getDefault().getStickyEvent(InstagramTokenReceivedEvent.class) != null;
    }

    public static long getShotClockDuration() {
        return ShotClockManager.getInstance().getShotClockDuration();
    }

    public static long getGameClockDuration() {
        return ShotClockManager.getInstance().getGameClockDuration();
    }
}
