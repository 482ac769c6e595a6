/*
 * Server reply to a registration, carrying a user or an error in its result. getError turns any
 * reply into a PostError for display, using the server's own error when present and otherwise a
 * new one with a fixed fallback title and text.
 */
package co.zenradex.mobile.android.models.sync;

import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.BaseResponse;
import co.zenradex.mobile.android.models.profile.ProfileInfo;

public class RegistrationResponse extends BaseResponse {

    public static class PostError {
        public int error_code;

        @Nullable
        public String message_title;

        @Nullable
        public String message_text;

        /**
         * Stays 0 for a fallback error built by getError.
         */
        public int getErrorCode() {
            return error_code;
        }

        @Nullable
        public String getMessageTitle() {
            // Returns the field as it is, so callers must handle null.
            return (message_title != null) ? message_title : null;
        }

        @Nullable
        public String getMessageText() {
            return (message_text != null) ? message_text : null;
        }
    }

    public static class ResultObj {
        public PostError error;
        public User user;
    }

    public static class User {
        public String location;
        public ProfileInfo info;
        public String fbid;
        public long age;
    }

    public ResultObj result;

    /**
     * Never returns null. When result or result.error is missing, the fallback error has
     * error_code 0 and the same fixed title and text in both cases.
     */
    public PostError getError() {
        PostError error;
        if (result != null) {
            if (result.error != null) {
                // Server returned an error
                error = result.error;
            } else {
                // No error from the server so we created one
                error = new PostError();
                error.message_text = "Hinge is undergoing maintenance right now. We should be back up and running in a few hours!";
                error.message_title = "Please try again later";
            }
        } else {
            // Result is not available so we created an error
            error = new PostError();
            error.message_text = "Hinge is undergoing maintenance right now. We should be back up and running in a few hours!";
            error.message_title = "Please try again later";
        }

        return error;
    }
 }
