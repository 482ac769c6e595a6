/*
 * Builds Graph API profile picture URLs for a Facebook id, embedding the current access token and
 * either a named size or explicit pixel dimensions. Every public overload funnels into the private
 * getPhotoUrl, which returns null when there is no token or it has expired, so callers must handle
 * null. The dimension overloads fill a missing side from the other and fall back to a named size
 * when both are zero. The Context overload first resolves dimension resources to pixels.
 */
package co.zenradex.mobile.android.utils;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;

import com.facebook.AccessToken;
import com.facebook.internal.ServerProtocol;

public class FacebookPhotos {

    private static final String FACEBOOK_API_VERSION = ServerProtocol.getAPIVersion();
    /**
     * Placeholders in order: API version, Facebook id, token, then extra query parameters that
     * must already begin with '&'.
     */
    private static final String FACEBOOK_API_PICTURE = "https://graph.facebook.com/%s/%s/picture?access_token=%s%s";

    public enum Size {

        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large");

        private final String mSizeName;

        Size(String sizeName) {
            mSizeName = sizeName;
        }

        @Override
        public String toString() {
            return mSizeName;
        }
    }

    private static String getPhotoUrl(@NonNull String facebookId, @NonNull String extraParameters) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || accessToken.isExpired()) {
            return null;
        }

        return String.format(FACEBOOK_API_PICTURE, FACEBOOK_API_VERSION, facebookId, accessToken.getToken(), extraParameters);
    }

    public static String getPhotoUrl(@NonNull String facebookId, @NonNull Size size) {
        // Size.toString gives the lowercase name, so MEDIUM yields "&type=medium".
        String parameters = String.format("&type=%s", size);
        return getPhotoUrl(facebookId, parameters);
    }

    public static String getPhotoUrl(@NonNull String facebookId, int width, int height) {
        return getPhotoUrl(facebookId, width, height, null);
    }

    public static String getPhotoUrl(
            @NonNull String facebookId,
            int width,
            int height,
            @Nullable Size fallbackSize) {

        // A single zero side becomes square: width 0 and height 120 gives 120x120.
        if (width == 0 && height != 0) {
            width = height;
        } else if (height == 0 && width != 0) {
            height = width;
        }

        // Both zero means no size was given, so the fallback, or LARGE when it is null, selects a
        // type= URL instead of width and height.
        if (width == 0 && height == 0) {
            Size size = fallbackSize != null ? fallbackSize : Size.LARGE;
            return getPhotoUrl(facebookId, size);
        }

        String parameters = String.format("&width=%s&height=%s", width, height);
        return getPhotoUrl(facebookId, parameters);
    }

    public static String getPhotoUrl(
            @NonNull Context context,
            @NonNull String facebookId,
            @DimenRes int widthResId,
            @DimenRes int heightResId,
            @Nullable Size fallbackSize) {

        // Each resource id goes through ImageUtils; if the resulting pixel value is zero, the
        // square-fill or fallback logic above applies.
        int width = ImageUtils.getDimensionPixelSize(context, widthResId, true);
        int height = ImageUtils.getDimensionPixelSize(context, heightResId, true);

        return getPhotoUrl(facebookId, width, height, fallbackSize);
    }
}
