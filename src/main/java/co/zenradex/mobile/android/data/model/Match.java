/*
 * Represents one match with another user: a DBFlow-persisted record that Gson fills from server
 * JSON, whose other person's details sit in a MatchSubject. Name, picture, fbid and last-seen
 * lookups are passed on to that subject, with a fallback when it is missing. The effective time is
 * the later of the match date and the last chat timestamp. It drives the newest-first order used
 * by compareTo, by COMPARATOR and by the SortedList callback. Equality is decided by the subject's
 * fbid plus that time, while hashCode uses the fbid alone. Message previews are fetched on demand
 * from a Layer conversation, and the first non-blank preview sets and saves the chats flag.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.utils.FacebookPhotos;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Comparator;

import timber.log.Timber;

public class Match extends BaseModel implements Comparable<Match> {
    public static final String NOW_SAY_HI = "You're a Match! Now say hi.";

    private String id;
    /**
     * Holds the other user's data; most getters below return null, or an empty string, when it is
     * absent.
     */
    private MatchSubject subject;
    @Nullable
    private Nudge nudge;
    private boolean blocked;

    /**
     * Internal row id exposed by getInternalId, separate from the server id field.
     */
    long _id;

    private long match_date;
    private long last_chat_timestamp;
    /**
     * Stored in seconds by fromJson; getCreatedTimestampMillis converts it when milliseconds are
     * needed.
     */
    private long created_timestamp;
    private long last_viewed_timestamp;

    private boolean hasChats;
    private String conv_id;

    private boolean unread;
    private boolean current;
    private boolean status;
    private String message;

    private boolean gameClockWarningShown;
    private long shotClockStartedTimestamp;
    private long gameClockStartedTimestamp;

    private boolean isGameClockRunning;
    private boolean isShotClockRunning;

    /**
     * Only its presence is checked by hasRemovedTimestamp; the string content is never parsed
     * here.
     */
    @SerializedName("removed_timestamp")
    private String removedTimestamp;

    @Nullable
    private String pushText;

    /**
     * creates a Match object from a json object
     * @param json the json object to parse
     * @return the new object
     */
    @Nullable
    public static Match fromJson(@NonNull final JsonObject json) {
        Timber.d("%s: `json`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.ParseMatch), json);
        Match match = null;
        // Any failure, including a null result from Gson that would throw on setCurrent, is caught
        // and logged, and null is returned instead of propagating.
        try {
            match = HingeAPI.getInstance().gsonBuilder.fromJson(json, Match.class);
            // Freshly parsed matches are always marked current and unread, whatever the JSON said.
            match.setCurrent(true);
            match.setUnread(true);
            // Created time is local parse time at seconds precision, not a server value.
            match.setCreated_timestamp(DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds));
        } catch (final Exception e) {
            Timber.w(e, "%s: Failed. `json`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.MATCH, Breadcrumbs.Name.ParseMatch), json);
            match = null;
        }
        return match;
    }

    /**
     * returns true if this match has chats
     * @return see above
     */
    public boolean getHasChats() {
        return hasChats;
    }

    /**
     * returns unread status of this object
     * @return see above
     */
    public boolean getUnread() {
        return unread;
    }

    /**
     * returns whether the subject of this object is marked recent
     * @return see above
     */
    public boolean isRecent() {
        return getSubject() != null && getSubject().recent;
    }

    /**
     * sets the last viewed timestamp
     * @param time the time to set
     */
    public void setLastViewed(final long time) {
        setLast_viewed_timestamp(time);
    }


    /**
     * returns the push text
     * @return see above
     */
    @Nullable
    public String getPushText() {
        return pushText;
    }

    /**
     * Sets the pushtext
     * @param pushText the push text to set
     */
    public void setPushText(@NonNull final String pushText) {
        this.pushText = pushText;
    }

    /**
     * returns true if this object was removed
     * @return see above
     */
    public boolean hasRemovedTimestamp() {
        return getRemovedTimestamp() != null;
    }

    /** @return the pictureurl of this user. */
    @Nullable
    public String getMainPictureUrl() {
        return getSubject() != null ? getSubject().getMainPictureUrl() : null;
    }

    @Nullable
    public String getMainPictureUrl(@NonNull final FacebookPhotos.Size size) {
        return getSubject() != null ? getSubject().getMainPictureUrl(size) : null;
    }

    @Nullable
    public String getMainPictureUrl(final int width, final int height) {
        return getSubject() != null ? getSubject().getMainPictureUrl(width, height) : null;
    }

    /**
     * returns the last seen text of the subject
     * @return see above or empty string
     */
    @NonNull
    public String getLastSeen() {
        // Falls back to an empty string both when there is no subject and when last_seen is blank,
        // so callers never get null here.
        return getSubject() != null && StringUtils.isNotBlank(getSubject().last_seen) ? getSubject().last_seen : "";
    }

    public long getTime() {
        // The later of the two stamps wins, e.g. match_date 100 and last_chat_timestamp 250 give
        // 250; COMPARATOR and sameContents both sort and compare on this value.
        return Math.max(getMatch_date(), getLast_chat_timestamp());
    }

    public long getMatchDate() {
        return getMatch_date();
    }

    /**
     * Only the last chat timestamp changes; the returned value is the one just stored, so getTime
     * may still report match_date if that is later.
     */
    public long setTime(final long time) {
        setLast_chat_timestamp(time);
        return getLast_chat_timestamp();
    }

    /**
     * @return Match ID.
     */
    @Nullable
    public String getId() {
        return id;
    }

    public long getInternalId() {
        return _id;
    }

    @Nullable
    public String getFbid() {
        return getSubject() != null ? getSubject().fbid : null;
    }

    @Nullable
    public String getName() {
        // Unlike the other name getters, this returns an empty string rather than null when there
        // is no subject.
        return getSubject() != null ? getSubject().getName() : "";
    }

    @Nullable
    public String getFirstName() {
        return getSubject() != null ? getSubject().getFirstName() : null;
    }

    @Nullable
    public String getLastName() {
        return getSubject() != null ? getSubject().getLastName() : null;
    }

    @Nullable
    public String getTruncatedName() {
        // Uses the abbreviated form by default.
        return getSubject() != null ? getTruncatedName(true) : null;
    }

    @Nullable
    public String getTruncatedName(final boolean showabbreviation) {
        return getSubject() != null ? getSubject().getTruncatedName(showabbreviation) : null;
    }

    /**
     * returns the last message that is either from you or the object you are matched with
     * @return see above or null
     */
    @Nullable
    public String getMessagePreview() {
        // Without a non-blank current player fbid no Layer lookup is attempted and the result is
        // null.
        final String currentUserFbid = PlayerInfoQueryHandler.getPlayerFbid();
        if (StringUtils.isNotBlank(currentUserFbid)) {
            final String message = getLastLayerMessage(currentUserFbid, true);
            if (message != null && StringUtils.isNotBlank(message)) {
                // The first non-blank preview sets hasChats and persists the row with save();
                // later calls skip the write because the flag is already true.
                if (!getHasChats()) {
                    setHasChats(true);
                    save();
                }

                Timber.v("Using Layer for message preview: %s", message);
                return message;
            }
        }
        return null;
    }

    /**
     * gets the last message from layer
     * @param userId the current user id
     * @param skipSystemMessages passed through to the conversation lookup
     * @return see above, or null
     */
    @Nullable
    public String getLastLayerMessage(@NonNull final String userId, final boolean skipSystemMessages) {
        String message = null;
        // Returns null when there is no Layer client or when the subject's fbid is blank, since
        // the conversation is looked up by the pair of user ids.
        if (LayerClientManager.getInstance().getLayerClient() != null) {
            final String targetUserId = getFbid();
            final boolean checkNull = !StringUtils.isBlank(targetUserId);
            if (checkNull) {
                message = Conversations.getLastMessage(userId, targetUserId, skipSystemMessages);
            }
        }
        return message;
    }

    public long getCreatedTimestampMillis() {
        // Converts the seconds-precision created stamp into milliseconds precision.
        return DateTimeUtils.convertTimestamp(getCreated_timestamp(), DateTimeUtils.Precision.Seconds, DateTimeUtils.Precision.Milliseconds);
    }

    @Override
    public int hashCode() {
        // Hashes only the subject fbid; equals additionally requires matching getTime, so equal
        // objects always share a hash but matches with the same fbid and different times hash
        // alike without being equal.
        return new HashCodeBuilder(17, 31).
                append(getFbid()).
                toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal only to itself or to another Match with the same non-null fbid and the same
        // getTime; a match with a null fbid equals nothing but itself.
        boolean equals = false;
        if (obj != null) {
            if (obj == this) {
                equals = true;
            } else if (obj instanceof Match) {
                equals = MatchSortCallback.sameContents(this, (Match) obj);
            }
        }
        return equals;
    }

    @Override
    public int compareTo(@NonNull final Match another) {
        // Delegates to COMPARATOR, so natural order is newest effective time first.
        return COMPARATOR.compare(this, another);
    }

    /**
     * SortedList callback whose ordering comes from COMPARATOR; item identity is the fbid and
     * content equality adds the time, while the insert, remove, move and change notifications are
     * empty.
     */
    public static class MatchSortCallback extends SortedList.Callback<Match> {
        @Override
        public int compare(final Match object1, final Match object2) {
            return COMPARATOR.compare(object1, object2);
        }

        @Override
        public void onInserted(final int position, final int count) {

        }

        @Override
        public void onRemoved(final int position, final int count) {

        }

        @Override
        public void onMoved(final int fromPosition, final int toPosition) {

        }

        @Override
        public void onChanged(final int position, final int count) {

        }

        @Override
        public boolean areContentsTheSame(final Match oldItem, final Match newItem) {
            return sameContents(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(final Match item1, final Match item2) {
            return sameItem(item1, item2);
        }

        /**
         * returns true if both these objects have the same contents
         * @param o1 the first object
         * @param o2 the second object
         * @return see above
         */
        public static boolean sameContents(final Match o1, final Match o2) {
            // Requires the same item first, then the same effective time; a newer chat timestamp
            // on the same fbid therefore counts as changed content.
            return sameItem(o1, o2) && o1.getTime() == o2.getTime();
        }

        /**
         * returns true if both of these objects are the same item
         * @param item1 the first object
         * @param item2 the second object
         * @return see above
         */
        public static boolean sameItem(final Match item1, final Match item2) {
            final String fbid1 = item1.getFbid();
            final String fbid2 = item2.getFbid();

            // Both fbids must be non-null, so two matches without subjects are never treated as
            // the same item.
            return fbid1 != null && fbid2 != null && fbid1.equals(fbid2);
        }
    }

    /**
     * Orders by effective time descending, e.g. times 250 and 100 give -1, putting the 250 match
     * first.
     */
    public static Comparator<Match> COMPARATOR = new Comparator<Match>() {
        public int compare(final Match object1, final Match object2) {
            int sort = 0;
            final String fbid1 = object1.getFbid();
            final String fbid2 = object2.getFbid();
            final long time1 = object1.getTime();
            final long time2 = object2.getTime();
            if (fbid1 != null && fbid2 != null) {
                // When both fbids are known and identical the result is 0 regardless of time, and
                // equal times also give 0.
                if (!fbid1.equals(fbid2) && time1 != time2) {
                    sort = time1 > time2 ? -1 : 1;
                }
            } else if (time1 != time2) {
                sort = time1 > time2 ? -1 : 1;
            }
            return sort;
        }
    };

    public void setId(final String id) {
        this.id = id;
    }

    public MatchSubject getSubject() {
        return subject;
    }

    public void setSubject(final MatchSubject subject) {
        this.subject = subject;
    }

    @Nullable
    public Nudge getNudge() {
        return nudge;
    }

    public void setNudge(final Nudge nudge) {
        this.nudge = nudge;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(final boolean blocked) {
        this.blocked = blocked;
    }

    public long getMatch_date() {
        return match_date;
    }

    public void setMatch_date(final long match_date) {
        this.match_date = match_date;
    }

    public long getLast_chat_timestamp() {
        return last_chat_timestamp;
    }

    public void setLast_chat_timestamp(final long last_chat_timestamp) {
        this.last_chat_timestamp = last_chat_timestamp;
    }

    public long getCreated_timestamp() {
        return created_timestamp;
    }

    public void setCreated_timestamp(final long created_timestamp) {
        this.created_timestamp = created_timestamp;
    }

    public long getLast_viewed_timestamp() {
        return last_viewed_timestamp;
    }

    public void setLast_viewed_timestamp(final long last_viewed_timestamp) {
        this.last_viewed_timestamp = last_viewed_timestamp;
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(final String conv_id) {
        this.conv_id = conv_id;
    }

    public void setUnread(final boolean unread) {
        this.unread = unread;
    }

    public boolean getCurrent() {
        return current;
    }

    public void setCurrent(final boolean current) {
        this.current = current;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(final boolean status) {
        this.status = status;
    }

    public void setHasChats(final boolean hasChats) {
        this.hasChats = hasChats;
    }

    public boolean getGameClockWarningShown() {
        return gameClockWarningShown;
    }

    public void setGameClockWarningShown(final boolean gameClockWarningShown) {
        this.gameClockWarningShown = gameClockWarningShown;
    }

    public long getShotClockStartedTimestamp() {
        return shotClockStartedTimestamp;
    }

    public void setShotClockStartedTimestamp(final long shotClockStartedTimestamp) {
        this.shotClockStartedTimestamp = shotClockStartedTimestamp;
    }

    public long getGameClockStartedTimestamp() {
        return gameClockStartedTimestamp;
    }

    public void setGameClockStartedTimestamp(final long gameClockStartedTimestamp) {
        this.gameClockStartedTimestamp = gameClockStartedTimestamp;
    }

    public boolean getIsGameClockRunning() {
        return isGameClockRunning;
    }

    public void setIsGameClockRunning(final boolean isGameClockRunning) {
        this.isGameClockRunning = isGameClockRunning;
    }

    public boolean getIsShotClockRunning() {
        return isShotClockRunning;
    }

    public void setIsShotClockRunning(final boolean isShotClockRunning) {
        this.isShotClockRunning = isShotClockRunning;
    }

    public String getRemovedTimestamp() {
        return removedTimestamp;
    }

    public void setRemovedTimestamp(final String removedTimestamp) {
        this.removedTimestamp = removedTimestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

}
