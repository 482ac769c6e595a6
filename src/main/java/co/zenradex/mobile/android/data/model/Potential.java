/*
 * Potential is a DBFlow model for a profile record tied to a subject. It holds profile text, an
 * integer priority, a stored rating index and several timestamps. Its natural ordering and
 * PotentialSortCallback.compare both delegate to ORDER_COMPARATOR, which puts higher priority
 * first and falls back to the newer createdAt; SIZE_COMPARATOR orders by priority alone.
 * PotentialSortCallback lets a SortedList judge identity by id plus subjectId, and content
 * equality by a fixed set of profile fields. DBFlow's save is overridden to only log, so writes
 * have to go through explicit queries.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Comparator;

import timber.log.Timber;

@SuppressWarnings("unused")
public class Potential extends BaseModel implements Comparable<Potential> {

    /**
     * Each constant carries the index stored in the rating field (0, 2 or 4), which is not its
     * ordinal, so conversions must go through getIndex and fromIndex.
     */
    public enum Rating {
        UNRATED(0), NO(2), YES(4);

        int mIndex;

        Rating(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * Maps a stored index back to its constant. Any other value, for example 1 or 3, falls out
         * of the switch and throws a RuntimeException.
         */
        public static Rating fromIndex(int index) {
            switch (index) {
                case 0: return UNRATED;
                case 2: return NO;
                case 4: return YES;
            }
            throw new RuntimeException("Unknown Potential Rating enum value");
        }
    }

    /**
     * Orders by descending priority and, on equal priority, by descending createdAt. Two
     * potentials that share a subjectId always compare as 0, whatever their priorities are. If
     * either subjectId is null the result is 1, whichever argument lacks it.
     */
    public static Comparator<Potential> ORDER_COMPARATOR = new Comparator<Potential>() {
        @Override
        public int compare(Potential p1, Potential p2) {
            int result = 0;
            String subject1 = p1.getSubjectId();
            String subject2 = p2.getSubjectId();
            long priority1 = p1.getPriority();
            long priority2 = p2.getPriority();
            if (subject1 == null || subject2 == null) {
                // we don't have a subjectID
                Timber.w("One of the potentials was missing a subject");
                // Returning 1 here does not depend on argument order, so compare(a, b) and
                // compare(b, a) both give 1 when a subject is missing.
                return 1;
            } else if (!subject1.equals(subject2)) {
                // compare priority
                if (priority1 > priority2) {
                    result = -1;
                } else if (priority1 < priority2) {
                    result = 1;
                } else {
                    // This is the tie-breaker for equal priorities. For example, with priority 3
                    // on both and createdAt 200 against 100, the result is -1, so the newer one
                    // sorts first. Equal timestamps leave the result at 0.
                    long createdAt1 = p1.getCreatedAt();
                    long createdAt2 = p2.getCreatedAt();
                    Timber.w("Potentials have same priority, falling back to timestamps");
                    if (createdAt1 != createdAt2) {
                        result = (createdAt1 > createdAt2) ? -1 : 1;
                    }
                }
            }

            return result;
        }
    };

    /**
     * The subject checks here only log and never change the result. The order is purely descending
     * priority: for example, priorities 5 and 3 give -1.
     */
    public static Comparator<Potential> SIZE_COMPARATOR = new Comparator<Potential>() {
        @Override
        public int compare(Potential p1, Potential p2) {
            int result = 0;
            String potentialID1 = p1.getId();
            String potentialID2 = p2.getId();
            String subjectID1 = p1.getSubjectId();
            String subjectID2 = p2.getSubjectId();
            long priority1 = p1.getPriority();
            long priority2 = p2.getPriority();
            if (subjectID1 == null || subjectID2 == null) {
                Timber.w("One of the potentials was missing a subject");
            } else if (!subjectID1.equals(subjectID2)) {
                Timber.w("Comparing potentials of different subjects");
            }

            // Equal non-null ids give 0 even when the priorities differ. A null id1 skips the id
            // test, so only the priorities decide.
            if ((potentialID1 == null || !potentialID1.equals(potentialID2))
                    && priority1 != priority2) {
                result = priority1 > priority2 ? -1 : 1;
            }

            return result;
        }
    };

    long localId;

    private String id;
    private String subjectId;
    private String firstName;
    private String lastName;
    private String gender;
    private int age;
    private String work;
    private String education;
    private String connectionName;
    private String connectionPhotoUrl;
    private String commonality;
    private int priority;
    private long chatVersion;
    private boolean recent;
    /**
     * Holds a Rating index (0, 2 or 4), not an enum ordinal. Use setRating(Rating) to keep the
     * value decodable.
     */
    private int rating;
    private long lastOnlineAt;
    private long ratedAt;
    private long lastViewedAt;
    private long openedProfileAt;
    private long redoAt;
    private long createdAt;

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Nullable
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Nullable
    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    @Nullable
    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    @Nullable
    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    @Nullable
    public String getConnectionPhotoUrl() {
        return connectionPhotoUrl;
    }

    public void setConnectionPhotoUrl(String connectionPhotoUrl) {
        this.connectionPhotoUrl = connectionPhotoUrl;
    }

    @Nullable
    public String getCommonality() {
        return commonality;
    }

    public void setCommonality(String commonality) {
        this.commonality = commonality;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getChatVersion() {
        return chatVersion;
    }

    public void setChatVersion(long chatVersion) {
        this.chatVersion = chatVersion;
    }

    public boolean getRecent() {
        return recent;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Decodes the stored index through Rating.fromIndex, so it throws if rating holds a value
     * other than 0, 2 or 4.
     */
    @NonNull
    public Rating getRatingEnum() {
        return Rating.fromIndex(rating);
    }

    /**
     * This package-private overload stores the raw int without any check. A value outside 0, 2 and
     * 4 makes later getRatingEnum calls throw.
     */
    void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Stores the constant's index rather than its ordinal; for example, YES stores 4.
     */
    public void setRating(@NonNull Rating rating) {
        this.rating = rating.getIndex();
    }

    public long getLastOnlineAt() {
        return lastOnlineAt;
    }

    public void setLastOnlineAt(long lastOnlineAt) {
        this.lastOnlineAt = lastOnlineAt;
    }

    public long getRatedAt() {
        return ratedAt;
    }

    public void setRatedAt(long ratedAt) {
        this.ratedAt = ratedAt;
    }

    public long getLastViewedAt() {
        return lastViewedAt;
    }

    public void setLastViewedAt(long lastViewedAt) {
        this.lastViewedAt = lastViewedAt;
    }

    public void setOpenedProfileAt(long openedProfileAt) {
        this.openedProfileAt = openedProfileAt;
    }

    public long getOpenedProfileAt() {
        return openedProfileAt;
    }

    public long getRedoAt() {
        return redoAt;
    }

    public void setRedoAt(long redoAt) {
        this.redoAt = redoAt;
    }

    /**
     * @return The time at which this Potential was created
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the time at which this Potential was created.
     * @param createdAt The creation time
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Writes nothing to the database and only logs at wtf level, so any caller that relies on
     * DBFlow's save loses its changes.
     */
    @Override
    public void save() {
        Timber.wtf("Unsupported operation. Don't use DBFlow's save. Write an UPDATE or INSERT query instead.");
    }

    /**
     * Shares ORDER_COMPARATOR, so the natural order matches the order PotentialSortCallback gives
     * a SortedList.
     */
    @Override
    public int compareTo(@NonNull Potential other) {
        return Potential.ORDER_COMPARATOR.compare(this, other);
    }


    /**
     * All four notification methods are empty, so a SortedList using this callback sorts and
     * deduplicates but reports no changes to any adapter.
     */
    public static class PotentialSortCallback extends SortedList.Callback<Potential> {

        @Override
        public void onInserted(int position, int count) {
        }

        @Override
        public void onRemoved(int position, int count) {
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
        }

        @Override
        public void onChanged(int position, int count) {
        }

        @Override
        public int compare(Potential p1, Potential p2) {
            return ORDER_COMPARATOR.compare(p1, p2);
        }

        @Override
        public boolean areContentsTheSame(Potential oldItem, Potential newItem) {
            // Used by SortedList to decide whether an item already known by id and subject needs a
            // change callback; returning false triggers onChanged, which is empty here.
            return Potential.PotentialSortCallback.sameContents(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(Potential item1, Potential item2) {
            // SortedList uses this to match a new item with an existing one; a match replaces the
            // old item instead of adding a duplicate.
            return Potential.PotentialSortCallback.sameItem(item1, item2);
        }

        /**
         * Returns false unless sameItem holds. It then compares work, education, connection photo
         * URL, connection name, commonality, age and gender in that order, stopping at the first
         * difference. First and last name, priority, rating and the timestamps do not affect the
         * result.
         */
        public static boolean sameContents(@NonNull Potential p1, @NonNull Potential p2) {
            boolean result;
            if (!sameItem(p1, p2)) {
                result = false;
            } else {
                String work1 = p1.getWork();
                String work2 = p2.getWork();
                String education1 = p1.getEducation();
                String education2 = p2.getEducation();
                String connectionPhoto1 = p1.getConnectionPhotoUrl();
                String connectionPhoto2 = p2.getConnectionPhotoUrl();
                String connectionName1 = p1.getConnectionName();
                String connectionName2 = p2.getConnectionName();
                String commonality1 = p1.getCommonality();
                String commonality2 = p2.getCommonality();
                int age1 = p1.getAge();
                int age2 = p2.getAge();
                String gender1 = p1.getGender();
                String gender2 = p2.getGender();

                // TextUtils.equals treats two nulls as equal, so two profiles that both lack work
                // still match here.
                if (!TextUtils.equals(work1, work2)) {
                    result = false;
                } else if (!TextUtils.equals(education1, education2)) {
                    result = false;
                } else if (!TextUtils.equals(connectionPhoto1, connectionPhoto2)) {
                    result = false;
                } else if (!TextUtils.equals(connectionName1, connectionName2)) {
                    result = false;
                } else if (!TextUtils.equals(commonality1, commonality2)) {
                    result = false;
                } else if (age1 != age2) {
                    result = false;
                } else if (!TextUtils.equals(gender1, gender2)) {
                    result = false;
                } else {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Requires all four ids to be non-null. Two potentials whose ids are both null are never
         * the same item, even if their subjects match.
         */
        public static boolean sameItem(@NonNull Potential p1, @NonNull Potential p2) {
            String id1 = p1.getId();
            String id2 = p2.getId();
            String subject1 = p1.getSubjectId();
            String subject2 = p2.getSubjectId();

            return id1 != null && id2 != null && subject1 != null &&
                    subject2 != null && id1.equals(id2) && subject1.equals(subject2);
        }
    }
}
