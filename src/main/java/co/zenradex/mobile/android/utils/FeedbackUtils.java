/*
 * Builds email intents addressed to a fixed mailto address and opens them through a system
 * chooser, one for general feedback, one for login trouble and one carrying a location string. The
 * first two also attach a log. getLogFile dumps the device log once, keeps only lines that mention
 * this process id and writes them to a cache file named for the current day. attachLog exposes
 * that file through a FileProvider content URI and grants the receiving app read access.
 */
package co.zenradex.mobile.android.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import co.zenradex.mobile.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackUtils {

    private static final String SCHEME = "mailto";
    private static final String EMAIL = "support@feedback.example";
    /**
     * Appended to the package name to form the FileProvider authority; getUriForFile throws
     * IllegalArgumentException when no provider is registered under that authority.
     */
    private static final String FILE_PROVIDER = ".fileprovider";

    /**
     * The subject packs the user identifiers, the app version name and code, the client version,
     * the OS release, the maker and model, and the cloud id into one line.
     */
    public static void sendFeedbackEmail(@NonNull Context context, @NonNull String facebookId, @NonNull String username, @NonNull String facebookCloudId) {
        String mPlatform = "Android - " + Build.VERSION.RELEASE;
        String mClientVersion = BuildConfigManager.getInstance().getClientVersion();
        String mDevice = Build.MANUFACTURER + " - " + Build.MODEL;
        int mVersionCode = 425;
        String mVersionName = "3.10.6";

        // Set up for email
        String subject = String.format("Feedback from %s (%s; Hinge, %s (%d) %s; %s, %s; FBC:%s)", username, facebookId, mVersionName, mVersionCode, mClientVersion, mPlatform, mDevice, facebookCloudId);

        // Get the log for additional information
        File logFile = getLogFile(context);

        // Create intent and inject parameters before starting
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(SCHEME, EMAIL, null));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (logFile != null) {
            attachLog(context, intent, logFile);
        }

        // The chooser lets the user pick a mail app; ACTION_SENDTO with a mailto URI limits the
        // choices to apps that handle mailto.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_chooser)));
    }

    public static void sendFeedbackEmail(Context context, String facebookId) {

        // The body is the message resource, a newline, then "FBID: " and the id, so the id stays
        // on its own line.
        String message = String.format("%s\nFBID: %s", context.getString(R.string.no_friend_message), facebookId);

        // Get the log for additional information
        File logFile = getLogFile(context);

        // Create intent and inject parameters before starting
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(SCHEME, EMAIL, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.im_having_trouble_logging_in));
        intent.putExtra(Intent.EXTRA_TEXT, message);

        if (logFile != null) {
            attachLog(context, intent, logFile);
        }

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_chooser)));
    }

    public static void sendFeedbackEmailLocation(Context context, String facebookId, String loc) {

        // Adds a third line, "L: " followed by loc, as given by the caller.
        String message = String.format("%s\nFBID: %s\nL: %s", context.getString(R.string.no_friend_message), facebookId, loc);

        // Unlike the other two senders, this one attaches no log.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(SCHEME, EMAIL, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.id_like_to_join_hinge));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_chooser)));
    }

    // the mail app reads the log through FileProvider: the chooser passes the read grant on for the ClipData only
    private static void attachLog(@NonNull Context context, @NonNull Intent intent, @NonNull File logFile) {
        Uri logUri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, logFile);
        intent.putExtra(Intent.EXTRA_STREAM, logUri);
        intent.setClipData(ClipData.newRawUri(null, logUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static File getLogFile(@NonNull Context context) {
        // Get file object in the app's own cache: the mail app reads it through FileProvider only
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // One file per calendar day in the cache directory; FileWriter truncates, so a later call
        // on the same day replaces the earlier content.
        File file = new File(context.getCacheDir(), date + ".log");

        // Get process info
        int pid = android.os.Process.myPid();

        try {
            // Capture logcat lines mentioning this process id and write them to the file
            Process process = Runtime.getRuntime().exec("logcat -d -v threadtime *:*");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;

            StringBuilder builder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                // Keeps any line whose text contains the decimal pid, for example "4821" anywhere
                // in the line when the pid is 4821.
                if (line.contains(String.valueOf(pid))) {
                    builder.append(line).append("\n");
                }
            }

            FileWriter writer = new FileWriter(file);
            writer.write(builder.toString());
            writer.close();

            return file;
        } catch (IOException exception) {
            exception.printStackTrace();
            return file;
        }
    }
}
