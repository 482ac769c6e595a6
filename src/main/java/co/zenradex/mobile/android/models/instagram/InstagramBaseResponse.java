/*
 * Base for Instagram API responses decoded by Gson: the meta block carries the response code and
 * the pagination block the cursor for the next page. Subclasses such as RecentMediaResponse add
 * the payload.
 */
package co.zenradex.mobile.android.models.instagram;

import com.google.gson.annotations.SerializedName;

public class InstagramBaseResponse {

    @SerializedName("meta")
    private Meta mMeta;
    @SerializedName("pagination")
    private Pagination mPagination;

    public Meta getMeta() {
        return mMeta;
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public static class Meta {
        @SerializedName("code")
        private long mCode;

        public long getCode() {
            return mCode;
        }
    }

    public static class Pagination {
        /**
         * Both pagination values stay null when the response lacks their keys, since Gson leaves
         * absent keys unset.
         */
        @SerializedName("next_max_id")
        private String mNextMaxId;
        @SerializedName("next_url")
        private String mNextUrl;

        public String getNextUrl() {
            return mNextUrl;
        }

        public String getNextMaxId() {
            return mNextMaxId;
        }
    }
}
