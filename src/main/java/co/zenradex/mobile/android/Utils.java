/*
 * Static helpers used across the app. They cover shared Gson and JsonParser instances and store
 * the server's version state in the preferences. They check windows, e-mail addresses and web
 * links, and handle location permission, the keyboard and invite sharing. They also make random
 * identifiers, keep the reconnect time in the preferences, and do small text and number
 * conversions. Apart from these shared objects and the random source, the helpers hold no state of
 * their own.
 */
package co.zenradex.mobile.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.utils.prefs.PrefKeys;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the activities, fragments and models of the app.
 */
public class Utils {

    /**
     * Shared instances, so callers need not build their own; a Gson instance can be used from
     * several threads.
     */
    public static final Gson gson = new Gson();
    public static final JsonParser jsonParser = new JsonParser();

    /**
     * The 62 characters that randomAlphaNumeric draws from.
     */
    private static final String ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Generated strings come from a cryptographically strong generator.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    public enum VersionStatus {
        STABLE, DEPRECATED, OBSOLETE
    }

    /**
     * Reads the version state the server sent with the app data and remembers whether this
     * version is obsolete.
     */
    @NonNull
    public static VersionStatus saveVersionStatus(@Nullable AppData appData) {
        // Obsolete is checked before deprecated, so data flagged both ways reads as OBSOLETE; null
        // data gives STABLE.
        VersionStatus status = VersionStatus.STABLE;
        if (appData != null && appData.isObsolete()) {
            status = VersionStatus.OBSOLETE;
        } else if (appData != null && appData.isDeprecated()) {
            status = VersionStatus.DEPRECATED;
        }
        // Only the obsolete flag is stored; a deprecated or stable result stores false.
        Prefs.get(Prefs.Storage.OTHER).putBoolean(PrefKeys.IS_VERSION_OBSOLETE, status == VersionStatus.OBSOLETE);
        return status;
    }

    /**
     * True while the activity's window can still show dialogs and fragments.
     */
    public static boolean isWindowTokenValid(@Nullable Activity activity) {
        // Checks run in order, so a finishing activity or one without a window is rejected before
        // its decor view is touched; a view not yet attached has a null token.
        return activity != null && !activity.isFinishing() && activity.getWindow() != null
                && activity.getWindow().getDecorView().getWindowToken() != null;
    }

    public static boolean isEmailValid(@Nullable String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isEmailEndsWithEdu(@Nullable String email) {
        return email != null && email.trim().toLowerCase(Locale.US).endsWith(".edu");
    }

    public static boolean isUserGrantedLocationPermissions(@NonNull Context context) {
        // Only fine location is checked, though requestLocationPermissions asks for coarse as
        // well.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermissions(@NonNull Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        }, requestCode);
    }

    public static void hideKeyboard(@NonNull Context context, @NonNull View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the share sheet with an invitation to join Hinge.
     */
    public static void shareInvite(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_text));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.invite_chooser));
        // NEW_TASK lets a non-activity context, such as the application, start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static boolean isWebUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.");
    }

    /**
     * Gives a scheme to a link written without one (www.example.com).
     */
    @NonNull
    public static String fixWebUrl(@NonNull String url) {
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
    }

    @Nullable
    public static Uri validateWebUrlUri(@Nullable String url) {
        // The string must match the platform web-URL pattern and, once parsed, have a host; a
        // string without a scheme parses with no host and gives null.
        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getHost() == null ? null : uri;
    }

    @NonNull
    public static String getChatUUID() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    @NonNull
    public static String randomAlphaNumeric(int count) {
        // A count of 0 gives an empty string; a negative count makes the StringBuilder constructor
        // throw.
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each character is drawn independently and uniformly from the 62.
            builder.append(ALPHA_NUMERIC.charAt(sRandom.nextInt(ALPHA_NUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * Remembers when the network came back, so message latency is not counted from before it.
     */
    public static void putReconnectTime() {
        // Wall-clock milliseconds, read back by getReconnectTime, which gives 0 before the first
        // call.
        Prefs.get(Prefs.Storage.OTHER).putLong(PrefKeys.ARG_RECONNECT, System.currentTimeMillis());
    }

    public static long getReconnectTime() {
        return Prefs.get(Prefs.Storage.OTHER).getLong(PrefKeys.ARG_RECONNECT, 0);
    }

    public static boolean isLocaleImperial() {
        // Country of the device's default locale; only US, LR and MM count as imperial.
        String country = Locale.getDefault().getCountry();
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country);
    }

    @Nullable
    public static String toProperCase(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // The first character is upper-cased and the rest lower-cased in the default locale, so
        // "hELLO wORLD" gives "Hello world"; null and empty text come back unchanged.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1).toLowerCase(Locale.getDefault());
    }

    /**
     * Length of a text as the length limit counts it: a line break counts as newLineLength.
     */
    public static int getTextLength(@NonNull String text, int newLineLength) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // For "ab\ncd" with newLineLength 5, the length is 2 + 5 + 2 = 9.
            length += text.charAt(i) == '\n' ? newLineLength : 1;
        }
        return length;
    }

    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        // round(3.14159, 2) scales by 100 to 314.159, rounds to 314 and divides back to 3.14.
        return Math.round(value * scale) / scale;
    }

    public static int safeLongToInt(long value) {
        // Wraps by the remainder, so 2147483648 becomes 1; negative inputs stay negative, because
        // Java's % keeps the sign.
        return (int) (value % Integer.MAX_VALUE);
    }
}
