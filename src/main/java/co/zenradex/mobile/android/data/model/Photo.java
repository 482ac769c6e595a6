/*
 * Models one stored photo of a subject: its ids, URL, pixel size, a priority, and a size category
 * kept as an int index. DBFlow persists it through Photo$Adapter, which fills the package-private
 * localId and calls the int setCategory overload, while callers use the Category enum.
 * ORDER_COMPARATOR orders by priority and then createdAt, and both compareTo and PhotoSortCallback
 * use it. SIZE_COMPARATOR orders by category. PhotoSortCallback identifies an item by id, subject
 * and category, and adds width and height for content equality.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;

import co.zenradex.mobile.android.utils.lang.StringUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Comparator;

import timber.log.Timber;

public class Photo extends BaseModel implements Comparable<Photo> {

    /**
     * Each category is stored by its index rather than by its ordinal value.
     */
    public enum Category {
        THUMBNAIL(0),
        LDPI(10),
        MDPI(20),
        HDPI(30),
        XHDPI(40),
        XXHDPI(50),
        XXXHDPI(60),
        SOURCE(100);

        /**
         * For example, SOURCE has ordinal 7 but index 100, and that 100 is what the category
         * column holds.
         */
        int mIndex;

        Category(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * Reverses getIndex for the eight defined values only. Any other number, such as 15 or a
         * negative value, throws, so an unexpected category column also makes getCategoryEnum
         * throw.
         */
        public static Category fromIndex(int index) {
            Category category;
            switch (index) {
                case 0:
                    category = THUMBNAIL;
                    break;
                case 10:
                    category = LDPI;
                    break;
                case 20:
                    category = MDPI;
                    break;
                case 30:
                    category = HDPI;
                    break;
                case 40:
                    category = XHDPI;
                    break;
                case 50:
                    category = XXHDPI;
                    break;
                case 60:
                    category = XXXHDPI;
                    break;
                case 100:
                    category = SOURCE;
                    break;
                default:
                    throw new RuntimeException("Unknown Photo Category enum value");
            }
            return category;
        }

    }

    /**
     * The priority value that isMainPhoto checks for.
     */
    public static final int MAIN_PHOTO = 0;

    /**
     * Row key from the database, kept package-private so Photo$Adapter can read and set it. It
     * stays 0 until updateAutoIncrement sets it.
     */
    long localId;

    private String id;

    private String subjectId;

    private String url;

    private int width;

    private int height;

    private int priority;

    /**
     * Holds a Category index, not an ordinal, and nothing here checks that it is one of the
     * defined values.
     */
    private int category;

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
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Mostly used by DBFlow using the package private visibility setter.
     */
    void setCategory(@NonNull int category) {
        // Stores the raw number unchecked, so a cursor can load any integer here.
        this.category = category;
    }

    @NonNull
    public Category getCategoryEnum() {
        // Throws, through fromIndex, when the stored int is not a defined index.
        return Category.fromIndex(category);
    }

    public void setCategory(@NonNull Category category) {
        this.category = category.getIndex();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean hasValidUrl() {
        String url = getUrl();
        // The "http" prefix test also accepts "https", so every URL that isSecureUrl accepts
        // passes here too. The blank check runs ahead of startsWith.
        return !StringUtils.isBlank(url) && url.startsWith("http");
    }

    public boolean isSecureUrl() {
        String url = getUrl();
        return !StringUtils.isBlank(url) && url.startsWith("https");
    }

    public boolean isMainPhoto() {
        // Compares the raw priority with MAIN_PHOTO, which is 0.
        return priority == MAIN_PHOTO;
    }

    @Nullable
    public Float getWidthHeightRatio() {
        // Converting to float first keeps the fraction: 1920 over 1080 gives about 1.78 instead of
        // the integer 1.
        float width = getWidth();
        float height = getHeight();

        // A zero height yields null instead of a division by zero.
        if (height == 0) {
            return null;
        } else {
            return width / height;
        }
    }

    @Override
    public void save() {
        // Only logs and writes nothing, so calling save on a Photo never persists it.
        Timber.wtf("Unsupported operation. Don't use DBFlow's save. Write an UPDATE or INSERT query instead.");
    }

    /**
     * Equal non-null ids return 0 before anything else is checked. Otherwise the higher priority
     * sorts first: priorities 3 and 1 give -1, so the priority 3 photo leads, and a main photo
     * (priority 0) sorts after any higher priority. A priority tie puts the newer createdAt first.
     */
    public static Comparator<Photo> ORDER_COMPARATOR = new Comparator<Photo>() {
        @Override
        public int compare(Photo lhs, Photo rhs) {
            int result = 0;
            final String lhsId = lhs.getId();
            final String rhsId = rhs.getId();
            final String lhsSubjectId = lhs.getSubjectId();
            final String rhsSubjectId = rhs.getSubjectId();
            final long lhsPriority = lhs.getPriority();
            final long rhsPriority = rhs.getPriority();

            // Subject mismatches are only logged, and the ordering below runs regardless.
            if (lhsSubjectId == null || rhsSubjectId == null) {
                Timber.w("One of the photos was missing a subject");
            } else if (!lhsSubjectId.equals(rhsSubjectId)) {
                Timber.w("Comparing photos of different subjects");
            }

            // A null lhs id always goes on to the priority comparison, even when the rhs id is
            // null as well.
            if (lhsId == null || !lhsId.equals(rhsId)) {
                if (lhsPriority > rhsPriority) {
                    result = -1;
                } else if (lhsPriority < rhsPriority) {
                    result = 1;
                } else {
                    final long lhsTimestamp = lhs.getCreatedAt();
                    final long rhsTimestamp = rhs.getCreatedAt();

                    Timber.w("Photos of the same subject have same priority, falling back to timestamps");
                    // Equal timestamps give 0, so two photos with the same priority and createdAt
                    // tie even when their ids differ.
                    if (lhsTimestamp == rhsTimestamp) {
                        result = 0;
                    } else if (lhsTimestamp > rhsTimestamp) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }
            }

            return result;
        }
    };

    /**
     * Sorts photos in a descending category order and considers them the
     * same if they have the same Id.
     */
    public static Comparator<Photo> SIZE_COMPARATOR = new Comparator<Photo>() {
        @Override
        public int compare(Photo lhs, Photo rhs) {
            int result = 0;
            final String lhsId = lhs.getId();
            final String rhsId = rhs.getId();
            final String lhsSubjectId = lhs.getSubjectId();
            final String rhsSubjectId = rhs.getSubjectId();
            final long lhsCategory = lhs.getCategory();
            final long rhsCategory = rhs.getCategory();

            if (lhsSubjectId == null || rhsSubjectId == null) {
                Timber.w("One of the photos was missing a subject");
            } else if (!lhsSubjectId.equals(rhsSubjectId)) {
                Timber.w("Comparing photos of different subjects");
            }

            // As in ORDER_COMPARATOR, equal non-null ids return 0 whatever their categories.
            // Otherwise SOURCE (100) against MDPI (20) gives -1 and puts SOURCE first.
            if (lhsId == null || !lhsId.equals(rhsId)) {
                if (lhsCategory == rhsCategory) {
                    result = 0;
                } else if (lhsCategory > rhsCategory) {
                    result = -1;
                } else {
                    result = 1;
                }
            }


            return result;
        }
    };

    @Override
    public int compareTo(@NonNull Photo other) {
        // The natural ordering is ORDER_COMPARATOR, so sorting photos orders them by priority and
        // then by createdAt.
        return ORDER_COMPARATOR.compare(this, other);
    }

    /**
     * SortedList.Callback implementation to sort and replace photos.
     */
    public static class PhotoSortCallback extends SortedList.Callback<Photo> {

        @Override
        public int compare(Photo o1, Photo o2) {
            // SortedList places its items with this, so its order matches compareTo.
            return Photo.ORDER_COMPARATOR.compare(o1, o2);
        }

        /**
         * All four change notifications are empty, so a SortedList built on this callback passes
         * its changes on to nothing.
         */
        @Override
        public void onInserted(int position, int count) {
            // no-op
        }

        @Override
        public void onRemoved(int position, int count) {
            // no-op
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            // no-op
        }

        @Override
        public void onChanged(int position, int count) {
            // no-op
        }

        @Override
        public boolean areContentsTheSame(Photo oldItem, Photo newItem) {
            // Requires the same asset plus equal width and height. Other fields, such as url or
            // priority, are not compared.
            return sameContents(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(Photo item1, Photo item2) {
            // Identity needs id, subject and category to match, while ORDER_COMPARATOR treats
            // equal ids as equal whatever the category.
            return sameItem(item1, item2);
        }

        public static boolean sameContents(Photo item1, Photo item2) {
            return sameItem(item1, item2) &&
                    item1.getWidth() == item2.getWidth() &&
                    item1.getHeight() == item2.getHeight();
        }

        /**
         * Checks whether two photos represent the same asset.
         *
         * @param item1 Item 1 to be compared
         * @param item2 Item 2 to be compared
         * @return Whether two photos represents the same asset
         */
        public static boolean sameItem(Photo item1, Photo item2) {
            final String id1 = item1.getId();
            final String id2 = item2.getId();
            final String subjectId1 = item1.getSubjectId();
            final String subjectId2 = item2.getSubjectId();
            final int category1 = item1.getCategory();
            final int category2 = item2.getCategory();

            // Any null id or subject makes this false, even when both sides are null. For example,
            // two photos with the same id and subject but categories 20 and 40 are different
            // items.
            return id1 != null && id2 != null &&
                    subjectId1 != null && subjectId2 != null &&
                    id1.equals(id2) && subjectId1.equals(subjectId2) &&
                    category1 == category2;
        }

    }

}
